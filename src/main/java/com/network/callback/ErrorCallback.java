/*
 * Error callback with two optional hooks. Both default to false, so implementations that ignore
 * them leave every raw response to the normal success and error handling.
 */
package com.network.callback;

import okhttp3.Response;

/**
 * Receives the error of a call. The hooks may take over a raw response before the default
 * handling; returning true means the response was consumed.
 */
public interface ErrorCallback {
    void onError(int code, String msg);

    default boolean hookError(Response response) {
        return false;
    }

    default boolean hookSuccess(Response response) {
        return false;
    }
}
