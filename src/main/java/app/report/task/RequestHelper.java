/*
 * Sends config requests and event uploads through one POST routine that maps HTTP outcomes to
 * Result2 codes, and offers small file helpers. The two public senders differ only in body and
 * headers: event posts add app-id and count headers, while config posts add none. Every url goes
 * through BackendSetting before connecting, and a non-null host from it is sent as an extra
 * header.
 */
package app.report.task;

import android.util.Log;

import com.talriza.chat.net.BackendSetting;
import com.transsion.athena.core.data.model.ReportPayload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.report.log.LogUtil;

/**
 * HTTP and file work of the report tasks. Result codes: 0 success with the body as data, 1 config
 * not modified (HTTP 304), -1 no response (network error), otherwise the HTTP status.
 */
public class RequestHelper {

    /**
     * POSTs the JSON body to the config url.
     */
    public static Result2<String> requestConfig(String url, String jsonBody, long timeout) {
        // A null body becomes an empty POST, and the null appId keeps the event headers off.
        return post(url, jsonBody == null ? new byte[0] : jsonBody.getBytes(StandardCharsets.UTF_8), timeout, null, 0);
    }

    /**
     * POSTs the event lines of one app to the payload's url.
     */
    public static Result2<String> postEvents(long appId, byte[] data, int lines, ReportPayload request) {
        String url = request == null ? null : request.getUrl();
        // A null payload gives a null url, which post answers with -1 without connecting.
        long timeout = request == null ? 0 : request.getTimeout();
        return post(url, data, timeout, String.valueOf(appId), lines);
    }

    private static Result2<String> post(String url, byte[] data, long timeout, String appId, int lines) {
        if (url == null || url.isEmpty()) {
            // A missing url is reported as -1, the same code as a failed connection.
            return new Result2<>(-1, null);
        }
        // A non-positive timeout falls back to 15 seconds; other values are capped at
        // Integer.MAX_VALUE before the int cast, so 20000 stays 20000.
        int timeoutMs = timeout > 0 ? (int) Math.min(timeout, Integer.MAX_VALUE) : 15000;
        HttpURLConnection con = null;
        try {
            // Read from the url before it is rewritten; when non-null it is sent as the
            // backend-host header below.
            String backendHost = BackendSetting.originalHost(url);
            con = (HttpURLConnection) new URL(BackendSetting.rewrite(url)).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (backendHost != null) {
                con.setRequestProperty(BackendSetting.HEADER_BACKEND_HOST, backendHost);
            }
            if (appId != null) {
                con.setRequestProperty("X-App-Id", appId);
                con.setRequestProperty("X-Event-Count", String.valueOf(lines));
            }
            // Writing the body sends the request; getResponseCode then waits for the reply within
            // the read timeout.
            OutputStream out = con.getOutputStream();
            out.write(data);
            out.close();
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // Only 200 carries a body; other 2xx codes fall through and come back as their raw
                // status with null data.
                return new Result2<>(0, new String(readAll(con.getInputStream()), StandardCharsets.UTF_8));
            }
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new Result2<>(1, null);
            }
            return new Result2<>(code, null);
        } catch (Exception e) {
            LogUtil.LOGGER.error(Log.getStackTraceString(e));
            // Any exception (bad url, timeout, I/O) is logged with its stack trace and reported as
            // -1.
            return new Result2<>(-1, null);
        } finally {
            if (con != null) {
                // The connection is released on every path, the early returns included.
                con.disconnect();
            }
        }
    }

    /**
     * The file's text (UTF-8), or "" when it cannot be read.
     */
    public static String readFile(File file) {
        try {
            // Missing files, directories and read errors all end in the catch, so callers cannot
            // tell an empty file from a failure.
            return new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.LOGGER.error("readFile " + file + ": " + e.getMessage());
            return "";
        }
    }

    public static boolean deleteFile(File file) {
        // A file that does not exist counts as deleted; a null file returns false.
        return file != null && (!file.exists() || file.delete());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream it was given, even when reading fails.
            in.close();
        }
    }
}
