package com.talriza.chat.data.cdnstats;

import f.f.b.k;
import f.n;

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

/**
 * Singleton that forwards every OkHttp call event to the listeners added through addListener, in
 * the order they were added. With no listener added, each event is dropped.
 */
@n
public final class NetworkConfig extends EventListener {

    public static final NetworkConfig instance = new NetworkConfig();

    /**
     * Static and created on the first addListener, so it stays null until then; every callback
     * checks for that. Nothing removes entries, so a listener added twice gets each event twice.
     */
    private static ArrayList<EventListener> listeners = null;

    private NetworkConfig() {} // singleton

    /**
     * Appends to the shared list. Each event walks the list without a lock, so listeners are meant
     * to be added before calls start.
     */
    public final void addListener(EventListener eventListener) {
        k.c(eventListener, "listener");
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners != null) {
            listeners.add(eventListener);
        }
    }


    @Override
    public void callStart(Call call) {
        k.c(call, "call");
        // A listener that throws stops delivery to the listeners after it, and the exception
        // propagates into the call that raised the event.
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        k.c(call, "call");
        k.c(domainName, "domainName");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<? extends InetAddress> inetAddressList) {
        k.c(call, "call");
        k.c(domainName, "domainName");
        k.c(inetAddressList, "inetAddressList");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        k.c(call, "call");
        k.c(inetSocketAddress, "inetSocketAddress");
        k.c(proxy, "proxy");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        k.c(call, "call");
        // handshake is passed on unchecked because OkHttp declares it nullable.
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call,
                           InetSocketAddress inetSocketAddress,
                           Proxy proxy, Protocol protocol) {
        k.c(call, "call");
        k.c(inetSocketAddress, "inetSocketAddress");
        k.c(proxy, "proxy");
        // protocol is passed on unchecked because OkHttp declares it nullable.
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy, Protocol protocol,
                              IOException ioe) {
        k.c(call, "call");
        k.c(inetSocketAddress, "inetSocketAddress");
        k.c(proxy, "proxy");
        k.c(ioe, "ioe");
        // protocol is not checked here either, because OkHttp declares it nullable.
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        k.c(call, "call");
        k.c(connection, "connection");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        k.c(call, "call");
        k.c(connection, "connection");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.connectionReleased(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        k.c(call, "call");
        k.c(request, "request");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(Call call) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        k.c(call, "call");
        k.c(response, "response");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        k.c(call, "call");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        k.c(call, "call");
        k.c(ioe, "ioe");
        if (listeners != null)
            for (EventListener listener : listeners)
                listener.callFailed(call, ioe);
    }
}
