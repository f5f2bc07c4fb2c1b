/*
 * Central HTTP service for the app: init builds four OkHttp clients (default, fast, upload and
 * disk-cached) and registers the default one with AsyncHttp. The request methods then configure
 * AsyncHttp builders, choose one of those clients, and start each request with a
 * DefaultOkHttpResponseListener. That listener reads the body once and checks a generic
 * BaseResponse envelope. It retries a failed connect once per URL and maps failures to -99, -101
 * or -100 codes before calling an HttpCallback. HttpCallback subclasses decide how the body is
 * parsed and whether results go to an AfHttpResultListener or to DataCallback2/ErrorCallback. init
 * must run first, since every client field is null until then.
 */
package com.talriza.chat.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.network.request.RequestHandle;
import com.network.request.RequestPriority;
import com.a.d.RequestError;
import com.network.upload.UploadCallback;
import com.a.i.AsyncHttp;
import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.lannetro.common.main.service.IMainHttpService;
import com.talriza.chat.BuildFlags;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.cdnstats.NetworkConfig;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.net.dns.internal.IpManager;
import com.talriza.chat.net.interceptor.ChangeUrlIntercept;
import com.talriza.chat.net.interceptor.RetryIntercepter;
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor;
import com.talriza.chat.net.interceptor.GalvizaHeaderIntercept;
import com.talriza.chat.net.response.ListDataResponse;
import com.talriza.chat.net.response.SimpleResponse;
import com.talriza.chat.net.rx.RxRequestErr;
import com.talriza.chat.util.CodeChecker;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okio.BufferedSink;
import okio.Buffer;
import okio.Okio;
import okio.Source;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.ConnectionPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The route path here is the same one getInstance navigates to, so the router hands back this
 * implementation as the shared instance.
 */
@Route(path = "/main/service_http")
public class HttpUtils implements IMainHttpService {
    /**
     * Priority used by every overload that takes no explicit RequestPriority.
     */
    public static final RequestPriority PRIORITY = RequestPriority.MEDIUM;

    /**
     * Header name constants for other classes; GALVIZA_HEADER and HEADER_X_GALVIZA_CLIENT hold the
     * same name.
     */
    public static final String GALVIZA_HEADER = "X-Trassnet-Client";
    public static final String GALVIZA_HEADER_LOG_TIME_LOCK = "X-Trassnet-Time";
    public static final String GALVIZA_HEADER_LOG_TIME_CURR = "X-Trassnet-Time2";

    public static final String HEADER_X_GALVIZA_SIGN = "X-Trassnet-Sign";
    public static final String HEADER_X_GALVIZA_TIMESTAMP = "X-Trassnet-Timestamp";
    public static final String HEADER_X_GALVIZA_REQUESTID = "X-Trassnet-RequestId";
    public static final String HEADER_X_GALVIZA_CLIENT = "X-Trassnet-Client";

    /**
     * Media type string that postJson passes to setMediaType.
     */
    public static final String JSON = "application/json; charset=utf-8";
    /**
     * Content type for the raw image and music parts in upload and for every upload segment body.
     */
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
    public static String TAG = "HttpUtils";
    /**
     * Gates debug(); static, so one switch serves every caller. init seeds it and the set/reset
     * methods flip it at runtime.
     */
    private static boolean logSwitchForRelease = false;
    /**
     * All four clients stay null until init and generateCache run; getters and request methods
     * expect them set.
     */
    private OkHttpClient client, mFastClient,
            mUploadClient,
                    mCacheClient;

    /**
     * Besides enabling request logging, writes the device info JSON to the HTTP log once, so a log
     * taken from this point starts with the device context.
     */
    public static void setReleaseLogSwitch() {
        logSwitchForRelease = true;
        LannetroLog.logHttp(VshowApplication.deviceInfo.getJsonText());
    }
    public static void resetReleaseLogSwitch() {
        logSwitchForRelease = false;
    }

    public static boolean getReleaseLogSwitch(){
        return logSwitchForRelease;
    }

    private static HttpUtils sHttpUtils;
    /**
     * Double-checked creation through ARouter rather than a constructor, so callers share the
     * router's instance; after the first success the lock is never taken again.
     */
    public static HttpUtils getInstance() {
        if(sHttpUtils == null) {
            synchronized (HttpUtils.class) {
                if (sHttpUtils == null) {
                    sHttpUtils = (HttpUtils) ARouter.getInstance().build("/main/service_http").navigation();
                }
            }
        }
        return sHttpUtils;
    }

    /**
     * Resolves host with the default client's Dns, which no builder in init replaces, and returns
     * the text form of the first non-null address. A lookup that throws UnknownHostException or
     * yields no addresses returns null.
     */
    public String getDnsIP(String host){
        String ip = null;
        List<InetAddress> addresses = null;
        try {
            addresses = client.dns().lookup(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (addresses != null) {
            for (InetAddress address : addresses) {
                if (address != null) {
                    ip = address.getHostAddress();
                    break;
                }
            }
        }
        return ip;
    }

    /**
     * Must run before any request method or getter is used, since it assigns client, mFastClient,
     * mUploadClient and, through generateCache, mCacheClient.
     */
    @Override
    public void init(Context mContext) {
        // Release logging starts on when the LannetroHttp tag is loggable at VERBOSE, and the
        // set/reset methods can change it later.
        logSwitchForRelease = Log.isLoggable("LannetroHttp", Log.VERBOSE);
        // CDN timing and DNS statistics listen to every client through NetworkConfig.
        NetworkConfig.instance.addListener(com.talriza.chat.data.cdnstats.CdnEventListener.INSTANCE);
        NetworkConfig.instance.addListener(com.talriza.chat.net.dns.event.DnsEventListener.INSTANCE);
        // Default client for API calls. Interceptors run in the order added: remote timeout,
        // header, API URL rewrite, then the backend-setting interceptor. No timeouts are set, so
        // OkHttp's defaults apply.
        client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                .addInterceptor(new TimeOutRemoteInterceptor())
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_API))
                .addInterceptor(BackendSetting.interceptor())
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance))
                .build();

        // Fast client for quick calls: 3 s connect and 10 s read/write limits, and no
        // TimeOutRemoteInterceptor, so its own fixed timeouts stand.
        mFastClient = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_API))
                .addInterceptor(BackendSetting.interceptor())
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance))
                .build();

        // Upload client: connect timeout comes from HttpTimeOutConfig in milliseconds, and
        // read/write allow 15 minutes for large bodies. It uses the upload URL type, and a
        // RetryIntercepter built with MAX_RETRY_TIMES is appended after the other interceptors.
        mUploadClient = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                .connectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(15, TimeUnit.MINUTES)
                .readTimeout(15, TimeUnit.MINUTES)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_UPLOAD))
                .addInterceptor(BackendSetting.interceptor())
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance))
                .retryOnConnectionFailure(true)
                .addInterceptor(new RetryIntercepter(MAX_RETRY_TIMES))
                .build();

        // The disk-cached client is built apart from the others because it also needs a Cache and
        // a network interceptor.
        generateCache(null, null);

        // AsyncHttp gets the default client; the builders below call setClient only when a
        // different client is wanted.
        AsyncHttp.init(VshowApplication.getInstance(), client);
    }

    /**
     * Builds mCacheClient with a 10 * 1024 * 1024 = 10,485,760 byte disk cache in the app's HTTP
     * cache directory. Every response fetched from the network is rewritten before storage, so the
     * cache keeps it even when the server's own headers would not allow that.
     */
    private void generateCache(ConnectionPool cacheConfig, ExecutorService executor) {
        File cacheDir = new File(FileUtils2.getHttpCacheDir());
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
        mCacheClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new TimeOutRemoteInterceptor())
                .cache(cache)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_API))
                .addInterceptor(BackendSetting.interceptor())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Network interceptors run only for real network fetches, so responses
                        // served from the cache skip this rewrite.
                        Response response = chain.proceed(chain.request());

                        // max-age=7200 makes a stored response fresh for 2 hours, matching
                        // setCacheMaxAge(2, HOURS) in get. With Date removed, OkHttp counts the
                        // age from the time it received the response, not from the server's clock.
                        return response.newBuilder()
                                .header("Cache-Control", "max-age=" + 7200)
                                .removeHeader("Date")
                                .build();
                    }
                })
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance))
                .build();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // Returns the default API client; null if init has not run.
        return client;
    }

    public static final int TIMEOUT = 15;
    public static final int TIMEOUT_MIN = 1;
    public static final int TIMEOUT_SECONDS = 30;
    /**
     * Count handed to every RetryIntercepter built here.
     */
    public static final int MAX_RETRY_TIMES = 3;
    /**
     * Slice size for segmented uploads: 512 * 1024 = 524,288 bytes.
     */
    public static final int SEGMENT_LEN = 512 * 1024;

    /**
     * Plain JSON POST on the default client with default priority and no retry client.
     */
    public RequestHandle postJson(String url, String json, HttpCallback listener){
        return postJson(url, json, 0, 0, listener, PRIORITY);
    }

    public Observable<String> postJson(final String url, final String json) {
        // Each subscription issues one POST through the shared instance. Success emits the body
        // string and completes; failure emits an RxRequestErr carrying the code and message.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The anonymous callback does not override parseResponse, so the base version logs
                // its warning on each response. onSuccess is overridden, so the raw body string
                // still reaches the emitter.
                HttpUtils.getInstance().postJson(url, json, new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // A disposed subscriber gets nothing further; the check comes before every
                        // emitter call.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errCode, String desc) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        // The anonymous callback was built with the no-arg constructor, so neither
                        // listener is set and the base onError delivers nothing; the Rx error
                        // below is the real signal.
                        super.onError(errCode, desc);
                        emitter.onError(new RxRequestErr(errCode, desc));
                    }
                });
            }
        });
    }

    public RequestHandle postJson(String url, String json, long time, int retryMaxTimes, HttpCallback listener) {
        return postJson(url, json, time, retryMaxTimes, listener, PRIORITY);
    }

    public RequestHandle postJson(String url, String json, long time, int retryMaxTimes, HttpCallback listener, RequestPriority priority) {
        return postJson(url, json, time, retryMaxTimes, listener, priority, null);
    }

    /**
     * Full JSON POST. The body is sent with the JSON media type. The request observes on a worker
     * thread only when the listener asks for it, and headers are added only for a non-empty map.
     * The time argument takes no part in building the request.
     */
    public RequestHandle postJson(String url, String json, long time, int retryMaxTimes, HttpCallback listener, RequestPriority priority, Map<String, String> headers) {
        debug(url, json);

        OkHttpClient okHttpClient = client;
        RequestHandle.PostBuilder builder = AsyncHttp.post(url)
                .setJsonBody(json)
                .setMediaType(JSON)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .setPriority(priority);
        if (null != headers && !headers.isEmpty())
            builder.addHeaders(headers);
        RequestHandle obj = null;
        // Only the sign of retryMaxTimes matters: any positive value picks getRetryClient, whose
        // RetryIntercepter count is always MAX_RETRY_TIMES; zero or negative leaves AsyncHttp's
        // default client.
        if (retryMaxTimes > 0) {
            OkHttpClient retryClient = getRetryClient(retryMaxTimes);
            if (retryClient != null) {
                obj = builder.setClient(retryClient).build();
            } else {
                obj = builder.build();
            }
        } else {
            obj = builder.build();
        }
        // The listener holds the handle so it can reissue the same request once after a connect
        // failure.
        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    /**
     * Returns null for a non-positive count. In a builtin build it returns the default client
     * unchanged. Otherwise each call builds a new client with newBuilder, which shares the default
     * client's connection pool and dispatcher, and appends a RetryIntercepter(MAX_RETRY_TIMES)
     * after the existing interceptors.
     */
    private OkHttpClient getRetryClient(int retryMaxTimes){
        OkHttpClient okHttpClient = null;
        if (retryMaxTimes > 0) {
            if (BuildFlags.IS_BUILTIN) {
                okHttpClient = client;
            } else {
                okHttpClient = client.newBuilder().addInterceptor(new RetryIntercepter(MAX_RETRY_TIMES)).eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance)).build();
            }
        }else{
            okHttpClient = null;
        }

        return okHttpClient;
    }

    /**
     * Multipart form POST of files plus string params on AsyncHttp's default client; paramsInJson
     * is not placed in the request.
     */
    public RequestHandle postForm(String url, Map<String, String> params, String paramsInJson, Map<String, File> files, final HttpCallback listener) {
        debug(url, "postForm ");

        RequestHandle obj = AsyncHttp.upload(url).addFiles(files).addParams(params)
                .setPriority(PRIORITY)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .build();
        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    public RequestHandle uploadImage(final String url, File file, int fileType, final HttpCallback listener) {
        return uploadImage(url, file, fileType, listener, RequestPriority.MEDIUM);
    }

    /**
     * Sends the file as part "file" with a "file_type" field on the upload client, which brings
     * the 15-minute timeouts and the retry interceptor.
     */
    public RequestHandle uploadImage(final String url, File file, int fileType, final HttpCallback listener, RequestPriority priority) {
        debug(url, file.getAbsolutePath());

        RequestHandle obj = AsyncHttp.upload(url).addFile("file", file)
                .addParam("file_type", String.valueOf(fileType))
                .setPriority(priority)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .setClient(mUploadClient)
                .build();
        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    /**
     * Multipart upload of a video, a cover image and an optional music file. The builder gets no
     * files itself; MyANRequest builds the body. videoFile and imageFile must be non-null because
     * their paths are read here, while musicFile may be null.
     */
    public RequestHandle upload(final String url, File videoFile, File imageFile, File musicFile, final HttpCallback listener) {
        debug(url, videoFile.getAbsolutePath() + ";" + imageFile.getAbsolutePath());
        RequestHandle.MultipartBuilder builder = AsyncHttp.upload(url)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .setPriority(PRIORITY)
                .setClient(mUploadClient);

        // MyANRequest overrides getMultiPartRequestBody, so its hand-built body replaces whatever
        // the builder would produce.
        RequestHandle obj = new MyANRequest(builder, videoFile, listener, imageFile, musicFile);

        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));

        return obj;
    }

    /**
     * Reports how far a request body has been written: the full length, the bytes still unsent,
     * and whether none are left.
     */
    interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }

    /**
     * Inner, not static, so the video progress listener can call the enclosing instance's
     * onProgress with the stored callback.
     */
    class MyANRequest extends RequestHandle{
        private File videoFile;
        private HttpCallback callback;
        private File imageFile;
        private File musicFile;
        public MyANRequest(RequestHandle.MultipartBuilder builder, File videoFile, HttpCallback listener, File imageFile, File musicFile) {
            super(builder);
            this.videoFile = videoFile;
            this.callback = listener;
            this.imageFile = imageFile;
            this.musicFile = musicFile;
        }
        @Override
        public RequestBody getMultiPartRequestBody() {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("videoFile", videoFile.getName() + ".mp4", createCustomRequestBody(MultipartBody.FORM, videoFile, new ProgressListener() {
                        @Override
                        public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                            // Example: totalBytes 1000 and remainingBytes 400 give progress 600.
                            // That logs 60% and reports 600 * 95 / 1000 = 57, so the video alone
                            // moves the callback across 0 to 95.
                            long progress = totalBytes - remainingBytes;
                            Log.d("HttpUtils", "video upload:" + (progress * 100 / totalBytes) + "%");
                            HttpUtils.this.onProgress(callback, (int) (progress * 95 / totalBytes));
                        }
                    }))
                    .addFormDataPart("imageFile", imageFile.getName() + ".webp", RequestBody.create(STREAM, imageFile));

            // The music part is added only when a file is given.
            if (musicFile != null) {
                builder.addFormDataPart("musicFile", musicFile.getName() + ".mp3", RequestBody.create(STREAM, musicFile));
            }

            return builder.build();
        }

        /**
         * Body that streams file in reads of up to 2048 bytes and calls listener after each one.
         * contentLength reads file.length() on every call, so it reflects the file's size at that
         * moment.
         */
        private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
            return new RequestBody() {
                @Override public MediaType contentType() {
                    return contentType;
                }

                @Override public long contentLength() {
                    return file.length();
                }

                @Override public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(file);
                        Buffer buf = new Buffer();
                        long remaining = contentLength();
                        // Each read fills buf with up to 2048 bytes, and sink.write moves exactly
                        // readCount of them, so buf is empty again before the next pass. An empty
                        // file returns -1 at once and never reports progress.
                        for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                            sink.write(buf, readCount);
                            remaining -= readCount;
                            // done becomes true only on the read that brings remaining to exactly
                            // 0.
                            listener.onProgress(contentLength(), remaining, remaining == 0);
                        }
                    } catch (Exception e) {
                        LannetroLog.logException(e);
                    } finally {
                        // source is still null if opening the file threw; Util.closeQuietly skips
                        // a null argument.
                        Util.closeQuietly(source);
                    }
                }
            };
        }
    }

    /**
     * Uploads one slice of at most SEGMENT_LEN bytes with range headers for the session. The
     * constructor's arithmetic lines up when offset is 0 for the first slice and the previous
     * slice's end index afterwards. Example for a 1,200,000 byte file: offset 0 gives bytes
     * 0-524287; offset 524287 gives 524288-1048575; offset 1048575 gives 1048576-1199999 with
     * length 151,424.
     */
    static class UploadSegmentRequest extends RequestHandle {
        private File mFile;
        private long mOffset;
        private long mContentLength;

        public UploadSegmentRequest(RequestHandle.PostBuilder builder, String sessionId, File file, String fileName,
                                    long offset) {
            super(builder);
            long totalSize = file.length();
            long endPos = offset + SEGMENT_LEN;
            endPos = Math.min(endPos, totalSize);
            // A non-zero offset is the last byte already sent, so this slice begins one byte
            // later.
            long start = offset == 0 ? 0 : (offset + 1);
            // For the first slice endPos is an exclusive bound and needs the minus one. Later
            // slices use offset + SEGMENT_LEN, which is already inclusive once start is offset +
            // 1.
            long end = endPos - (offset == 0 ? 1 : 0);
            // When the slice reaches end of file, endPos equals totalSize, and the last valid
            // index is one less.
            if (end == totalSize) end--;
            // Example: start 1,048,576 of 1,200,000 gives min(524,288, 151,424) = 151,424 bytes,
            // the exact tail of the file.
            mContentLength = Math.min(SEGMENT_LEN, totalSize - start);
            String contentRange = "bytes " + start + "-" + end + "/" + totalSize;
            builder.addHeader("Session-ID", sessionId);
            builder.addHeader("Content-Type", "application/octet-stream");
            builder.addHeader("X-Content-Range", contentRange);
            builder.addHeader("X-Transset-Content-End", String.valueOf(end));
            builder.addHeader("Content-Length", String.valueOf(mContentLength));
            builder.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            mFile = file;
            // mOffset holds the first byte to send, not the raw offset argument.
            mOffset = start;
        }

        @Override
        public RequestBody getRequestBody() {
            return createRequestBody(mFile, mOffset, mContentLength);
        }

        /**
         * Skips to startPos and then copies exactly size bytes, or fewer if the file ends first,
         * so the body never runs past its declared length.
         */
        private RequestBody createRequestBody(final File file, final long startPos, final long size) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return STREAM;
                }

                @Override
                public long contentLength() {
                    return size;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        InputStream inputStream = new FileInputStream(file);
                        inputStream.skip(startPos);
                        source = Okio.source(inputStream);
                        Buffer buf = new Buffer();
                        long remaining = contentLength(), readLen;
                        do {
                            // Capping each read by remaining stops the last read at the slice
                            // boundary. Example: 151,424 bytes is 73 full reads of 2048 plus a
                            // final read of 1,920.
                            readLen = source.read(buf, Math.min(remaining, 2048));
                            if (readLen == -1) break;
                            sink.write(buf, readLen);
                            remaining -= readLen;
                        } while (remaining != 0);
                        // Flushing pushes the whole slice to the connection before writeTo
                        // returns.
                        sink.flush();
                    } catch (Exception e) {
                        LannetroLog.logException(e);
                    } finally {
                        // Closing the Okio source also closes the FileInputStream it wraps.
                        Util.closeQuietly(source);
                    }
                }
            };
        }
    }

    /**
     * Sends one slice at HIGH priority on the upload client, with results on a worker thread. The
     * caller's UploadCallback is used as is, so no body parsing, envelope check or connect-failure
     * retry from DefaultOkHttpResponseListener happens. The log line is written after the request
     * has started.
     */
    public RequestHandle uploadFileSegment(String url, String sessionId, File file, String fileName, long offset,
                                          UploadCallback listener) {
        OkHttpClient okHttpClient = mUploadClient;
        RequestHandle.PostBuilder builder = AsyncHttp.post(url)
                .setObserveOnWorkThread(true)
                .setPriority(RequestPriority.HIGH)
                .setClient(okHttpClient);

        RequestHandle obj =
                new UploadSegmentRequest(builder, sessionId, file, fileName, offset);
        obj.getAsOkHttpResponse(listener);
        debug(url, "upload file " + file + " sessionId=" + sessionId + " offset=" + offset);
        return obj;
    }

    public RequestHandle uploadLog(String url, File file, String detectionResult,final HttpCallback listener) {
        // With a null or empty detection result, the overload that sends only the file is used, so
        // the form has no network_detection_result field.
        if (TextUtils.isEmpty(detectionResult)) {
            return uploadLog(url, file, listener, PRIORITY);
        }
        return uploadLog(url, file, detectionResult, listener, PRIORITY);
    }

    public RequestHandle uploadLog(String url, File file, String detectionResult,final HttpCallback listener, RequestPriority priority) {
        debug(url, file.getAbsolutePath());

        // Log file goes as part "file" together with the detection-result field, on the upload
        // client.
        RequestHandle obj = AsyncHttp.upload(url).addFile("file", file)
                .addParam("network_detection_result", detectionResult)
                .setPriority(priority)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .setClient(mUploadClient)
                .build();
        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    public RequestHandle uploadLog(String url, File file, final HttpCallback listener, RequestPriority priority) {
        debug(url, file.getAbsolutePath());

        // Sends just the log file as part "file" on the upload client.
        RequestHandle obj = AsyncHttp.upload(url).addFile("file", file)
                .setPriority(priority)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .setClient(mUploadClient)
                .build();
        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    @Deprecated
    public RequestHandle post(String url, Map<String, Object> params, final HttpCallback listener) {
        return post(url, params, listener, PRIORITY);
    }

    @Deprecated
    public RequestHandle post(String url, Map<String, Object> params, final HttpCallback listener, RequestPriority priority) {
        debug(url, "post");

        // The raw Map cast lets Object-valued params reach addParams; the request uses AsyncHttp's
        // default client.
        RequestHandle obj = AsyncHttp.post(url).addParams((Map)params).setPriority(priority)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread())
                .build();
        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    public RequestHandle get(String url, int requestType, final HttpCallback listener) {
        // requestType only decides retry: when CodeChecker.isValidCode accepts it, the request
        // uses the retry client, and otherwise AsyncHttp's default.
        return get(url, listener, PRIORITY, false, CodeChecker.isValidCode(requestType), null, false);
    }

    public Observable<String> get(final String url, final int requestType) {
        // Same Rx pattern as the postJson wrapper: one GET per subscription, the body then
        // completion, or an RxRequestErr.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                HttpUtils.getInstance().get(url, requestType, new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new RxRequestErr(code, desc));
                    }
                });
            }
        });
    }

    public RequestHandle getForCache(String url, final HttpCallback listener, boolean cache) {
        // cache true routes through mCacheClient with a two-hour max age; false leaves AsyncHttp's
        // default client.
        return get(url, listener, PRIORITY, cache, false, null, false);
    }

    /**
     * Client choice takes the first flag that is set: cache, then retry, then fast; with none set
     * AsyncHttp's default applies. Example: cache and retry both true uses only the cache client.
     */
    public RequestHandle get(String url, final HttpCallback listener, RequestPriority priority, boolean cache,
                            boolean retry, Map<String, String> headerMap, boolean isFastRequest) {
        debug(url, " get");

        RequestHandle.GetBuilder getBuilder = AsyncHttp.get(url)
                .setPriority(priority)
                .setObserveOnWorkThread(listener != null && listener.isObserveOnWorkThread());

        if(cache) {
            getBuilder.setCacheMaxAge(2, TimeUnit.HOURS);
            getBuilder.setClient(mCacheClient);
        } else if (retry) {
            getBuilder.setClient(getRetryClient(MAX_RETRY_TIMES));
        } else if (isFastRequest) {
            getBuilder.setClient(mFastClient);
        }

        // Entries of headerMap are added to the URL through addQueryParams, not sent as request
        // headers.
        if (headerMap != null) getBuilder.addQueryParams(headerMap);

        RequestHandle obj = getBuilder.build();

        obj.getAsOkHttpResponse(new DefaultOkHttpResponseListener(listener, obj));
        return obj;
    }

    /**
     * 同步执行请求，结果直接回调给 listener
     */
    public void getPopular(final String url, final HttpCallback listener, RequestPriority priority, boolean cache,
                            boolean retry, Map<String, String> headerMap, boolean isFastRequest,final Object obj) {
        // The work runs on the network executor, so the method returns at once and the listener is
        // called on that executor's thread. Unlike get, headerMap entries become real request
        // headers, and obj is attached as the request tag. priority, cache and isFastRequest take
        // no part.
        ExecutorManager.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder().get().url(url);
                if(headerMap != null) {
                    for(Map.Entry<String, String> entry : headerMap.entrySet()) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Request request = builder.tag(obj).build();
                try {
                    OkHttpClient clientHttp = null;
                    // retry swaps in getRetryClient(MAX_RETRY_TIMES); the null fallback keeps a
                    // usable client whatever that method returns.
                    if (retry) {
                        clientHttp = getRetryClient(MAX_RETRY_TIMES);
                        if(clientHttp == null) {
                            clientHttp = client;
                        }
                    } else {
                        clientHttp = client;
                    }
                    // A blocking call is acceptable here because it runs on the executor thread,
                    // not the caller's.
                    Response response = clientHttp.newCall(request).execute();
                    if (listener == null) return;
                    if (response != null && response.isSuccessful()) {
                        // A success hook that returns true takes over the response, and no body is
                        // read or delivered.
                        if (!listener.onHookSuccess(response)) {
                            ResponseBody responseBody = response.body();
                            String resString = null;
                            if (responseBody != null) {
                                resString = responseBody.string();
                            } else {
                                // A missing body is delivered as a synthetic JSON envelope with
                                // code -99, so parsers still get a well-formed string.
                                resString = "{\"code\":" + -99 + ",\"msg\":\"" + "Network unavailable" + "\"}";
                            }
                            listener.onSuccess(resString);
                        }
                    } else {
                        // For an unsuccessful HTTP status the listener gets the status code and
                        // reason phrase, unless the error hook claims the response.
                        if (!listener.onHookError(response)) {
                            listener.onError(response == null ? -99 : response.code()
                                    , response == null ? VshowApplication.getInstance().getNetworkUnavailableMessage() : response.message());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener == null) return;
                    if (!listener.onHookError(null)) {
                        listener.onError(-99, VshowApplication.getInstance().getNetworkUnavailableMessage());
                    }
                }

            }

        });
    }

    /**
     * Returns the shared app executor from ExecutorManager.
     */
    private Executor getExecutor() {
        return ExecutorManager.getInstance().getAppExecutor();
    }


    /**
     * Adapts AsyncHttp's UploadCallback events to an HttpCallback. onSuccess reads mBody and
     * mBaseResp, which only onParseResponse sets, so a successful onResponse delivers a parsed
     * result only if onParseResponse ran before it. Each instance keeps its own mRetrySet, so the
     * single connect retry is counted per request, not across the app.
     */
    public class DefaultOkHttpResponseListener implements UploadCallback {
        private HttpCallback callback;
        private String mBody;
        private BaseResponse mBaseResp;

        private RequestHandle mANRequest;
        private long mStartTime;
        private Set<String> mRetrySet = new CopyOnWriteArraySet<>();

        /**
         * Without a handle, connect failures cannot be retried because the retry branch needs
         * mANRequest.
         */
        public DefaultOkHttpResponseListener(HttpCallback listener) {
            this.callback = listener;
            mStartTime = System.currentTimeMillis();
            // Starts bandwidth sampling for this request; it is stopped in onResponse and on the
            // final error path.
            com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance().startSampling();
        }

        public DefaultOkHttpResponseListener(HttpCallback listener, RequestHandle obj) {
            this.callback = listener;
            mANRequest = obj;
            mStartTime = System.currentTimeMillis();
            com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance().startSampling();
        }

        /**
         * A success hook that returns true skips body reading and parsing for this response.
         */
        @Override
        public void onParseResponse(Response response) {
            if (callback != null && callback.onHookSuccess(response))
                return;

            // The body can be read only once, so the string is kept in mBody for onSuccess.
            // checkResponse returns "" after reporting any failure.
            mBody = checkResponse(response);
            if (callback != null) {
                callback.onParseResponse(mBody);
            }

            // Generic envelope parse, used only to check the server's success code in onSuccess;
            // the callback's typed parse was done just above.
            mBaseResp = JsonUtils.fromJson(mBody, (Type) BaseResponse.class);
            if (mANRequest != null) {
                // Clearing the URL after a response lets a later failure of the same handle retry
                // again.
                mRetrySet.remove(mANRequest.getUrl());
            }
        }

        /**
         * The elapsed time is recorded only when it is positive and at most 60,000 ms. Example:
         * start 1000 and now 1800 records 800 ms, while now 62000 records nothing. The HTTP status
         * then chooses between success and error.
         */
        @Override
        public void onResponse(Response response) {
            if (mStartTime != 0) {
                long now = System.currentTimeMillis();
                if (now > mStartTime && now <= mStartTime + 60000L) {
                    UserPreferences.getInstance().recordNetResponseTime(now - mStartTime);
                }
            }
            com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance().stopSampling();
            if (response.isSuccessful()) {
                onSuccess();
            } else {
                onError(response.message(), response);
            }
            if (mANRequest != null) {
                mRetrySet.remove(mANRequest.getUrl());
            }
        }

        /**
         * A connect failure gets one retry on the same handle when the message contains the
         * connect-failure text, a handle exists and CommonUtils.handleNetworkFlag returns true.
         * For a domain resolved from the IP pool, the failure is first reported and the domain
         * marked failed in IpManager. Any other error falls through to the cancel check and the
         * code mapping.
         */
        @Override
        public void onError(RequestError requestError) {
            String eResponse = requestError.getMessage();
            if (null != eResponse && eResponse.contains("Failed to connect to")
                    && mANRequest != null&&CommonUtils.handleNetworkFlag(VshowApplication.isNetworkReachable())) {
                String host = getHost(mANRequest.getUrl());
                if (IpManager.Companion.getInstance().getDomainDnsType(host) == IpManager.DnsType.POOL) {
                    logWhenPoolConnectFail(host);
                    IpManager.Companion.getInstance().markDomainFailed(host);
                }
                // 同一 url 只重试一次
                if (!mRetrySet.contains(mANRequest.getUrl())) {
                    // The same listener is passed again, so this retry's outcome comes back
                    // through these methods. The URL is recorded so a second connect failure goes
                    // on to the error path.
                    mANRequest.getAsOkHttpResponse(this);
                    mRetrySet.add(mANRequest.getUrl());
                    return;
                }
            }

            com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance().stopSampling();
            Response response = null;
            if (requestError == null) {
                onError("unknown network request error", null);
                return;
            } else {
                response = requestError.getResponse();
            }

            // Cancelled requests are dropped quietly by default, since mIsIgnoreCancelError starts
            // true or there is no callback. A callback that opted in gets the error after the
            // request error's code is set to -111 and its body cleared.
            if ("requestCancelledError".equals(requestError.getErrorDetail())) {
                if (callback == null || callback.isIgnoreCancelError()) {
                    LannetroLog.logWarn(TAG, "ignore cancel request error");
                    return;
                }
                String errMsg = "cancel request: ";
                if (response != null && response.request() != null) {
                    errMsg += response.request().toString();
                }
                LannetroLog.logErrorWithPrefix(TAG, errMsg);
                requestError.setErrorCode(-111);
                requestError.setErrorBody("");
            }

            onError(requestError.getMessage(), response);
        }

        /**
         * HTTP success is not enough: an envelope whose isSuccessful is false becomes onError with
         * the server's code and message. A null envelope, from a failed or skipped parse, counts
         * as success and passes mBody on as is.
         */
        private void onSuccess() {
            if (callback == null) {
                return;
            }

            if (mBaseResp != null && !mBaseResp.isSuccessful()) {
                callback.onError(mBaseResp.getCode(), mBaseResp.getMsg());
                Log.e(TAG, mBaseResp.getCode() + mBaseResp.getMsg());
            } else {
                callback.onSuccess(mBody);
                Log.i(TAG, mBody);
            }
        }

        /**
         * Returns the whole body as a string. A null response or body, an IO failure or a null
         * string each report through onError and return "", so parsing goes on with an empty body.
         */
        private String checkResponse(Response response) {
            if (null == response || null == response.body()) {
                onError("empty response", response);
                return "";
            }

            String rspBody;
            try {
                rspBody = response.body().string();
            } catch (IOException e) {
                onError("io error when get response data", response);
                return "";
            }
            if(null == rspBody){
                onError("response body empty", response);
                return "";
            }
            return rspBody;
        }

        /**
         * Maps a failure to a code. Messages that begin with the connect, resolve or no-route
         * texts give -99 with the original message and clear the network flag. Messages that begin
         * with "com." give -99 with the app's network-unavailable text. Other messages give -101
         * without a response or -99 with one, and an empty or null message gives -99 with "". The
         * log line is written before the callback check, and an error hook returning true ends
         * handling.
         */
        private void onError(String message, Response response) {
            HttpUtils.getInstance().debug(response, message);
            if (callback == null) {
                return;
            }

            if (callback.onHookError(response))
                return; //hooked, do no more

            if (!TextUtils.isEmpty(message)) {
                if (message.startsWith("Failed to connect to")
                        || message.startsWith("Unable to resolve host")
                        || message.startsWith("No route to host")) {//未联网
                    callback.onError(-99, message);
                    CommonUtils.handleNetworkFlag(false);
                } else if (message.startsWith("com.")) {
                    callback.onError(-99, VshowApplication.getInstance().getNetworkUnavailableMessage());
                    CommonUtils.handleNetworkFlag(false);
                } else {
                    if (response == null) {
                        callback.onError(-101, message);
                    } else {
                        callback.onError(-99, message);
                    }
                }
            } else {
                callback.onError(-99, "");
            }
        }
    }

    /**
     * Logs against the request's toString, or "unknown" when the response or its request is
     * absent.
     */
    public void debug(Response response, String message) {
        String urlString = "unknown";
        if (null != response && null != response.request()) {
            urlString = response.request().toString();
        }

        debug(urlString, message);
    }

    /**
     * A null argument always writes a Logcat line, whatever the switch. Otherwise nothing is
     * logged unless the release log switch is on, and then the line goes to both the debug log and
     * the HTTP log.
     */
    public void debug(String url, String message) {
        if (message == null || url == null) {
            Log.d(TAG, "params is null");
            return;
        }

        if (!logSwitchForRelease) {
            return;
        }

        String logLine = url + " " + message;

        LannetroLog.logDebugWithPrefix(TAG, logLine);
        LannetroLog.logHttp(logLine);
    }

    /**
     * Null-safe pass-through, so uploads without a callback skip progress reports.
     */
    private void onProgress(HttpCallback listener, int progress) {
        if (null != listener) {
            listener.onProgress(progress);
        }
    }

    /**
     * Result holder with two delivery modes. An AfHttpResultListener, when set, takes precedence
     * and receives the raw body with the request type and request data. Otherwise a DataCallback2
     * receives the value from parseResponse and an ErrorCallback receives errors and may hook
     * responses. With neither set, onSuccess and onError do nothing unless a subclass overrides
     * them.
     */
    public static class HttpCallback<T> {
        private com.network.callback.AfHttpResultListener mListener = null;

        private int mRequestType;
        private DataCallback2<T> mResponseCallback = null;
        private ErrorCallback mErrorCallback = null;
        private Object mRequestData = null;
        private T mResponseData = null;
        /**
         * Cancelled-request errors are not delivered unless this is turned off.
         */
        private boolean mIsIgnoreCancelError = true;

        public void setIgnoreCancelError(boolean ignore) {
            mIsIgnoreCancelError = ignore;
        }

        boolean isIgnoreCancelError() {
            return mIsIgnoreCancelError;
        }

        /**
         * Sets only the thread preference; both listeners stay null, so subclasses must override
         * the delivery methods.
         */
        protected HttpCallback(boolean isObserveOnWorkThread) {
            mObserveOnWorkThread = isObserveOnWorkThread;
        }

        /**
         * Subclasses override this to turn the raw body into T; the default logs a warning and
         * yields null.
         */
        protected T parseResponse(String body) {
            LannetroLog.logWarn(TAG, "must implement parseResponse");
            return null;
        }

        /**
         * Called before onSuccess with the raw body; the parsed value is kept for onSuccess to
         * deliver.
         */
        protected void onParseResponse(String body) {
            mResponseData = parseResponse(body);
        }

        /**
         * Listener mode gets error code 0, an empty message and the raw string. Callback mode
         * needs a non-null parsed value, and a null one turns into onError -100 with the body
         * appended. Exceptions from either path are caught and logged with the body, not rethrown.
         */
        public void onSuccess(String data) {
            try {
                if (mListener != null) {
                    mListener.AfOnResult(mRequestType, 0, "", data, mRequestData);
                } else if (mResponseCallback != null) {
                    if (mResponseData != null) {
                        mResponseCallback.onDone(mResponseData);
                    } else {
                        onError(-100, "Failed to parse response " + data);
                    }
                }
            } catch (Exception e) {
                LannetroLog.logInfoWithTag(TAG, "response " + data);
                LannetroLog.logException(e);
            }
        }

        /**
         * Only an ErrorCallback can claim a failed response; true stops the normal error handling
         * in the caller.
         */
        public boolean onHookError(Response response) {
            return mErrorCallback != null && mErrorCallback.hookError(response);
        }

        /**
         * Same hook for successful responses; true means the ErrorCallback has handled it.
         */
        public boolean onHookSuccess(Response response) {
            return mErrorCallback != null && mErrorCallback.hookSuccess(response);
        }

        /**
         * Uses the same precedence as onSuccess: the AfHttpResultListener gets the code with a
         * null body, and failing that the ErrorCallback. With neither set the error is dropped.
         */
        public void onError(int errCode, String desc) {
            if (mListener != null) {
                mListener.AfOnResult(mRequestType, errCode, desc, null, mRequestData);
            } else if (mErrorCallback != null) {
                mErrorCallback.onError(errCode, desc);
            }
        }

        public HttpCallback() {
        }

        public HttpCallback(com.network.callback.AfHttpResultListener listener, int requestType) {
            this(listener, requestType, null);
        }

        public HttpCallback(com.network.callback.AfHttpResultListener listener, int requestType,
                            Object requestData) {
            mListener = listener;
            mRequestType = requestType;
            mRequestData = requestData;
        }

        public HttpCallback(DataCallback2<T> responseCallback,
                            ErrorCallback errorCallback) {
            mResponseCallback = responseCallback;
            mErrorCallback = errorCallback;
        }

        /**
         * No-op by default; overriding it receives the 0 to 95 video progress from upload.
         */
        public void onProgress(int progress) {

        }

        /**
         * Read by every request builder to decide whether results are observed on a worker thread.
         */
        private boolean mObserveOnWorkThread = false;

        boolean isObserveOnWorkThread() {
            return mObserveOnWorkThread;
        }
    }

    /**
     * Parses the body with SimpleResponse.fromJson using the given Type and returns its data field
     * through an unchecked cast to T. A null parse result leads onSuccess to report -100.
     */
    public static class DataCallback<T> extends HttpCallback<T> {
        private Type mType;

        public DataCallback(Type type, DataCallback2<T> responseCallback,
                            ErrorCallback errorCallback, boolean ignoreCancelError) {
            super(responseCallback, errorCallback);
            setIgnoreCancelError(ignoreCancelError);
            mType = type;
        }

        /**
         * Cancel errors stay ignored with this constructor.
         */
        public DataCallback(Type type, DataCallback2<T> responseCallback,
                            ErrorCallback errorCallback) {
            this(type, responseCallback, errorCallback, true);
        }

        @Override
        public T parseResponse(String body) {
            SimpleResponse response = SimpleResponse.fromJson(body, mType);
            if (response != null) {
                return (T) response.getData();
            } else {
                return null;
            }
        }
    }

    /**
     * List form of DataCallback: ListDataResponse.fromJson with the element Type supplies the
     * list, and a null parse means -100. No constructor here changes the cancel setting, so cancel
     * errors stay ignored.
     */
    public static class ListDataCallback<T> extends HttpCallback<List<T>> {
        private Type mType;

        public ListDataCallback(Type type,
                                DataCallback2<List<T>> responseCallback,
                                ErrorCallback errorCallback) {
            super(responseCallback, errorCallback);
            mType = type;
        }

        @Override
        public List<T> parseResponse(String body) {
            ListDataResponse response = ListDataResponse.fromJson(body, mType);
            if (response != null) {
                return response.getData();
            } else {
                return null;
            }
        }
    }

    /**
     * Delivers the whole envelope parsed with BaseResponse.fromJson instead of only its data.
     */
    public static class BaseResponseCallback extends HttpCallback<BaseResponse> {

        public BaseResponseCallback(DataCallback2<BaseResponse> responseCallback,
                                    ErrorCallback errorCallback) {
            super(responseCallback, errorCallback);
        }

        public BaseResponseCallback(DataCallback2<BaseResponse> responseCallback,
                                    ErrorCallback errorCallback, boolean ignoreCancelError) {
            super(responseCallback, errorCallback);
            setIgnoreCancelError(ignoreCancelError);
        }

        @Override
        public BaseResponse parseResponse(String body) {
            return BaseResponse.fromJson(body);
        }
    }

    /**
     * Passes the raw body through unparsed. checkResponse supplies "" instead of null, so even an
     * empty body reaches onDone and not the -100 error.
     */
    public static class StringCallback extends HttpCallback<String> {

        public StringCallback(DataCallback2<String> responseCallback,
                              ErrorCallback errorCallback) {
            super(responseCallback, errorCallback);
        }

        public StringCallback(DataCallback2<String> responseCallback,
                              ErrorCallback errorCallback, boolean ignoreCancelError) {
            super(responseCallback, errorCallback);
            setIgnoreCancelError(ignoreCancelError);
        }

        @Override
        public String parseResponse(String body) {
            return body;
        }
    }

    private String getHost(String url) {
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                Pattern pat = Pattern.compile("(?<=//|)(([a-zA-Z0-9_-])+\\.)+\\w+");//match a url without http /https
                Matcher m = pat.matcher(url);
                if (m.find()) {
                    host = m.group();
                }
            } catch (Exception e) {
            }
        }
        return host;
    }

    /**
     * Returns null for an empty url. A configured free host for type wins over the URL's own host.
     * After that Uri.getHost is tried, and the regex only when that yields nothing.
     */
    public String getRightHost(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String host = getFreeHost(type);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }

        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(host)) {
            host = getHost(url); // Uri.parse 取不到 host 时用正则提取
        }

        return host;
    }

    /**
     * Type codes: 0 api, 1 upload, 2 upgrade, 3 pic, 4 video. Every miss, whether no free-host
     * config, an empty field or any other type, returns "" and never null, so callers can test
     * with isEmpty.
     */
    public String getFreeHost(int type) {
        if (VshowApplication.freeHostName == null) {
            return "";
        }

        switch (type) {
            case 0:
                return TextUtils.isEmpty(VshowApplication.freeHostName.apiServer) ? "" : VshowApplication.freeHostName.apiServer;
            case 1:
                return TextUtils.isEmpty(VshowApplication.freeHostName.uploadServer) ? "" : VshowApplication.freeHostName.uploadServer;
            case 2:
                return TextUtils.isEmpty(VshowApplication.freeHostName.upgradeServer) ? "" : VshowApplication.freeHostName.upgradeServer;
            case 3:
                return TextUtils.isEmpty(VshowApplication.freeHostName.picServer) ? "" : VshowApplication.freeHostName.picServer;
            case 4:
                return TextUtils.isEmpty(VshowApplication.freeHostName.videoServer) ? "" : VshowApplication.freeHostName.videoServer;
            default:
                return "";
        }
    }

    public OkHttpClient getFastOkHttpClient(){
        // Null before init, like the other client getters.
        return mFastClient;
    }

    public OkHttpClient getUploadOkHttpClient() {
        return mUploadClient;
    }

    public OkHttpClient getCacheOkHttpClient(){
        return mCacheClient;
    }

    // 上报域名解析池连接失败事件
    private void logWhenPoolConnectFail(String host) {
        // Sends a one-minute event with id 200013, item type "PoolDnsError" and the failing host
        // in extra_1, through onEventStubFlag with the flag set to false.
        Event1Min event1Min = EventReporter.getInstance().createEvent(200013);
        event1Min.item_type = "PoolDnsError";
        event1Min.extra_1 = host;
        EventReporter.getInstance().onEventStubFlag(event1Min, false);
    }
}
