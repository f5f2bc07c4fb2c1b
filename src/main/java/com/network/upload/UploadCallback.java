/*
 * Listener of a raw OkHttp response. The optional parse hook runs on the worker thread first, then
 * onResponse or onError is delivered.
 */
package com.network.upload;

import com.a.d.RequestError;

import okhttp3.Response;

/**
 * Raw OkHttp response listener of a request. onParseResponse runs on the worker thread before
 * onResponse, so the body can be read there.
 */
public interface UploadCallback {
    /**
     * Empty by default. RequestHandle turns a RuntimeException thrown here into onError in place
     * of onResponse.
     */
    default void onParseResponse(Response response) {
    }

    void onResponse(Response response);

    void onError(RequestError error);
}
