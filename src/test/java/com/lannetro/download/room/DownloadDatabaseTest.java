/*
 * Opens the download database through its app-wide holder and checks the DAO's save rule. A second
 * save with the same source path keeps one row, refreshes its length and keeps the first local
 * path.
 */
package com.lannetro.download.room;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lannetro.download.db.DownloadInfo;
import com.lannetro.download.db.DownloadInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** database-download opened through the app's holder, and the DAO's save rule. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DownloadDatabaseTest {

    private static DownloadInfo info(String source, String local, long length) {
        DownloadInfo info = new DownloadInfo();
        info.setSourcePath(source);
        info.setLocalPath(local);
        info.setMd5("0123456789abcdef0123456789abcdef");
        info.setLength(length);
        return info;
    }

    @Test
    public void saveInsertsOnceThenOnlyRefreshesTheLengthOfTheSamePath() {
        // The holder hands out one database for the application, so rows from earlier tests in the
        // same run can already be there.
        DownloadInfoDao dao = DatabaseHolder.getInstance().getDatabase(RuntimeEnvironment.getApplication()).getDownloadDao();
        // System.nanoTime makes the source path unique, so leftover rows cannot add to the count
        // below.
        String source = "https://cdn.example/files/a" + System.nanoTime() + ".mp4";
        dao.save(info(source, "/sdcard/Download/a.mp4", 10));
        // Same source with a different local path and length. This checks which fields a repeat
        // save updates.
        dao.save(info(source, "/sdcard/Download/other.mp4", 2048));

        List<DownloadInfo> rows = dao.findBySourcePath(source);
        assertEquals(1, rows.size());
        assertEquals(2048, rows.get(0).getLength());
        // The first local path is kept even though the second save carried another, so a repeat
        // save keys on the source path and refreshes only the length.
        assertEquals("/sdcard/Download/a.mp4", rows.get(0).getLocalPath());
    }
}
