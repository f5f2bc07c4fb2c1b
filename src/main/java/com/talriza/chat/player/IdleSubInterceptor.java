/*
 * Holds one parked request. For a request whose User-Agent is "idle", intercept records its host
 * and blocks, polling every 20 ms, until another thread calls release with a request for that
 * host. It then proceeds with the released request in place of the original. Other requests
 * proceed at once. The releasing thread writes idleRequest under lock before clearing the waiting
 * flag, so the woken thread sees the new request. state ends at 3 after either path and returns to
 * 0 only through reset.
 */
package com.talriza.chat.player;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class IdleSubInterceptor implements Interceptor {
    public static final IdleSubInterceptorCompanion Companion = new IdleSubInterceptorCompanion();
    private final Object lock;
    private String host;
    private Request originalRequest;
    private Request idleRequest;
    // 0: idle, 1: intercepting, 2: waiting for release, 3: proceeding
    private int state;
    private AtomicBoolean waiting;

    public IdleSubInterceptor() {
        lock = new Object();
        waiting = new AtomicBoolean(false);
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        state = 1;

        synchronized (lock) {
            // Clears any request left from an earlier use of this member.
            idleRequest = null;
        }
        Request request = chain.request();
        originalRequest = request;
        if (!TextUtils.equals(request.header("User-Agent"), "idle")) {
            state = 3;
            return chain.proceed(request);
        }

        host = request.url().host();
        state = 2;
        waiting.compareAndSet(false, true);
        // Only release clearing the flag ends this wait.
        awaitIdle();
        synchronized (lock) {
            if (idleRequest != null) {
                //找到了idle请求 执行请求
                Request req = (idleRequest);
                state = 3;
                // The original request stays only in originalRequest, and the network sees the
                // released one.
                return chain.proceed(req);
            }
        }
        // Reached only if woken without a request, and throws a checked Exception that is not
        // declared.
        throw rethrow(new Exception("IdleHttpInterceptorSub intercept"));
    }

    // Blocks until release() hands over a request.
    private final void awaitIdle() {
        while (waiting.get()){
            try {
                // A release 50 ms after waiting starts is noticed at the third poll. Interrupts
                // are printed and the loop keeps going, so they do not end the wait.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands over the request if this interceptor is waiting on its host.
     */
    public final boolean release(Request request) {
        if (!isWaitingFor(request)) {
            return false;
        }
        if (isSameHost(request)){
            synchronized (lock) {
                // Must be set before the flag is cleared below, or the woken thread could find it
                // still null.
                idleRequest = request;
            }
            waiting.compareAndSet(true, false);
            return true;
        }
        return false;
    }

    public final boolean isWaitingFor(Request request) {
        if (isSameHost(request)) {
            return waiting.get();
        }

        return false;
    }

    public final void reset() {
        // Only the state is reset, and host and both requests keep their last values.
        state = 0;
    }

    private final boolean isSameHost(Request request) {
        // Before any idle request is handled host is unset, so no request matches.
        return !TextUtils.isEmpty(host) && TextUtils.equals(host, request.url().host());
    }

    public final boolean isRunning() {
        // True both after a pass-through and after proceeding with a released request.
        return state == 3;
    }

    public final boolean isIdle() {
        return state == 0;
    }

    public final Request getIdleRequest() {
        return idleRequest;
    }

    public final Request getOriginalRequest() {
        return originalRequest;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class IdleSubInterceptorCompanion {
        private IdleSubInterceptorCompanion() {
        }
    }
}
