/*
 * OkHttp Call wrapper whose execute returns an already obtained Response without touching the
 * network. enqueue, the executed and canceled flags, and cancel all go to the wrapped call. Its
 * timeout cancels the wrapped call on expiry, but a length of zero means no timeout is set.
 */
package com.talriza.chat.player;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.AsyncTimeout;
import okio.Timeout;

public final class IdleCall implements Call {
    private final Call delegate;
    private final Request request;
    private final Response response;
    private final AsyncTimeout timeout;

    public IdleCall(Call call, Request request, Response response) {
        this.delegate = call;
        this.request = request;
        this.response = response;

        timeout = new AsyncTimeout() {
            @Override protected void timedOut() {
                IdleCall.this.cancel();
            }
        };
        // In okio a timeout of zero means none, so timedOut fires only if a caller later sets a
        // length and enters the timeout.
        timeout.timeout(0L, TimeUnit.MILLISECONDS);
    }

    @Override public void enqueue(Callback responseCallback) {
        delegate.enqueue(responseCallback);
    }

    @Override public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override public void cancel() {
        delegate.cancel();
    }

    /**
     * Returns the delegate's clone instead of a copy of this wrapper.
     */
    @Override public Call clone() {
        return delegate.clone();
    }

    @Override public Timeout timeout() {
        return timeout;
    }

    @Override public Request request() {
        return request;
    }

    @Override public Response execute() {
        // Returns the same stored Response every time. isExecuted reports the wrapped call's
        // state, not whether this method ran.
        return response;
    }
}
