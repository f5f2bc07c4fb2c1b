/*
 * Per-call sink for OkHttp events. Most methods receive only the values a recorder needs, such as
 * hosts, the protocol name and byte counts, rather than the listener's full arguments. Only
 * callStart, callEnd, callFailed and exception receive the Call, and only the header-end methods
 * receive the whole Request or Response.
 */
package com.netease.mam.agent.tracer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the OkHttp events of one call, as MamAbstractEventListener hands them on.
 */
public interface ITracerRecord {
    void callStart(Call call);

    void dnsStart(String host);

    void dnsEnd(List<InetAddress> addresses);

    void connectStart(InetSocketAddress inetSocketAddress, Proxy proxy);

    void secureConnectStart();

    void secureConnectEnd();

    void connectEnd(String protocol, String host);

    void connectFailed(String host);

    void connectionAcquired(String host);

    void exception(Call call, Exception exception);

    void connectionReuse();

    void requestHeaderStart();

    void requestHeaderEnd(Request request);

    void requestBodyStart();

    /**
     * Receives the total byte count that OkHttp reports when the body ends.
     */
    void requestBodyEnd(long requestBodySize);

    void responseHeadersStart();

    void responseHeadersEnd(Response response);

    void responseBodyStart();

    void responseBodyEnd(long responseBodySize);

    void callEnd(Call call);

    void callFailed(Call call, IOException ioe);
}
