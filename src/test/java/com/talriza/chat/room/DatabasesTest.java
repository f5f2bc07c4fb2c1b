/*
 * Checks that OperationMsgManager saves operation messages into the Room database held by
 * AppDatabaseHolder, by counting the rows directly in SQL.
 */
package com.talriza.chat.room;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.lannetro.status.testing.Providers;
import com.talriza.chat.room.message.OperationMsgInfo;
import com.talriza.chat.room.message.OperationMsgManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 8: the Room database "database-event" behind its managers. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabasesTest {

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    private static OperationMsgInfo message(String title) {
        // Every message built here has message id "m-1" and differs only in its title.
        return new OperationMsgInfo(null, 1, null, "m-1", 1L, title, "web", "", null, null, 0, 0,
                "{}", null, null, null, "c-1", 0, null, 0, false, null, 0);
    }

    @Test
    public void savingAMessageIdAgainAddsNoSecondRow() {
        OperationMsgManager.instance.save(message("Welcome"));
        // The second save uses the same message id, so the table must still hold one row after it,
        // not two.
        OperationMsgManager.instance.save(message("Welcome back"));
        // A raw SQL query on the open database counts the rows, independent of the manager's own
        // reads.
        try (Cursor rows = AppDatabaseHolder.getInstance().getDatabase().query("SELECT * FROM operation_message", null)) {
            assertEquals(1, rows.getCount());
        }
    }
}
