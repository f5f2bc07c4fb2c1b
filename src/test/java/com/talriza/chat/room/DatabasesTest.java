package com.talriza.chat.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.dao.NoticeInfoDao;
import com.talriza.chat.data.DatabaseManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.room.message.OperationMsgInfo;
import com.talriza.chat.room.message.OperationMsgManager;
import com.talriza.chat.room.video.VideoLikeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 8: the Room database "database-event" behind its managers, and the greenDAO "LannetroDatabase" opened by DatabaseManager. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabasesTest {

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    private static OperationMsgInfo message(String title) {
        return new OperationMsgInfo(null, 1, null, "m-1", 1L, title, "web", "", null, null, 0, 0,
                "{}", null, null, null, "c-1", 0, null, 0, false, null, 0);
    }

    @Test
    public void roomAndGreenDaoKeepTheirRows() {
        // offline likes, as the feed's view model keeps them
        AfVideoInfo video = new AfVideoInfo();
        video.vid = "300000001";
        VideoLikeManager.getInstance().like(video, "");
        assertTrue(VideoLikeManager.getInstance().isLiked(video, ""));
        VideoLikeManager.getInstance().unlike(video, "");
        assertFalse(VideoLikeManager.getInstance().isLiked(video, ""));

        // operation messages: found by message id; saving the same id again adds no second row
        OperationMsgManager.instance.save(message("Welcome"));
        assertEquals("Welcome", OperationMsgManager.instance.getMsgDao().findById("m-1").getTitle());
        OperationMsgManager.instance.save(message("Welcome back"));
        try (Cursor rows = AppDatabaseHolder.getInstance().getDatabase().query("SELECT * FROM operation_message", null)) {
            assertEquals(1, rows.getCount());
        }

        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        NoticeInfoDao notices = DatabaseManager.getInstance().getNoticeInfoDao();
        notices.insert(new NoticeInfo("", 1L, 42L, "liked your video", NoticeInfo.NoticeType.LIKE, "Ravi",
                "100000002", "", "M", null, false, 0));
        assertEquals("Ravi", notices.load(42L).getUserName());
        assertEquals(NoticeInfo.NoticeType.LIKE, notices.load(42L).getType());
    }
}
