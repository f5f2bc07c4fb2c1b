/*
 * A singleton OkHttp EventListener that fans each call-lifecycle callback out to every listener
 * registered through addListener, in registration order. The listener list is static, so all
 * OkHttp clients that use this instance share it. Each override checks its non-null parameters
 * with Kotlin's Intrinsics and then forwards the same arguments unchanged. Before the first
 * addListener call the list is null and every callback does nothing. An exception thrown by one
 * listener skips the listeners after it and propagates back into OkHttp's call.
 */
package com.talriza.chat.data.cdnstats;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class NetworkConfig extends EventListener {

    public static final NetworkConfig instance = new NetworkConfig();

    /**
     * Stays null until the first addListener call; every callback tests for null, so events that
     * arrive before registration are dropped.
     */
    private static ArrayList<EventListener> listeners = null;

    private NetworkConfig() {} // singleton

    /**
     * Duplicates are not filtered, so a listener added twice receives every event twice.
     */
    public final void addListener(EventListener eventListener) {
        // A null argument throws here, before the list is created or changed.
        Intrinsics.checkNotNullParameter(eventListener, "listener");
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners != null) {
            listeners.add(eventListener);
        }
    }


    /**
     * The first event of a call; OkHttp reports the remaining callbacks below in roughly the order
     * they are declared.
     */
    @Override
    public void callStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(domainName, "domainName");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(domainName, "domainName");
        Intrinsics.checkNotNullParameter(inetAddressList, "inetAddressList");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.dnsEnd(call, domainName, inetAddressList);
    }

    /**
     * Fires once per address attempted, so a call may produce several connectStart/connectFailed
     * pairs before connectEnd.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocketAddress");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.secureConnectStart(call);
    }

    /**
     * handshake is not null-checked and is forwarded as received, even if null.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.secureConnectEnd(call, handshake);
    }

    /**
     * protocol is not null-checked; whatever value OkHttp supplies is forwarded, including null.
     */
    @Override
    public void connectEnd(Call call,
                           InetSocketAddress inetSocketAddress,
                           Proxy proxy, Protocol protocol) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocketAddress");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    /**
     * protocol is forwarded without a check, while ioe must be non-null.
     */
    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy, Protocol protocol,
                              IOException ioe) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(inetSocketAddress, "inetSocketAddress");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        Intrinsics.checkNotNullParameter(ioe, "ioe");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    /**
     * Paired with connectionReleased; a reused pooled connection reports acquisition without any
     * dns or connect events.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(connection, "connection");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(connection, "connection");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectionReleased(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(request, "request");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestBodyStart(call);
    }

    /**
     * byteCount is forwarded as OkHttp reports it, with no check or conversion.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseBodyStart(call);
    }

    /**
     * As with requestBodyEnd, the byte count passes through unchanged to each listener.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseBodyEnd(call, byteCount);
    }

    /**
     * Terminal event for a successful call; callFailed below is the terminal event for a failed
     * one.
     */
    @Override
    public void callEnd(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(ioe, "ioe");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.callFailed(call, ioe);
    }
}
