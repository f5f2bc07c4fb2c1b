/*
 * Base OkHttp EventListener that forwards each call event to its own ITracerRecord, which builds
 * the call's transaction. One record is created per listener instance, so a listener is meant to
 * serve a single call, and events reach the record in the order OkHttp fires them. If the agent
 * was not started when the listener was built, no record exists and every event of that call is
 * ignored, even if the agent starts later. connectionReleased is not overridden, so it never
 * reaches the record.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.tracer.ITracerRecord;
import com.netease.mam.agent.tracer.TracerRecordImpl;
import com.netease.mam.agent.tracer.TransactionState;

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
 * The agent's OkHttp listener: while the agent runs, each event of the call goes to a
 * TracerRecordImpl, which reports the finished transaction.
 */
public abstract class MamAbstractEventListener extends EventListener {
    /**
     * Null when the agent was off at construction. Every method checks it before forwarding.
     */
    private final ITracerRecord record;

    protected MamAbstractEventListener() {
        // The record gets a fresh TransactionState.Builder, so no tracing state is shared between
        // listener instances.
        record = AgentConfig.isStarted() ? new TracerRecordImpl(new TransactionState.Builder()) : null;
    }

    @Override
    public void callStart(Call call) {
        if (record != null) record.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (record != null) record.dnsStart(domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (record != null) record.dnsEnd(inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (record != null) record.connectStart(inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        if (record != null) record.secureConnectStart();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (record != null) record.secureConnectEnd();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // Only the protocol's name and the request's host are passed on, not the socket address or
        // proxy. A null protocol is passed on as null.
        if (record != null) record.connectEnd(protocol == null ? null : protocol.toString(), call.request().url().host());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // Only the host reaches the record; the IOException itself is not forwarded here.
        if (record != null) record.connectFailed(call.request().url().host());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // The host is read from the acquired connection's route address, not from the request.
        if (record != null) record.connectionAcquired(connection.route().address().url().host());
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (record != null) record.requestHeaderStart();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // The whole Request and Response objects are handed to the record at header end, so it can
        // read headers there.
        if (record != null) record.requestHeaderEnd(request);
    }

    @Override
    public void requestBodyStart(Call call) {
        if (record != null) record.requestBodyStart();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (record != null) record.requestBodyEnd(byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (record != null) record.responseHeadersStart();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (record != null) record.responseHeadersEnd(response);
    }

    @Override
    public void responseBodyStart(Call call) {
        if (record != null) record.responseBodyStart();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (record != null) record.responseBodyEnd(byteCount);
    }

    @Override
    public void callEnd(Call call) {
        // callEnd and callFailed both pass the Call itself; callFailed also passes the exception
        // that ended it.
        if (record != null) record.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (record != null) record.callFailed(call, ioe);
    }
}
