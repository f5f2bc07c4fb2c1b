package com.talriza.chat.player;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Call wrapper that pairs a delegate with a request and a response that are fixed up front.
 */
public final class IdleCall implements Call {
    private final Call delegate;
    private final Request request;
    private final Response response;
    private final h.d_2 timeout;

    public IdleCall(Call call, Request request, Response response) {
        this.delegate = call;
        this.request = request;
        this.response = response;

        timeout = new h.d_2() {
            @Override protected void a() {
                IdleCall.this.c();
            }
        };
        // Arms the timeout at zero.
        timeout.a(0L, TimeUnit.MILLISECONDS);
    }

    @Override public void enqueue(Callback responseCallback) {
        delegate.enqueue(responseCallback);
    }

    @Override public Call a() {
        return delegate.a();
    }

    @Override public boolean b() {
        return delegate.b();
    }

    @Override public void c() {
        delegate.c();
    }

    /**
     * Returns the delegate's result from a() instead of a copy of this wrapper.
     */
    @Override public Object clone() {
        return a();
    }

    @Override public Request d() {
        return request;
    }

    @Override public Response e() {
        return response;
    }
}
