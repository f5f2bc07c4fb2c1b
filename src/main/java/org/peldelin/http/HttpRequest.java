/*
 * Mutable holder filled by a BaseRequest and read by HttpManager.execute; url has no default,
 * method defaults to GET, and body and callback may stay null.
 */
package org.peldelin.http;

/**
 * One HTTP call: url, method (0 GET, 1 POST with a JSON body), body and callback.
 */
public class HttpRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private String url;
    /**
     * HttpManager only checks for METHOD_POST, so any value other than the two constants behaves
     * as GET.
     */
    private int method = METHOD_GET;
    private String body;
    private ResponseCallback callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }
}
