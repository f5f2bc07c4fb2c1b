/*
 * Holds the settings of a weak-network simulator as one process-wide instance and offers one
 * method per simulated condition, each taking an OkHttp interceptor chain; picking which method to
 * call from active and type is up to the caller. The fields are volatile, so changes made on one
 * thread are seen by the threads running requests.
 */
package com.talriza.chat.net.weaknetwork;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Debug weak-network simulator: type 1 times out, 2 delays each request, 3 acts as offline; type 0
 * or an inactive simulator leaves requests alone.
 */
public final class WeakNetworkManager {
    public static final int TYPE_OFF = 0;
    public static final int TYPE_TIMEOUT = 1;
    public static final int TYPE_SPEED_LIMIT = 2;
    public static final int TYPE_OFF_NETWORK = 3;

    private static final WeakNetworkManager INSTANCE = new WeakNetworkManager();

    private volatile boolean active;
    private volatile int type = TYPE_OFF;
    /**
     * Defaults are a 2000 ms wait before a simulated timeout and a 1000 ms delay per limited
     * request.
     */
    private volatile long timeOutMillis = 2000;
    private volatile long speedLimitDelayMillis = 1000;

    private WeakNetworkManager() {
    }

    public static WeakNetworkManager get() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimeOutMillis(long timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    public void setSpeedLimitDelayMillis(long speedLimitDelayMillis) {
        this.speedLimitDelayMillis = speedLimitDelayMillis;
    }

    /**
     * Always fails after the wait: the request is never sent, and the chain is not used.
     */
    public Response simulateTimeOut(Interceptor.Chain chain) throws IOException {
        sleep(timeOutMillis);
        throw new SocketTimeoutException("weak network: timeout");
    }

    /**
     * Delays, then sends the request unchanged, so the real response arrives about
     * speedLimitDelayMillis later.
     */
    public Response simulateSpeedLimit(Interceptor.Chain chain) throws IOException {
        sleep(speedLimitDelayMillis);
        return chain.proceed(chain.request());
    }

    public Response simulateOffNetwork(Interceptor.Chain chain) throws IOException {
        // Fails at once without waiting, naming the request's host in the message.
        throw new UnknownHostException("weak network: off network " + chain.request().url().host());
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the IOException is thrown, so code further up
            // can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }
}
