/*
 * OkHttp interceptor that, when enabled, parks requests whose User-Agent is exactly "idle" until
 * releaseRequest supplies a request for the same host, and then proceeds with that supplied
 * request. Other requests pass straight through. Parked requests run on a pool of
 * IdleSubInterceptor objects that only grows. A pool member is reused only once it is back in
 * state 0, and only finishRequest puts it there. Pool selection, release and lookup all happen
 * under lock, and claimed stops two threads from picking the same idle member.
 */
package com.talriza.chat.player;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class IdleInterceptor implements Interceptor {
    public static final IdleInterceptorCompanion Companion = new IdleInterceptorCompanion();
    private final Object lock;
    private final boolean enabled;
    /**
     * Members are added but never removed.
     */
    private final CopyOnWriteArrayList<IdleSubInterceptor> subInterceptors;
    /**
     * Holds members picked by an intercept in progress, covering the gap before the member leaves
     * state 0 itself. Guarded by lock.
     */
    private final Set<IdleSubInterceptor> claimed;

    public IdleInterceptor(boolean enabled) {
        this.enabled = enabled;
        lock = new Object();
        subInterceptors = new CopyOnWriteArrayList<>();
        claimed = new HashSet<>();
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!enabled) {
            return chain.proceed(request);
        }
        // A missing header gives null, which does not equal "idle", so the request passes through.
        if (!TextUtils.equals(request.header("User-Agent"), "idle")) {
            return chain.proceed(request);
        }
        IdleSubInterceptor subInterceptor = null;
        synchronized (lock) {
            for (IdleSubInterceptor sub : subInterceptors){
                if (sub.isIdle() && !claimed.contains(sub)) {
                    subInterceptor = sub;
                    break;
                }
            }
            if (subInterceptor != null) {
                claimed.add(subInterceptor);
            }
        }
        // The new member is created outside the lock and then claimed and added in one locked
        // step, so no other thread can pick it first.
        if (subInterceptor == null) {
            subInterceptor = new IdleSubInterceptor();
            synchronized (lock) {
                claimed.add(subInterceptor);
                subInterceptors.add(subInterceptor);
            }
        }
        if (subInterceptor == null) {
            throw rethrow(new Exception("IdleHttpInterceptor intercept"));
        }

        try {
            return (subInterceptor).intercept(chain);
        } finally {
            synchronized (lock) {
                claimed.remove(subInterceptor);
            }
        }

    }

    /**
     * Hands the request to the sub interceptor waiting on its host.
     */
    public final boolean releaseRequest(Request request) {
        // Only the first waiting member in pool order is tried, and its release result is
        // returned. The result is false when none is waiting.
        synchronized (lock) {
            if (subInterceptors.isEmpty()){
                return false;
            } else {
                for (IdleSubInterceptor sub:subInterceptors){
                    if (sub.isWaitingFor(request)){
                        return sub.release(request);
                    }
                }
            }
        }
        return false;
    }

    public final boolean isWaiting(Request request) {
        synchronized (lock) {
            if (subInterceptors.isEmpty()){
                return false;
            } else {
                for (IdleSubInterceptor sub:subInterceptors){
                    if ((sub!= null) && sub.isWaitingFor(request)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when the pool is empty. Members in state 3 that passed a
     * request through have a null idle request and are left out.
     */
    public final List<Request> getRunningRequests() {
        List<Request> waitRequests = new ArrayList<>();
        synchronized (lock) {
            if (subInterceptors.isEmpty()) {
                return null;
            } else {
                for (IdleSubInterceptor sub : subInterceptors) {
                    if (sub.isRunning()) {
                        Request req = sub.getIdleRequest();
                        if (req != null) {
                            waitRequests.add(req);
                        }
                    }
                }
            }
        }
        return waitRequests;
    }

    /**
     * Returns null, not an empty list, when the pool is empty.
     */
    public final List<IdleSubInterceptor> getRunningSubInterceptors() {
        List<IdleSubInterceptor> waitInterceptors = new ArrayList<>();
        synchronized (lock) {
            if (subInterceptors.isEmpty()) {
                return null;
            } else {
                for (IdleSubInterceptor sub : subInterceptors) {
                    if (sub.isRunning()) {
                        waitInterceptors.add(sub);
                    }
                }
            }
        }
        return waitInterceptors;
    }

    public final void finishRequest(Request request) {
        synchronized (lock) {
            if (subInterceptors.isEmpty()) {
                return;
            } else {
                for (IdleSubInterceptor sub : subInterceptors) {
                    if (!sub.isRunning()) {
                        continue;
                    }
                    HttpUrl url = request.url();
                    Request req = sub.getIdleRequest();
                    // Matches by URL only, and resets just the first running member whose released
                    // request has that URL, making it reusable.
                    if (Intrinsics.areEqual(url, req != null ? req.url() : null)) {
                        sub.reset();
                        break;
                    }
                }
            }
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declaring a RuntimeException return type lets callers write throw rethrow(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    public static final class IdleInterceptorCompanion {
        private IdleInterceptorCompanion() {
        }
    }
}
