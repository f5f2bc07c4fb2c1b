/*
 * Wraps an Apache RedirectHandler: the wrapped handler still decides whether to redirect and
 * where, and every location it resolves is also written to the current thread's traced transaction
 * as its url.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.tracer.Tracer;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * The client's redirect handler, with each followed redirect's target recorded as the
 * transaction's url.
 */
public class ApmRedirectHandlerWrapper implements RedirectHandler {
    private final RedirectHandler delegate;

    public ApmRedirectHandlerWrapper(RedirectHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return delegate.isRedirectRequested(response, context);
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        URI uri = delegate.getLocationURI(response, context);
        // A null location is skipped so no url is written for it. The uri is returned unchanged
        // either way.
        if (uri != null) {
            Tracer.url(uri.toString());
        }
        return uri;
    }
}
