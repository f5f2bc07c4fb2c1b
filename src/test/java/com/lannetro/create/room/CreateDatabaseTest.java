package com.lannetro.create.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import android.database.Cursor;

import com.lannetro.common.create.mv.model.MvDraftInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** database-create opened through the app's holder; the MV post history keeps what is inserted. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class CreateDatabaseTest {

    @Test
    public void postHistoryInsertReturnsTheRowIdAndKeepsTheRow() {
        CreateDatabase db = DatabaseHolder.Companion.getInstance().getDatabase(RuntimeEnvironment.getApplication());
        MvDraftInfo draft = new MvDraftInfo();
        draft.setName("mv-42");
        draft.setPath("creation-7");
        draft.setUrl("/sdcard/Movies/mv-42.mp4");
        draft.setDuration(1234L);

        long id = db.getMvPostDao().insert(draft).blockingGet();
        assertTrue(id > 0);
        try (Cursor c = db.query("SELECT mvId, creationId, localPath, createTime FROM MvPostHistory WHERE id = ?", new Object[]{id})) {
            assertTrue(c.moveToFirst());
            assertEquals("mv-42", c.getString(0));
            assertEquals("creation-7", c.getString(1));
            assertEquals("/sdcard/Movies/mv-42.mp4", c.getString(2));
            assertEquals(1234L, c.getLong(3));
        }
    }
}
