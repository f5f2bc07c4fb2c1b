package com.talriza.chat.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.request.VideoRequest;
import de.greenrobot.event.EventBus;

/** The video feed player /main/play_video: one creation by id, and a list whose pages its source hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlayVideoListActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void creationOpenedByIdThenListPagesArriveFromItsSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a single creation, opened as notifications and deep links open it
        ARouter.getInstance().build("/main/play_video").withString("resource_creation_id", "300000001").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoListActivity.class.getName(), started.getComponent().getClassName());
        PlayVideoListActivity single = Robolectric.buildActivity(PlayVideoListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayVideoListFragment feed = (PlayVideoListFragment) single.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, feed.getVideoCount());
        assertEquals("300000001", feed.getVideoItem(0).vid);

        // a list opened from the explore page; its source then hands over the category's videos
        AfVideoInfo first = video("300000002");
        PlayVideoListActivity.startPlayVideoList(single, first, new ArrayList<>(), "catagroy_video_source", "funny");
        PlayVideoListActivity list = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        EventBus.getDefault().post(new VideoRequest("catagroy_video_source",
                new ArrayList<>(Arrays.asList(first, video("300000003"), video("300000004"))), true, "funny", true));
        shadowOf(Looper.getMainLooper()).idle();
        PlayVideoListFragment listFeed = (PlayVideoListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, listFeed.getVideoCount());
        assertEquals("300000004", listFeed.getVideoItem(2).vid);
    }

    private static AfVideoInfo video(String vid) {
        AfVideoInfo v = new AfVideoInfo();
        v.setAsMetaData(vid);
        return v;
    }
}
