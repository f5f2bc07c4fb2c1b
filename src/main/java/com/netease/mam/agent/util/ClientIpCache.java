/*
 * Caches a client IP fetched by an HttpRequest2 of type TYPE_CLIENT_IP on a single background
 * thread. refreshClientIp clears the cached value and queues one fetch unless one is already
 * running. The task stores its result and clears the fetching flag when it finishes, so
 * getClientIp may return null while a fetch is in progress.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.net.HttpRequest2;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ClientIpCache {

    private static final ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
    private static volatile boolean fetching = false;
    private static String clientIp;

    static synchronized void refreshClientIp() {
        int networkType = NetworkUtils.getNetworkType();
        // A network type of 0 or less does nothing, and the previous value is kept.
        if (networkType > 0) {
            synchronized (fetchExecutor) {
                if (fetching) {
                    return;
                }
                clientIp = null;
                fetching = true;
                fetchExecutor.submit(new ClientIpFetchTask());
            }
        }
    }

    public static String getClientIp() {
        return clientIp;
    }

    private static class ClientIpFetchTask implements Runnable {

        @Override
        public void run() {
            Map<String, String> httpHeaders = HttpRequest2.getCommonHeaders();
            HttpRequest2 request = new HttpRequest2(HttpRequest2.TYPE_CLIENT_IP, httpHeaders, null);
            try {
                String result = null;
                int networkType = NetworkUtils.getNetworkType();
                if(networkType > 0) {
                    result = request.request();
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a "result" key, or any failure in the request or parse,
                    // stores the string "null". Losing the network before the request stores real
                    // null.
                    if(jsonObject.has("result")) {
                        clientIp = jsonObject.getString("result");
                    } else {
                        clientIp = "null";
                    }
                } else {
                    clientIp = null;
                }
            } catch (Exception e) {
                clientIp = "null";
                DebugLogger.warn("getClientIp error: " + e.toString());
            } finally {
                // Reset in finally so that a failed fetch does not block the next refresh.
                fetching = false;
            }
        }
    }
}
