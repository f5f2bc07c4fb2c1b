/*
 * Static facade over a per-thread TransactionState.Builder. fetchStart opens a transaction, and
 * the recording calls write into whichever one is open on the calling thread. readEnd or exception
 * then removes it, builds it and hands the result to addState, which queues its JSON under the
 * http type. Because the state lives in a ThreadLocal, all calls for one request must happen on
 * the same thread. A recording call made with nothing open silently opens a new transaction.
 */
package com.netease.mam.agent.tracer;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.ProxyUtils;

/**
 * The HTTP transaction traced on the current thread (URLConnection and Apache paths): fetchStart
 * opens it, the other calls fill it, readEnd or exception close it and hand it to addState, which
 * queues it for upload while the agent runs.
 */
public class Tracer {
    /**
     * One open builder per thread. It is set by fetchStart or lazily by builder(), and cleared
     * only by readEnd and exception.
     */
    private static final ThreadLocal<TransactionState.Builder> current = new ThreadLocal<>();

    private static TransactionState.Builder builder() {
        TransactionState.Builder builder = current.get();
        // A lazily created builder has no library set, and its fetch start is the time of the
        // first recording call, not of the real request start.
        if (builder == null) {
            builder = new TransactionState.Builder().fetchStart();
            current.set(builder);
        }
        return builder;
    }

    public static void fetchStart() {
        TransactionState.Builder builder = new TransactionState.Builder().fetchStart();
        // The no-argument form always replaces any open transaction, which is dropped without
        // being reported.
        builder.setHttpLibrary("urlconnection");
        current.set(builder);
    }

    /**
     * Opens a transaction for the request with this hash code unless it is already the open one on
     * this thread; true when a new one was opened.
     */
    public static boolean fetchStart(int requestHashCode, String library) {
        TransactionState.Builder open = current.get();
        // A repeated call for the request already open returns false and keeps the builder with
        // its data; for example, a second call with hash code 42 while 42 is open. Any other hash
        // code replaces the open transaction without reporting it.
        if (open != null && open.getHashCode() == requestHashCode) {
            return false;
        }
        TransactionState.Builder builder = new TransactionState.Builder().fetchStart();
        builder.hashCode(requestHashCode);
        builder.setHttpLibrary(library);
        current.set(builder);
        return true;
    }

    public static void bytesSent(long bytes) {
        builder().sendBytes(bytes);
    }

    public static void url(String url) {
        builder().url(url);
    }

    public static void ip(String ip) {
        builder().ip(ip);
    }

    public static void httpDns(boolean httpDns) {
        builder().httpDns(httpDns);
    }

    public static void dnsTime(Long millis) {
        // Null means no DNS time was measured, so no transaction is opened for it.
        if (millis != null) {
            builder().dnsTime(millis);
        }
    }

    public static void tcpIp(String ip) {
        builder().serverIP(ip);
    }

    /** True when the transaction on this thread already knows the server address. */
    public static boolean hasTcpServerIp() {
        // Reads without creating anything, unlike the recording calls.
        TransactionState.Builder builder = current.get();
        return builder != null && builder.getServerIP() != null;
    }

    public static void proxy(boolean useProxy) {
        builder().httpProxy(ProxyUtils.toProxyFlag(useProxy));
    }

    public static void requestHeader(String key, String value) {
        builder().requestHeader(key, value);
    }

    public static void responseHeader(String key, String value) {
        builder().responseHeader(key, value);
    }

    public static void status(int code) {
        builder().statusCode(code);
    }

    public static void bytesReceived(long bytes) {
        builder().receivedBytes(bytes);
    }

    public static void responseEnd() {
        builder().responseEnd();
    }

    /** Closes the transaction on this thread and reports it. */
    public static void readEnd() {
        TransactionState.Builder builder = current.get();
        // Removed before building, so a failure in build or addState cannot leave a finished
        // transaction attached to the thread. With nothing open, nothing is reported.
        current.remove();
        if (builder != null) {
            builder.readEnd();
            addState(builder.build());
        }
    }

    /** Records the failure, closes the transaction on this thread and reports it. */
    public static void exception(Exception e) {
        TransactionState.Builder builder = current.get();
        current.remove();
        if (builder != null) {
            builder.exception(e);
            addState(builder.build());
        }
    }

    /** Queues a finished transaction for upload; dropped while the agent is not started. */
    public static void addState(TransactionState state) {
        MamAgent agent = MamAgent.get();
        // Checked on every call, so a transaction finished while the agent is stopped is dropped.
        if (state == null || agent == null || !AgentConfig.isStarted()) {
            return;
        }
        DataHandler handler = agent.getConfig().getDataHandler();
        if (handler == null) {
            return;
        }
        try {
            // JSON or handler failures are logged and swallowed, so reporting never throws into
            // the traced request.
            handler.add(DataHandler.TYPE_HTTP, state.toJSONObject());
        } catch (Exception e) {
            DebugLogger.error("addState: " + e);
        }
    }
}
