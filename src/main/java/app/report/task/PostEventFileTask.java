/*
 * Uploads stored events for one app and deletes the local copy once the server accepts them.
 * doWork takes the text from the file, or from content when no file is set, counts its lines and
 * posts the bytes with that count through RequestHelper.postEvents. Code 0 counts as success and
 * leads to deletion; any other code leaves the files on disk. Key and equality follow the file
 * path when a file is set, otherwise the content.
 */
package app.report.task;

import android.text.TextUtils;

import com.transsion.athena.core.data.model.ReportPayload;

import java.io.File;

import app.report.log.LogUtil;

public class PostEventFileTask extends Task {

    private long appId;
    private File file;
    private File[] files;
    private String content;
    private ReportPayload request;

    public PostEventFileTask(long appId, File file, ReportPayload request) {
        this.appId = appId;
        this.file = file;
        this.request = request;
    }

    @Override
    public Object doWork() {
        if (cancelled) {
            LogUtil.LOGGER.debug("PostEventFileTask canceled");
            return null;
        }

        int lines = 0;
        String jsonArrayStr = null;
        if (file != null) {
            // Only an existing regular file whose name contains "upload" is read; otherwise the
            // text stays null and nothing is sent.
            if (file.exists() && file.isFile() && file.getName().contains("upload")) {
                jsonArrayStr = RequestHelper.readFile(file);
                // Counts newline-separated entries, and split drops trailing empty pieces, e.g.
                // "a\nb\nc" gives 3 and "a\nb\n" gives 2.
                lines = jsonArrayStr.split("\n").length;
            }
        } else if (content != null) {
            jsonArrayStr = content;
            // In-memory content always counts as a single line.
            lines = 1;
        }

        // Empty text or a zero count ends the task without a network call.
        if (TextUtils.isEmpty(jsonArrayStr) || lines <= 0)
            return null;

        Result2<String> result = RequestHelper.postEvents(appId, jsonArrayStr.getBytes(), lines, request);
        if (result.code != 0) {
            LogUtil.LOGGER.error("PostEventFileTask requestByPost error");
        } else {
            boolean deleteFile;
            if (file != null) {
                deleteFile = RequestHelper.deleteFile(file);
                LogUtil.LOGGER.info(appId + " PostEventFileTask lines:" + lines + ", deleteFile:" + deleteFile);
            } else if (files != null) {
                // Indexes 0 and 1 are read, so files must hold at least two entries, logged as the
                // fixed and shift files.
                boolean deleteFix = RequestHelper.deleteFile(files[0]);
                boolean deleteShift = RequestHelper.deleteFile(files[1]);
                LogUtil.LOGGER.info(appId + " PostEventFileTask lines:1, deleteFile:fixed = " + deleteFix + " | shift = " + deleteShift);
            }
        }
        // Returns null on every path; the outcome is only logged.
        return null;
    }

    @Override
    public String getKey() {
        // Combines the app id with the file path, or with the content's hash when no file is set,
        // e.g. app 7 and path "/d/upload1" give "7-/d/upload1".
        if (file != null)
            return appId + "-" + file.getPath();
        else
            return appId + "-" + content.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PostEventFileTask)) {
            return false;
        }

        if (file != null)
            return file.equals(((PostEventFileTask) obj).file);
        else if (content != null)
            return content.equals(((PostEventFileTask) obj).content);
        else
            return false;
    }
}
