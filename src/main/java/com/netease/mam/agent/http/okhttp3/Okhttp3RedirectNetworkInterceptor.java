/*
 * OkHttp interceptor that passes each request on unchanged. When the response is a redirect, it
 * writes a debug line with the request url and the Location header, and it returns the response as
 * received.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.util.DebugLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor of the agent: logs each redirect hop (3xx with a Location).
 */
public class Okhttp3RedirectNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // When the redirect response has no Location header, the string concatenation logs it as
        // "null".
        if (response.isRedirect()) {
            DebugLogger.debug("redirect " + chain.request().url() + " -> " + response.header("Location"));
        }
        return response;
    }
}
