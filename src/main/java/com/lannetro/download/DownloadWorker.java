/*
 * Downloads one source on a new thread, resuming from a partial file when the source allows it. It
 * then checks the md5 and unzips the file if asked, reporting each step through notifyStatus as a
 * numbered state. cancel() may be called from any thread. It sets a flag that is read between
 * chunks and cancels the HTTP call, so a blocked read ends with an IOException that is reported as
 * cancelled.
 */
package com.lannetro.download;

import android.content.Context;
import android.text.TextUtils;

import com.lannetro.download.bean.DownloadSource;
import com.lannetro.download.bean.DownloadStatus;
import com.lannetro.download.manager.DownloadStatusListener;
import com.talriza.chat.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one DownloadSource to its local path on its own thread, unpacks it into its unzip path when it is a
 * zip, and reports each step: 1 started, 2 progress, 3 done, 4 cancelled, 5 failed (may be retried), 6 md5 check
 * failed.
 */
public class DownloadWorker implements Runnable {
    private final Context context;
    private final OkHttpClient client;
    private final DownloadSource source;
    private DownloadStatusListener statusListener;
    /**
     * Both fields are volatile because cancel() runs on a different thread from run().
     */
    private volatile boolean cancelled;
    private volatile Call call;

    public DownloadWorker(Context context, OkHttpClient client, DownloadSource source) {
        this.context = context;
        this.client = client != null ? client : new OkHttpClient();
        this.source = source;
    }

    public void setStatusListener(DownloadStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void start() {
        new Thread(this, "download-worker").start();
    }

    public void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public void run() {
        notifyStatus(1, 0, 0, null);
        File file = new File(source.getLocalPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A partial file is continued with a Range request when the source asks for it.
        long start = source.isNeedRange() && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(source.getSourcePath());
        // Example: 400,000 bytes already on disk send the header Range: bytes=400000-.
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        try {
            call = client.newCall(builder.build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // The fail code is the HTTP status here, -1 for exceptions and unzip failures,
                    // and 6 for an md5 mismatch.
                    notifyStatus(5, 0, response.code(), response.message());
                    return;
                }
                // A server that ignores Range answers 200 with the whole file. Writing then
                // restarts at 0, and setLength(0) below drops the old partial bytes.
                if (response.code() != 206) {
                    start = 0;
                }
                source.setEtag(response.header("ETag"));
                // The total includes the bytes already on disk: 400,000 kept plus a 600,000-byte
                // body gives 1,000,000. An unknown body length gives -1, and progress then stays
                // at 0.
                long total = body.contentLength() > 0 ? start + body.contentLength() : -1;
                source.setLength(total);
                try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    // Trimming to start drops any bytes past the resume point before new data is
                    // appended.
                    out.setLength(start);
                    out.seek(start);
                    byte[] buffer = new byte[8192];
                    long done = start;
                    int lastProgress = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked before writing, so on cancel the chunk just read is discarded.
                        if (cancelled) {
                            notifyStatus(4, 0, 0, "cancelled");
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Reports only when the whole percent changes, so there are at most about
                        // 101 progress events whatever the file size.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            notifyStatus(2, progress, 0, null);
                        }
                    }
                }
            }
            // Runs after the response and file are closed, so the md5 covers every written byte. A
            // mismatch deletes the file, so the next attempt starts from byte 0.
            if (source.isNeedCheckMd5() && !TextUtils.isEmpty(source.getMd5())
                    && !source.getMd5().equalsIgnoreCase(FileUtils2.fileMd5(file))) {
                file.delete();
                notifyStatus(6, 0, 6, "md5 mismatch");
                return;
            }
            if (source.isUnzip() && FileUtils2.unzipTo(file.getPath(), source.getUnzipPath()) == null) {
                notifyStatus(5, 0, -1, "unzip failed");
                return;
            }
            notifyStatus(3, 100, 0, null);
        } catch (IOException e) {
            if (cancelled) {
                notifyStatus(4, 0, 0, "cancelled");
            } else {
                notifyStatus(5, 0, -1, e.getMessage());
            }
        }
    }

    private void notifyStatus(int downStatus, int progress, int failCode, String failMsg) {
        // Each call builds a new DownloadStatus, and callbacks run on the worker thread. The
        // listener is read into a local once, so clearing it from another thread between the check
        // and the call cannot cause a null dereference.
        DownloadStatus status = new DownloadStatus(source);
        status.setDownStatus(downStatus);
        status.setProgress(progress);
        status.setFailCode(failCode);
        status.setFailMsg(failMsg);
        DownloadStatusListener listener = statusListener;
        if (listener != null) {
            listener.onDownloadStatusChange(status);
        }
    }
}
