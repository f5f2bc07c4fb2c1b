/*
 * Outcome callback that HttpManager calls after each request it runs.
 */
package org.peldelin.http;

/**
 * Result of one HttpManager request; called on the manager's worker thread.
 */
public interface ResponseCallback {
    /**
     * Receives the full 2xx body as UTF-8 text.
     */
    void onSuccess(String response);

    /**
     * @param code HTTP status, or -1 when no response arrived
     */
    void onFailure(int code, String message);
}
