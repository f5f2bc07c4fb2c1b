/*
 * Wraps the app's Apache ResponseHandler so that each response first passes through
 * HttpInstrumentation.getResponseInfo; the app's handler receives whatever that call returns.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import java.io.IOException;

/**
 * Response handler of a traced Apache call: records the response, then hands it to the app's
 * handler.
 */
public class ResponseHandlerImpl<T> implements ResponseHandler<T> {
    private final ResponseHandler<T> handler;

    private ResponseHandlerImpl(ResponseHandler<T> handler) {
        this.handler = handler;
    }

    /**
     * The constructor is private, so this is the only way to build one, and it accepts a handler
     * of any subtype of T.
     */
    public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> handler) {
        return new ResponseHandlerImpl<>(handler);
    }

    @Override
    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        // Whatever the app's handler returns or throws reaches the caller unchanged.
        return handler.handleResponse(HttpInstrumentation.getResponseInfo(response));
    }
}
