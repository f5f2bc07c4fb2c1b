/*
 * Routes ErrorCallback's two-argument error into onFailure with the stored request type, which
 * then fans out to two empty hooks that subclasses may override.
 */
package com.common.callback;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;

/**
 * Data and error callback in one object, tagged with the request type it serves. An error
 * reaches onFailure with that type as source, which by default passes it to onError(code, msg, source) and
 * onFailureWithCode(source, msg, code).
 */
public abstract class DataCallback<T> implements DataCallback2<T>, ErrorCallback {
    /**
     * Stays 0 until set, and is passed as the source of every error.
     */
    private int requestType;

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    @Override
    public void onError(int code, String msg) {
        onFailure(code, msg, requestType);
    }

    public void onFailure(int code, String msg, int source) {
        // A subclass that overrides onFailure without calling super stops both hooks from running.
        onError(code, msg, source);
        onFailureWithCode(source, msg, code);
    }

    public void onError(int code, String msg, int source) {
    }

    /** The same failure keyed by request type first. */
    public void onFailureWithCode(int requestType, String msg, int code) {
    }
}
