/*
 * Lazily created singleton whose single-thread executor runs added requests one at a time, in the
 * order they were added. add defers buildRequest to that thread. execute opens the connection,
 * sends a JSON body for POST and reports the outcome to the request's callback on whichever thread
 * ran it.
 */
package org.peldelin.http;

import android.util.Log;

import com.talriza.chat.net.BackendSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued requests one after another on a background thread (HttpURLConnection) and hands the
 * body or the failure to the request's callback.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    /**
     * Used for both the connect timeout and the read timeout; a timeout surfaces as an exception
     * and so reaches onFailure(-1).
     */
    private static final int TIMEOUT_MS = 15000;
    private static volatile HttpManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpManager() {
    }

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public void add(final BaseRequest request) {
        if (request == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request.buildRequest());
            }
        });
    }

    /**
     * Runs one request on the calling thread.
     */
    public void execute(HttpRequest request) {
        ResponseCallback callback = request.getCallback();
        HttpURLConnection connection = null;
        try {
            String url = request.getUrl();
            // The header value is taken from the URL as given, before BackendSetting.rewrite turns
            // it into the address that is actually opened.
            String backendHost = BackendSetting.originalHost(url);
            connection = (HttpURLConnection) new URL(BackendSetting.rewrite(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (backendHost != null) {
                connection.setRequestProperty(BackendSetting.HEADER_BACKEND_HOST, backendHost);
            }
            // Only METHOD_POST sends a body; any other method value goes out as GET.
            if (request.getMethod() == HttpRequest.METHOD_POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // A null body becomes an empty POST body.
                byte[] body = request.getBody() == null ? new byte[0] : request.getBody().getBytes(StandardCharsets.UTF_8);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            // Only a 2xx status reads the body. Any other status is reported with its code and
            // message without reading the body; for example, 404 gives onFailure(404, reason
            // phrase).
            if (code >= 200 && code < 300) {
                String response = read(connection.getInputStream());
                if (callback != null) {
                    callback.onSuccess(response);
                }
            } else if (callback != null) {
                callback.onFailure(code, connection.getResponseMessage());
            }
        } catch (Exception e) {
            // Exceptions raised before a status arrives, such as timeouts or bad URLs, report -1
            // with the exception message, which may be null.
            Log.e(TAG, "request failed: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(-1, e.getMessage());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies the stream in 4 KB chunks until its end, then decodes all the bytes at once, so
        // multi-byte UTF-8 characters split across chunks stay intact.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
