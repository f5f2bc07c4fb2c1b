/*
 * Writes the status code of each Apache response into the current thread's transaction when the
 * response interceptor chain runs.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.tracer.Tracer;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * Records the status of every response the client receives, redirects included.
 */
public class ApmResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        // A response without a status line is skipped. Because redirect responses pass through
        // here too, several status calls can reach one transaction.
        if (response.getStatusLine() != null) {
            Tracer.status(response.getStatusLine().getStatusCode());
        }
    }
}
