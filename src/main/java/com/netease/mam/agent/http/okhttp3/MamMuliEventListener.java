/*
 * EventListener.Factory that gives each OkHttp call a new listener combining the agent's tracing
 * with an app listener. create asks the wrapped factory for the app's listener for that call,
 * falling back to EventListener.NONE. It wraps that listener in Listener, which for every event
 * first lets MamAbstractEventListener record it and then passes the same arguments to the app's
 * listener. Because each Listener builds its own tracing record, tracing state is never shared
 * between calls, even when the app's listener is shared.
 */
package com.netease.mam.agent.http.okhttp3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Factory of listeners that trace each call for the agent and also hand every event to the app's
 * own listener (from the wrapped factory, or the one listener given).
 */
public class MamMuliEventListener implements EventListener.Factory {
    /**
     * Null when the app supplied no listener or factory. create then pairs tracing with
     * EventListener.NONE.
     */
    private final EventListener.Factory baseFactory;

    public MamMuliEventListener(EventListener.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    public static EventListener.Factory createMamEventListener(final EventListener listener) {
        // A single app listener becomes a factory that returns that same instance for every call,
        // so it receives events from all calls made with this factory. A null listener becomes a
        // null factory.
        return new MamMuliEventListener(listener == null ? null : new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return listener;
            }
        });
    }

    /**
     * A null factory gives tracing only.
     */
    public static EventListener.Factory createMamEventListener(EventListener.Factory factory) {
        return new MamMuliEventListener(factory);
    }

    @Override
    public EventListener create(Call call) {
        // A factory that returns null is treated as if there were no factory, so base is never
        // null inside Listener.
        EventListener base = baseFactory == null ? null : baseFactory.create(call);
        return new Listener(base == null ? EventListener.NONE : base);
    }

    /**
     * Each override below calls the tracing side first and the app's listener second. If the
     * recording step throws, the event does not reach the app's listener.
     */
    private static final class Listener extends MamAbstractEventListener {
        private final EventListener base;

        Listener(EventListener base) {
            this.base = base;
        }

        /**
         * The same two-step order holds in every method of this class: agent record first, then
         * the app's listener with identical arguments.
         */
        @Override
        public void callStart(Call call) {
            super.callStart(call);
            base.callStart(call);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
            base.dnsStart(call, domainName);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
            base.dnsEnd(call, domainName, inetAddressList);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
            base.connectStart(call, inetSocketAddress, proxy);
        }

        @Override
        public void secureConnectStart(Call call) {
            super.secureConnectStart(call);
            base.secureConnectStart(call);
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            super.secureConnectEnd(call, handshake);
            base.secureConnectEnd(call, handshake);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
            base.connectEnd(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            base.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            super.connectionAcquired(call, connection);
            base.connectionAcquired(call, connection);
        }

        /**
         * Forwarded only to the app's listener, because the tracing base class does not handle
         * this event.
         */
        @Override
        public void connectionReleased(Call call, Connection connection) {
            base.connectionReleased(call, connection);
        }

        @Override
        public void requestHeadersStart(Call call) {
            super.requestHeadersStart(call);
            base.requestHeadersStart(call);
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            super.requestHeadersEnd(call, request);
            base.requestHeadersEnd(call, request);
        }

        @Override
        public void requestBodyStart(Call call) {
            super.requestBodyStart(call);
            base.requestBodyStart(call);
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            super.requestBodyEnd(call, byteCount);
            base.requestBodyEnd(call, byteCount);
        }

        @Override
        public void responseHeadersStart(Call call) {
            super.responseHeadersStart(call);
            base.responseHeadersStart(call);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            base.responseHeadersEnd(call, response);
        }

        @Override
        public void responseBodyStart(Call call) {
            super.responseBodyStart(call);
            base.responseBodyStart(call);
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            super.responseBodyEnd(call, byteCount);
            base.responseBodyEnd(call, byteCount);
        }

        /**
         * The record sees the end of the call before the app's listener does.
         */
        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            base.callEnd(call);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
            base.callFailed(call, ioe);
        }
    }
}
