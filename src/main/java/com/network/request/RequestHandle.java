/*
 * Carries one OkHttp call from builder to delivery. A typed Builder collects the URL, headers,
 * query and body parameters, files, cache and client settings. The constructor takes those maps by
 * reference and adds a global sequence number for ordering. buildOkHttpRequest assembles the
 * OkHttp Request when execute runs, so the URL and body are produced at send time rather than at
 * build time. The delivered flag is checked inside every delivery runnable, so once one outcome
 * has reached the listener, later cancel or error deliveries from the same queueing are dropped.
 */
package com.network.request;

import android.os.Handler;
import android.os.Looper;

import com.a.d.RequestError;
import com.a.i.AsyncHttp;
import com.network.upload.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request built by AsyncHttp. getAsOkHttpResponse queues it on AsyncHttp's executor in
 * priority order; the listener gets onParseResponse on the worker thread, then onResponse or
 * onError on the main thread (or on the worker when observeOnWorkThread is set). Subclasses may
 * supply their own body through getRequestBody / getMultiPartRequestBody.
 */
public class RequestHandle implements Comparable<RequestHandle> {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_MULTIPART = 2;

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily the first time a result has to be posted to the main looper.
     */
    private static volatile Handler sMainHandler;

    private final int method;
    private final String url;
    private final RequestPriority priority;
    private final Map<String, String> headers;
    private final Map<String, String> queryParams;
    private final Map<String, String> bodyParams;
    private final Map<String, File> files;
    private final String jsonBody;
    private final String mediaType;
    private final boolean observeOnWorkThread;
    private final CacheControl cacheControl;
    private final OkHttpClient client;
    /**
     * Tie-breaker for equal priorities, taken from the class-wide counter so earlier-built handles
     * sort first.
     */
    private final long sequence;

    /**
     * Written on the worker in execute and read by cancel on another thread; null until the call
     * has been created.
     */
    private volatile Call call;
    private volatile boolean canceled;
    /**
     * Reset by getAsOkHttpResponse and set by the first delivery runnable that runs.
     */
    private volatile boolean delivered;
    private UploadCallback listener;

    /**
     * Only changed under the RequestHandle.class lock in the constructor.
     */
    private static long sSequence;

    public RequestHandle(GetBuilder builder) {
        this(METHOD_GET, builder);
    }

    public RequestHandle(PostBuilder builder) {
        this(METHOD_POST, builder);
    }

    public RequestHandle(MultipartBuilder builder) {
        this(METHOD_MULTIPART, builder);
    }

    private RequestHandle(int method, Builder<?> builder) {
        this.method = method;
        this.url = builder.url;
        this.priority = builder.priority;
        // the builder's maps are kept by reference, so headers a subclass adds after super() count
        this.headers = builder.headers;
        this.queryParams = builder.queryParams;
        this.bodyParams = builder.bodyParams;
        this.files = builder.files;
        this.jsonBody = builder.jsonBody;
        this.mediaType = builder.mediaType;
        this.observeOnWorkThread = builder.observeOnWorkThread;
        this.cacheControl = builder.cacheControl;
        this.client = builder.client;
        synchronized (RequestHandle.class) {
            this.sequence = sSequence++;
        }
    }

    public String getUrl() {
        // With no query parameters the URL is returned exactly as given.
        if (queryParams.isEmpty()) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        // An unparseable URL is returned unchanged, without the query parameters.
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return urlBuilder.build().toString();
    }

    public RequestPriority getPriority() {
        return priority;
    }

    public int getMethod() {
        return method;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel(boolean forceCancel) {
        // Set before anything else, so an execute that has not yet created its call reports
        // cancellation instead of sending.
        canceled = true;
        Call current = call;
        if (current != null) {
            // Cancelling a running call makes call.execute throw IOException. execute then labels
            // it REQUEST_CANCELLED_ERROR because canceled is already true.
            current.cancel();
        }
        // forceCancel delivers the cancellation error at once rather than waiting for the worker.
        // The delivered check inside the runnable keeps the worker's own later error from reaching
        // the listener a second time.
        if (forceCancel && !delivered && listener != null) {
            RequestError error = new RequestError("request cancelled");
            error.setErrorDetail(RequestError.REQUEST_CANCELLED_ERROR);
            deliverError(listener, error);
        }
    }

    /** Body of a POST: the JSON body when set, else the form parameters. */
    public RequestBody getRequestBody() {
        if (jsonBody != null) {
            // A JSON body takes precedence over form parameters. A mediaType string that
            // MediaType.parse cannot read gives null, and the body then has no content type.
            MediaType type = mediaType != null ? MediaType.parse(mediaType) : JSON_MEDIA_TYPE;
            return RequestBody.create(type, jsonBody);
        }
        // With no JSON body and no parameters this still returns an empty form body, since OkHttp
        // needs a body for POST.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return form.build();
    }

    /** Body of a multipart upload: the parameters, then the files. */
    public RequestBody getMultiPartRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // The content type is guessed from the file-name extension, e.g. photo.png gives
            // image/png; unknown extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            // The file is only referenced here and is read when OkHttp writes the body, so it has
            // to exist when the call runs.
            builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
        }
        return builder.build();
    }

    Request buildOkHttpRequest() {
        Request.Builder builder = new Request.Builder().url(getUrl());
        // header() replaces any earlier value of the same name; the map already holds one value
        // per name.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        switch (method) {
            case METHOD_POST:
                builder.post(getRequestBody());
                break;
            case METHOD_MULTIPART:
                // Wrapped so that code reading the request can get the multipart body back through
                // RequestBodyWrapper.getRequestBody.
                builder.post(new RequestBodyWrapper(getMultiPartRequestBody()));
                break;
            default:
                builder.get();
                break;
        }
        // The tag lets code that holds only the OkHttp Request or Call find this handle again.
        return builder.tag(this).build();
    }

    /** Queues the request; a request can be queued again after it finished (retry). */
    public void getAsOkHttpResponse(UploadCallback listener) {
        this.listener = listener;
        // Reset so a handle that already reported a result can be queued again and report once
        // more.
        this.delivered = false;
        AsyncHttp.enqueue(this);
    }

    /** Runs on AsyncHttp's worker thread. */
    public void execute() {
        // The listener is read once, so every outcome of this run goes to the same listener even
        // if it is replaced meanwhile.
        final UploadCallback target = listener;
        if (canceled) {
            RequestError error = new RequestError("request cancelled");
            error.setErrorDetail(RequestError.REQUEST_CANCELLED_ERROR);
            deliverError(target, error);
            return;
        }
        // A client set on the builder overrides AsyncHttp's shared one.
        OkHttpClient okHttpClient = client != null ? client : AsyncHttp.getClient();
        Response response;
        try {
            // call is stored before execute so cancel on another thread can abort it mid-flight.
            // Building the request can also throw, e.g. IllegalArgumentException for a bad URL,
            // which the RuntimeException branch reports as a connection error.
            call = okHttpClient.newCall(buildOkHttpRequest());
            response = call.execute();
        } catch (IOException | RuntimeException e) {
            RequestError error = new RequestError(e);
            error.setErrorDetail(canceled ? RequestError.REQUEST_CANCELLED_ERROR : RequestError.CONNECTION_ERROR);
            deliverError(target, error);
            return;
        }
        // With no listener the response is closed to release the connection, since nobody will
        // read it.
        if (target == null) {
            response.close();
            return;
        }
        try {
            // Runs on the worker before the thread hop, so reading the body here stays off the
            // main thread.
            target.onParseResponse(response);
        } catch (RuntimeException e) {
            RequestError error = new RequestError(e);
            // A RuntimeException while parsing is reported as a server-response error, and
            // onResponse is not called.
            error.setErrorDetail(RequestError.RESPONSE_FROM_SERVER_ERROR);
            deliverError(target, error);
            return;
        }
        final Response result = response;
        // delivered is checked again in the runnable because cancel(true) may already have
        // delivered an error.
        deliver(() -> {
            if (!delivered) {
                delivered = true;
                target.onResponse(result);
            }
        });
    }

    private void deliverError(final UploadCallback target, final RequestError error) {
        if (target == null) {
            return;
        }
        deliver(() -> {
            if (!delivered) {
                delivered = true;
                target.onError(error);
            }
        });
    }

    private void deliver(Runnable runnable) {
        // With observeOnWorkThread the callback runs synchronously on the thread that called
        // deliver: the worker from execute, or the caller's thread from cancel.
        if (observeOnWorkThread) {
            runnable.run();
        } else {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            sMainHandler.post(runnable);
        }
    }

    @Override
    public int compareTo(RequestHandle other) {
        // A higher ordinal sorts first; e.g. other HIGH (2) against this LOW (0) gives 2, so HIGH
        // comes before LOW. Equal priority falls back to creation order.
        int byPriority = other.priority.ordinal() - priority.ordinal();
        return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        final String url;
        /**
         * Stays MEDIUM when setPriority is never called or is given null.
         */
        RequestPriority priority = RequestPriority.MEDIUM;
        /**
         * A HashMap, so headers reach the request in hash order, unlike the insertion-ordered maps
         * below.
         */
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> queryParams = new LinkedHashMap<>();
        final Map<String, String> bodyParams = new LinkedHashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();
        String jsonBody;
        String mediaType;
        boolean observeOnWorkThread;
        CacheControl cacheControl;
        OkHttpClient client;

        Builder(String url) {
            this.url = url;
        }

        public B setPriority(RequestPriority priority) {
            if (priority != null) {
                this.priority = priority;
            }
            // The unchecked cast holds because each concrete builder passes itself as B.
            return (B) this;
        }

        public B addHeader(String key, String value) {
            headers.put(key, value);
            return (B) this;
        }

        public B addHeaders(Map<String, String> headerMap) {
            if (headerMap != null) {
                headers.putAll(headerMap);
            }
            return (B) this;
        }

        public B addQueryParameter(String key, String value) {
            queryParams.put(key, value);
            return (B) this;
        }

        public B addQueryParams(Map<String, String> params) {
            if (params != null) {
                queryParams.putAll(params);
            }
            return (B) this;
        }

        public B setObserveOnWorkThread(boolean observeOnWorkThread) {
            this.observeOnWorkThread = observeOnWorkThread;
            return (B) this;
        }

        public B setClient(OkHttpClient client) {
            this.client = client;
            return (B) this;
        }

        public B setCacheMaxAge(int maxAge, TimeUnit timeUnit) {
            // setCacheMaxAge and doNotCacheResponse overwrite each other; the last call decides
            // the CacheControl.
            this.cacheControl = new CacheControl.Builder().maxAge(maxAge, timeUnit).build();
            return (B) this;
        }

        public B doNotCacheResponse() {
            this.cacheControl = new CacheControl.Builder().noStore().build();
            return (B) this;
        }

        public abstract RequestHandle build();
    }

    public static class GetBuilder extends Builder<GetBuilder> {
        public GetBuilder(String url) {
            super(url);
        }

        @Override
        public RequestHandle build() {
            return new RequestHandle(this);
        }
    }

    public static class PostBuilder extends Builder<PostBuilder> {
        public PostBuilder(String url) {
            super(url);
        }

        public PostBuilder setJsonBody(String json) {
            // Once set, the JSON body replaces any addParam values in getRequestBody.
            this.jsonBody = json;
            return this;
        }

        public PostBuilder setMediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostBuilder addParam(String key, String value) {
            bodyParams.put(key, value);
            return this;
        }

        public PostBuilder addParams(Map<String, String> params) {
            if (params != null) {
                bodyParams.putAll(params);
            }
            return this;
        }

        @Override
        public RequestHandle build() {
            return new RequestHandle(this);
        }
    }

    public static class MultipartBuilder extends Builder<MultipartBuilder> {
        public MultipartBuilder(String url) {
            super(url);
        }

        public MultipartBuilder addParam(String key, String value) {
            // Null values are skipped here, unlike addParams, which copies the map as it is.
            if (value != null) {
                bodyParams.put(key, value);
            }
            return this;
        }

        public MultipartBuilder addParams(Map<String, String> params) {
            if (params != null) {
                bodyParams.putAll(params);
            }
            return this;
        }

        public MultipartBuilder addFile(String key, File file) {
            // Null files are dropped; whether the file exists is not checked until the body is
            // written.
            if (file != null) {
                files.put(key, file);
            }
            return this;
        }

        public MultipartBuilder addFiles(Map<String, File> fileMap) {
            if (fileMap != null) {
                files.putAll(fileMap);
            }
            return this;
        }

        @Override
        public RequestHandle build() {
            return new RequestHandle(this);
        }
    }
}
