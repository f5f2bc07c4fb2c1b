/*
 * Receives ConnectivitySniffer results: true when a network is up, false when it is lost.
 */
package com.talriza.chat.base.net;

public interface NetworkResultListener {
    void onResult(Boolean result);
}
