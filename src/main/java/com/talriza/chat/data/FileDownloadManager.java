/*
 * Downloads files by URL into an on-disk cache and reports progress, the finished file or a
 * numeric error code to a TransferCallback. A lazily created singleton owns one HTTP client, the
 * cache and a concurrent map from URL to its live task. startDownload checks that map so each URL
 * has at most one task, and each task adds itself when it starts and removes itself when it
 * finishes or is cancelled. A task fetches with OkHttp, can resume a partial cache entry with a
 * Range header, streams the body through StreamCacheWriter into the cache, then checks the length
 * and, for some items, an MD5 and an unzip. Failures delete the partial file and the cache entry
 * and leave a code and message for the main-thread callback.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.data.imagecache.DiskLruCache;
import com.talriza.chat.data.cdnstats.NetworkConfig;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.dns.dns.DnsImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    /**
     * Keyed by the URL string and shared by reference with every DownloadTask, which puts itself
     * here before its background work and removes itself on finish or cancel.
     */
    private final Map<String, DownloadTask> tasks;
    /**
     * Null when the cache folder could not be created; every public method that uses it checks for
     * this, and startDownload then reports code 6.
     */
    private DiskLruCache cache;
    private static FileDownloadManager instance;
    private final OkHttpClient client;

    private FileDownloadManager() {
        // 60 * 1000 ms, or 60 seconds, becomes both the read and the write timeout; the connect
        // timeout comes from HttpTimeOutConfig.
        client = createHttpClient(60 * 1000);
        tasks = new ConcurrentHashMap<>();
        Context context = VshowApplication.getInstance();
        // 104857600 bytes is 100 MiB, passed as the cache size; the folder name comes from a
        // string resource.
        cache = openCache(context, context.getString(R.string.download_folder), 104857600);
    }

    /**
     * Double-checked locking: the first caller builds the client and opens the cache, which needs
     * the application instance to exist already.
     */
    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    public long getCacheSize() {
        if (cache == null) {
            return 0;
        }
        return cache.getSize();
    }

    public void clearCache() {
        if (cache == null) {
            return;
        }
        cache.clear();
    }

    private DiskLruCache openCache(Context context, String dir, int size) {
        // Prefers app-specific external storage and falls back to internal files when
        // getExternalFilesDir returns null.
        File ext = context.getExternalFilesDir(null);
        if (ext == null) {
            ext = context.getFilesDir();
        }
        File file = new File(ext, dir);
        // mkdirs returns false when the folder already exists, so an existing directory is
        // accepted; only a path that is missing or is a plain file aborts.
        boolean r = file.mkdirs();
        if (!(r || (file.exists() && file.isDirectory()))) {
            LannetroLog.logErrorWithPrefix(TAG, "exist " + file.exists() + " isDirectory " + file.isDirectory());
            LannetroLog.logException(new Throwable("failed setup DiskLruCache in " + file.getAbsolutePath()));
            return null;
        }
        return DiskLruCache.open(file, size);
    }

    public void download(String url, TransferCallback listener) {
        ViewItem viewItem = new ViewItem(url);
        startDownload(viewItem, listener);
    }

    public void startDownload(final ViewItem viewItem, final TransferCallback listener) {
        String url = viewItem.url;
        // A null or empty URL and a missing cache are rejected before any task exists, with codes
        // 7 and 6.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is null.");
            if (listener != null) {
                listener.onCode(7);
            }
            return;
        }
        if (this.cache == null) {
            Log.e(TAG, "DiskLruCache is null.");
            if (listener != null) {
                listener.onCode(6);
            }
            return;
        }
        // A URL already in the map gets no new task. A running or pending duplicate is only
        // logged, and this listener receives no callbacks at all.
        if (tasks.containsKey(url)) {
            DownloadTask task = tasks.get(url);
            // A cancelled task is answered with code 5, the same code onCancelled reports.
            if (task.isCancelled()) {
                Log.e(TAG, url + " cancel download, resumed.");
                if (listener != null) {
                    listener.onCode(5);
                }
            } else if (task.getStatus() == AsyncTask.Status.RUNNING
                    || task.getStatus() == AsyncTask.Status.PENDING) {
                Log.e(TAG, url + " is download " + task.getStatus());
            } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                Log.e(TAG, url + "is downloaded, but cache is not found");
                if (listener != null) {
                    try {
                        // For a finished task, get() returns its stored result without blocking;
                        // that result is null if the download failed.
                        listener.onFile(task.get());
                        listener.onFileNamed(task.get(), url);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // execute passes the shared client, so doInBackground takes the OkHttp path.
            new DownloadTask(viewItem, cache, tasks, listener)
                    .execute(client);
        }
    }

    public void cancel(String url) {
        if (TextUtils.isEmpty(url) || tasks == null) return;

        if (tasks.containsKey(url)) {
            DownloadTask task = tasks.get(url);
            // cancelDownload(false) aborts the HTTP call and marks the task cancelled without
            // interrupting its thread. The entry is removed at once, so a later startDownload for
            // the same URL starts a fresh task.
            if (!task.isCancelled()) {
                task.cancelDownload(false);
            }
            tasks.remove(url);
        }
    }

    private OkHttpClient createHttpClient(long readTimeOut) {
        // NO_PROXY makes requests ignore any system proxy; requests also pass through the
        // backend-setting interceptor and the custom DNS resolver.
        return new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .followSslRedirects(true)
                .addInterceptor(com.talriza.chat.net.BackendSetting.interceptor())
                .dns(DnsImpl.getInstance())
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance))
                .build();
    }

    /**
     * Glide DiskCache.Writer that copies the response stream into the file the cache hands it,
     * returning true only when the whole stream was copied.
     */
    static class StreamCacheWriter implements DiskCache.Writer {
        private final InputStream source;
        private final DownloadTask task;
        private final long contentLength;
        /**
         * True when resuming, so bytes are added after the partial file's existing content instead
         * of replacing it.
         */
        private final boolean append;

        public StreamCacheWriter(InputStream source, DownloadTask task, long contentLength, boolean append) {
            this.source = source;
            this.task = task;
            this.contentLength = contentLength;
            this.append = append;
        }

        @Override public boolean write(File file) {
            OutputStream os = null;
            try {
                os = new BufferedOutputStream(new FileOutputStream(file, append), 8192);
                byte[] buffer = new byte[8192];
                int read;
                // Counts only the bytes written in this call, not bytes already in an appended
                // file, so progress on a resumed download starts from zero.
                long range = 0;

                // read() returns -1 at the end of the stream, which ends the loop.
                while ((read = source.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                    range += read;

                    task.computeProgress(contentLength, range);

                    // Checked after each chunk of up to 8192 bytes; returning false reports the
                    // copy to the cache as incomplete.
                    if (task.isCancelled()) {
                        Log.w(TAG, "download is cancelled.");
                        return false;
                    }
                }
                os.flush();
                return true;
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Failed to find file to write to disk cache", e);
            } catch (InterruptedIOException e) {
                Log.w(TAG, "InterruptedIOException", e);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(os);
            }
            // Every I/O failure falls through to false after the output is closed in finally; the
            // source stream is left for the caller to close.
            return false;
        }
    }

    /**
     * Runs one download: onPreExecute registers it, doInBackground fetches on a worker thread, and
     * exactly one of onPostExecute or onCancelled delivers the end result to the listener on the
     * main thread.
     */
    static class DownloadTask extends AsyncTask<OkHttpClient, Long, File> {
        private String url;
        private final DiskCache cache;
        private final Map<String, DownloadTask> tasks;
        /**
         * Set by handleError on the worker thread and read by finishDownload after doInBackground
         * returns null.
         */
        private int errorCode = 0;
        private String errorMessage;
        private ViewItem viewItem;
        private TransferCallback listener;
        /**
         * Kept so cancelDownload can abort a blocking execute or body read from another thread.
         */
        private Call call;
        private long startTime;

        public DownloadTask(ViewItem viewItem, DiskCache cache,
                            Map<String, DownloadTask> tasks, TransferCallback listener) {
            this.viewItem = viewItem;
            this.url = viewItem.url;
            this.tasks = tasks;
            this.cache = cache;
            this.listener = listener;
        }

        public void cancelDownload(boolean stop) {
            if (call != null) {
                call.cancel();
            }
            // With stop false, AsyncTask does not interrupt the worker; the aborted call and the
            // isCancelled checks in the copy loop end the work instead.
            cancel(stop);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!TextUtils.isEmpty(url)) {
                tasks.put(url, this);
            }

            // Start time for the bytes-per-second figure in computeProgress.
            startTime = System.currentTimeMillis();
            if (listener != null) listener.onTaskUpdate(this);
        }

        @Override protected File doInBackground(OkHttpClient... params) {
            if (TextUtils.isEmpty(url)) return null;
            // The task falls back to HttpURLConnection only when it is started without a client.
            if (params != null && params.length > 0) {
                return downloadFile(params[0], viewItem);
            }
            return downloadViaUrlConnection(viewItem);
        }

        @Override protected void onPostExecute(File file) {
            super.onPostExecute(file);
            finishDownload(file);
        }

        protected void finishDownload(File file) {
            if (!TextUtils.isEmpty(url)) {
                tasks.remove(url);
            }

            // A null file means failure, with the code and message from handleError; for an empty
            // URL no error was recorded and code 0 is reported.
            if (listener == null) return;

            if (file != null) {
                listener.onFile(file);
                listener.onFileNamed(file, url);
            } else {
                Log.e(TAG, "download manager occur error " + errorCode);
                listener.onCodeMessage(errorCode, errorMessage);
                listener.onCode(errorCode);
            }
            // Cleared so the listener receives at most one final result.
            listener = null;
        }

        @Override protected void onCancelled() {
            super.onCancelled();
            if (!TextUtils.isEmpty(url)) {
                tasks.remove(url);
            }
            // Cancellation is reported as code 5 in place of any file or error result.
            if (listener != null) listener.onCodeMessage(5, "task pending cancel");
            if (listener != null) listener.onCode(5);
            listener = null;
            Log.w(TAG, "cancel download" + url);
        }

        @Override protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            dispatchProgress(values);
        }

        protected void dispatchProgress(Long... values) {
            // Needs three values, in the order computeProgress publishes them: total, percent,
            // speed.
            if (listener != null && values != null && values.length >= 3) {
                listener.onProgress(values[0], values[1], values[2]);
            }
        }

        // publishes total length, percent done and bytes per second
        protected void computeProgress(long total, long range) {
            // Elapsed time is truncated to whole seconds and raised to at least 1 to avoid
            // dividing by zero. Example: total 2000000 and range 700000 after 3.5 s give time 3,
            // speed 233333 and percent 35.
            long time = (System.currentTimeMillis() - startTime) / 1000;
            if (time == 0) {
                time += 1;
            }
            long speed = range / time;
            long percent = 0;
            // A total of zero or less, as for a body of unknown length, leaves percent at 0.
            if (total > 0) {
                percent = (long) ((range * 100f) / ((float) total));
            }
            publishProgress(total, percent, speed);
        }

        /**
         * Deletes the given file if it exists and the cache entry for key, then records the code
         * and message for finishDownload.
         */
        private void handleError(Key key, File file, int code, String message) {
            if (file != null && file.exists()) {
                file.delete();
            }
            if (key != null) {
                if (this.cache != null){
                    this.cache.delete(key);
                }
            }
            this.errorCode = code;
            this.errorMessage = message;
        }

        private File downloadFile(OkHttpClient client, ViewItem viewItem) {
            InputStream inputStream = null;
            File file = null;
            // The cache key is the raw URL, so the same URL always maps to the same cache entry.
            Key key = new com.bumptech.glide.signature.ObjectKey(url);
            file = this.cache.get(key);
            boolean newFile;
            try {
                int fileSize = 0;
                Request.Builder requestBuilder = new Request.Builder().url(url);
                if (file != null && file.exists()) {
                    fileSize = (int) file.length();
                }
                // A non-empty cached file is resumed with a Range request when viewItem.visible is
                // set; otherwise it is returned with no network call. Example: 4096 cached bytes
                // send Range: bytes=4096-.
                if (fileSize > 0) {
                    if (viewItem.visible) {
                        requestBuilder.header("Range", "bytes=" + fileSize + "-");
                    } else {
                        // an existing cached file is returned as it is
                        return file;
                    }
                }
                call = client.newCall(requestBuilder.build());
                Log.i(TAG, "download:"+1);
                Response response = call.execute();
                Log.i(TAG, "download:"+2);
                ResponseBody body;
                long fileLength;
                // A response outside the 2xx range goes to handleError with the HTTP status as
                // code; a null response is code 2.
                if (response != null && (body = response.body()) != null && response.isSuccessful()) {
                    fileLength = body.contentLength();
                    inputStream = body.byteStream();
                } else {
                    handleError(key, viewItem.visible? null: file,
                            response == null? 2: response.code(),
                            response == null? "response is null": response.message());
                    return null;
                }

                // Append mode follows viewItem.visible, matching the case where a Range header may
                // have been sent.
                StreamCacheWriter writer = new StreamCacheWriter(inputStream, this, fileLength, viewItem.visible);
                this.cache.put(key, writer);
                file = this.cache.get(key);

                // A missing entry after put is code 10000 if the task was cancelled during the
                // copy and 10001 otherwise.
                if (file == null) {
                    handleError(key, null, isCancelled()? 10000: 10001,
                            "file is null");
                    return null;
                }
                // The length reported for the body must equal the stored file's length; otherwise
                // the file and the entry are removed with code 3.
                if (fileLength != file.length()) {
                    handleError(key, file, 3, "file size not same, fileSize is " + fileLength + ", file.length is "
                            + file.length());
                    return null;
                }

                // With selected set and an expected MD5 in title, the file's MD5 must match, or
                // the file is discarded with code 3. When it matches and pinned is set, the file
                // is unzipped into the folder named by subtitle.
                if (viewItem.selected && !TextUtils.isEmpty(viewItem.title)) {
                    String md5 = UseOkHttp.getFileMD5(file);
                    if (!TextUtils.equals(md5, viewItem.title)) {
                        handleError(key, file, 3,
                                "md5 not same, url.md5 is " + viewItem.title +", file.md5 is " + md5 + ", url is " + viewItem.url);
                        return null;
                    } else if (viewItem.pinned) {

                        try {
                            ZipUtils.UnZipFolder(file.getAbsolutePath(), viewItem.subtitle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handleError(key, null, 3, e.getMessage());
                        }
                    }
                }
                return file;
            } catch (ConnectException e) {
                // Connection failures are code 4, and the existing file is deleted only when
                // visible is unset; any other exception is code 1 and deletes any file found.
                newFile = viewItem.visible;

                handleError(key, newFile ? null : file, 4, e.getMessage());
                LannetroLog.logException(e);
                Log.i(TAG, "download:"+3);
            } catch (Exception e) {
                handleError(key, file, 1, e.getMessage());
                Log.i(TAG, "download:"+4);
                LannetroLog.logException(e);
            } finally {
                // Closing here also covers the early returns after the response body was opened.
                FileUtils2.closeQuietly(inputStream);
            }
            return null;
        }

        /**
         * Same caching flow over HttpURLConnection, with the URL rewritten and the original host
         * sent in a header. It never calls handleError, so a failure reaches the listener with
         * errorCode 0.
         */
        private File downloadViaUrlConnection(ViewItem viewItem) {
            File result;
            HttpURLConnection urlConnection = null;
            BufferedInputStream input = null;

            try {
                // 创建URL
                URL url = new URL(com.talriza.chat.net.BackendSetting.rewrite(viewItem.url));
                // 打开连接
                urlConnection = (HttpURLConnection)url.openConnection();
                String backendHost = com.talriza.chat.net.BackendSetting.originalHost(viewItem.url);
                if (backendHost != null) {
                    urlConnection.setRequestProperty(com.talriza.chat.net.BackendSetting.HEADER_BACKEND_HOST, backendHost);
                }
                Key key = new com.bumptech.glide.signature.ObjectKey(viewItem.url);
                // Only a visible item resumes with a Range header, as in downloadFile.
                if (viewItem.visible) {
                    File file = this.cache.get(key);
                    int fileSize = 0;
                    if (file != null && file.exists()) {
                        fileSize = (int) file.length();
                    }
                    if (fileSize > 0) {
                        urlConnection.setRequestProperty("Range", "bytes=" + fileSize + "-");
                    }
                }

                // 得到输入流
                input = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                StreamCacheWriter writer = new StreamCacheWriter(input, this, 1, viewItem.visible);
                cache.put(key, writer);
                result = this.cache.get(key);
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            } finally {
                if (urlConnection != null) {
                    // Disconnect and close run on every path, including when getInputStream
                    // throws.
                    urlConnection.disconnect();
                }
                FileUtils2.closeQuietly(input);
            }
            return result;
        }
    }
}
