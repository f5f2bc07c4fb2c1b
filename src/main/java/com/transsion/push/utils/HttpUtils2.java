/*
 * Small blocking HTTP helpers over HttpURLConnection. pingUrl is a GET that reports whether the
 * server answered 200. postBytes is a JSON POST whose response body is read fully into memory
 * through readBytes and the stream-copy methods.
 */
package com.transsion.push.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils2 {

    public static long copyStream(InputStream is, OutputStream os) throws IOException {
        int buf_size = 8024;
        return copyStreamWithBuffer(is, os, buf_size);
    }

    public static long copyStreamWithBuffer(InputStream is, OutputStream os, int buf_size) throws IOException {
        byte[] buffer = new byte[buf_size];
        int len = 0;
        long total = 0;
        // Copies until read returns zero or -1, writing only the filled part of the buffer on each
        // pass; the returned total is the number of bytes written.
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
            total += len;
        }
        return total;
    }

    /**
     * Sends a plain GET. Returns true only for status 200.
     */
    public static boolean pingUrl(String url) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
        con.setRequestMethod("GET");
        con.setDoInput(true);
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        // getResponseCode sends the request and waits for the status, and HttpURLConnection keeps
        // that status, so the second call in the return reuses the same response.
        PushLogUtils.LOG.i("response code:" + con.getResponseCode());
        return con.getResponseCode() == 200;
    }



    public static  byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        copyStream(inputStream, byteBuffer);
        return byteBuffer.toByteArray();
    }

    public static byte[] postBytes(String url, byte[] data) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("User-Agent", "push");
        OutputStream out = con.getOutputStream();
        out.write(data);
        out.flush();
        PushLogUtils.LOG.i("response code:" + con.getResponseCode());
        // A status of 400 or above returns null without reading a body; any lower status returns
        // the full response body, which may be empty.
        return con.getResponseCode() >= 400 ? null : readBytes(con.getInputStream());
    }
}
