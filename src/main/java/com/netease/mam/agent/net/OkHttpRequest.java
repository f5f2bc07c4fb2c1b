/*
 * Sends an already configured HttpRequest2 through an OkHttp client supplied by the host app. It
 * reads the request's url, headers, method and body, so HttpRequest2.request() must have set them
 * first. POST bodies go out as UTF-8 JSON; for any other method the builder keeps its default of
 * GET. A 200 response is decoded by the request's own readResponse. Any other status returns null
 * after its body is closed, and network exceptions reach the caller.
 */
package com.netease.mam.agent.net;

import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Object client;
    private HttpRequest2 request;

    OkHttpRequest(Object client, HttpRequest2 request) {
        this.client = client;
        this.request = request;
    }

    String execute() throws Exception {
        OkHttpClient okHttpClient;
        // The client is held as Object and cast only after this check; a null or foreign client
        // becomes an exception.
        if (client != null && ( client instanceof  OkHttpClient)) {
            okHttpClient = (OkHttpClient)client;
        } else {
            throw new Exception("client is null or client is not instance of OkHttpClient");
        }

        Request.Builder req = new Request.Builder();
        req.url(request.url);
        if (request.headers != null && request.headers.size() > 0) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getValue() != null) {
                    req.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        if (request.method.equals(HttpRequest2.METHOD_POST)) {
            // The body bytes are labelled as JSON whatever they contain.
            req.post(RequestBody.create(JSON_MEDIA_TYPE, request.body));
        }
        // execute() is synchronous, so the calling thread blocks until the response arrives or the
        // call fails.
        Response response = okHttpClient.newCall(req.build()).execute();
        if (response.code() == 200) {
            InputStream in = response.body().byteStream();
            return request.readResponse(in);
        } else {
            // Closing the unread body releases the connection back to OkHttp.
            response.body().close();
        }
        return null;
    }
}
