/*
 * Copies every header of an outgoing Apache request into the transaction open on the calling
 * thread, at the moment the client's interceptor chain runs.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.tracer.Tracer;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * Records the headers the client adds to a traced request just before it is sent.
 */
public class ApmRequestInterceptor implements HttpRequestInterceptor {

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // Repeated header names are passed on once per occurrence. Tracer.requestHeader opens a
        // new transaction through builder() if none is open on this thread.
        for (Header header : request.getAllHeaders()) {
            Tracer.requestHeader(header.getName(), header.getValue());
        }
    }
}
