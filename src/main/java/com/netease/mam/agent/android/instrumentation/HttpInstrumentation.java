/*
 * Call-site replacements for URL.openConnection and the HttpClient.execute overloads that, once
 * the agent has started, trace each request and response through Tracer and, when the agent config
 * supplies a DNS resolver, resolve the host themselves and send to the resulting addresses. An
 * execute call first makes sure the client carries the agent's redirect wrapper and interceptors.
 * It then builds one rewritten request per address, keeping the original Host header and, for
 * HTTPS, registering an address-to-name mapping with the hostname verifier. Addresses are tried in
 * order, and one is dropped on SocketException or ConnectTimeoutException; when none remain or
 * none were built, the original request is sent and traced. The lookup duration passes from the
 * resolution step to the tracing step through a per-thread field, so the two must run on the same
 * thread in that order.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.HttpURLConnectionExtension;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.http.HttpsURLConnectionExtension;
import com.netease.mam.agent.http.apache.ApmRedirectHandlerWrapper;
import com.netease.mam.agent.http.apache.ApmRequestInterceptor;
import com.netease.mam.agent.http.apache.ApmResponseInterceptor;
import com.netease.mam.agent.http.apache.HttpClientHostnameVerifier;
import com.netease.mam.agent.http.apache.HttpRequestEntityImpl;
import com.netease.mam.agent.http.apache.HttpResponseEntityImpl;
import com.netease.mam.agent.http.apache.ResponseHandlerImpl;
import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.util.DnsUtils;
import com.netease.mam.agent.util.TimeUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.ProtocolException;
import org.apache.http.RequestLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * All members are static, and each public execute and openConnection accepts and returns exactly
 * what the replaced library call does, so they keep the library's parameter order and return
 * types.
 */
public final class HttpInstrumentation {

    /**
     * Per-thread duration of the most recent custom DNS lookup. It is written by openConnection
     * and both httpDnsAndWrapRequest overloads, and read back by the address-based getRequestInfo
     * overloads. Being per thread, concurrent requests on different threads do not see each
     * other's value, but the read must happen on the thread that did the lookup and before that
     * thread starts another one.
     */
    private static ThreadLocal<Long> dnsTime = new ThreadLocal<>();

    @ReplaceCallSite
    public static URLConnection openConnection(URL url) throws IOException {
        // With the agent not started, the call behaves exactly like URL.openConnection, with no
        // lookup and no wrapping.
        if(!AgentConfig.isStarted()) {
            return url.openConnection();
        }
        // The ordinary connection is opened before any lookup, so the returned extension always
        // holds one connection that uses system name resolution alongside the per-address
        // candidates.
        URLConnection uc = url.openConnection();
        String host = url.getHost();
        long time = TimeUtils.now();
        List<String> address = null;
        // The lookup only runs when an agent instance exists and its config has a resolver;
        // otherwise address stays null and the extension gets an empty candidate list. An
        // IP-literal host is still passed to lookup here, but httpDns then returns null for each
        // address, so no candidates are added.
        if (MamAgent.get() != null && MamAgent.get().getConfig().getDns() != null) {
            address = MamAgent.get().getConfig().getDns().lookup(host);
        }
        // The stored value is the difference of two TimeUtils.now() readings taken around the lookup. It is
        // also set when no lookup happened.
        dnsTime.set(TimeUtils.now() - time);
        // HttpsURLConnection is tested first because it is a subclass of HttpURLConnection;
        // swapping the branches would send HTTPS connections down the plain path and skip the
        // verifier setup. Any other connection type is returned unwrapped.
        if (uc instanceof HttpsURLConnection) {
            List<HttpsURLConnection> ucs = new ArrayList<HttpsURLConnection>();
            if (address != null) {
                for (String ip : address) {
                    URL ipUrl = httpDns(url, ip);
                    if (ipUrl != null) {
                        HttpsURLConnection huc = (HttpsURLConnection) ipUrl.openConnection();
                        // The connection targets the address but sends the original name in the
                        // Host header, so the server still sees the name it was asked for.
                        huc.setRequestProperty("Host", url.getHost());
                        // The connection's own verifier is wrapped and the wrapper is given the
                        // original name through addHost, because this connection's host is now the
                        // address rather than that name.
                        huc.setHostnameVerifier(new HttpsHostnameVerifier(huc.getHostnameVerifier()));
                        ((HttpsHostnameVerifier) huc.getHostnameVerifier()).addHost(url.getHost());
                        ucs.add(huc);
                    }
                }
            }
            // Candidates keep the lookup's order; the extension also receives this thread's lookup
            // duration, read right after it was stored above.
            return new HttpsURLConnectionExtension((HttpsURLConnection) uc, ucs, dnsTime.get());
        } else if (uc instanceof HttpURLConnection) {
            // Plain HTTP needs no verifier, so each candidate only gets the Host header.
            List<HttpURLConnection> ucs = new ArrayList<HttpURLConnection>();
            if (address != null) {
                for (String ip : address) {
                    URL ipUrl = httpDns(url, ip);
                    if (ipUrl != null) {
                        HttpURLConnection huc = (HttpURLConnection) ipUrl.openConnection();
                        huc.setRequestProperty("Host", url.getHost());
                        ucs.add(huc);
                    }
                }
            }
            return new HttpURLConnectionExtension((HttpURLConnection) uc, ucs, dnsTime.get());
        }
        return uc;
    }

    @ReplaceCallSite
    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        // Same flow as openConnection(URL), except that the primary connection is opened through
        // the given proxy.
        if(!AgentConfig.isStarted()) {
            return url.openConnection(proxy);
        }
        URLConnection uc = url.openConnection(proxy);
        String host = url.getHost();
        long time = TimeUtils.now();
        List<String> address = null;
        if (MamAgent.get() != null && MamAgent.get().getConfig().getDns() != null) {
            address = MamAgent.get().getConfig().getDns().lookup(host);
        }
        dnsTime.set(TimeUtils.now() - time);
        if (uc instanceof HttpsURLConnection) {
            List<HttpsURLConnection> ucs = new ArrayList<HttpsURLConnection>();
            if (address != null) {
                for (String ip : address) {
                    URL ipUrl = httpDns(url, ip);
                    if (ipUrl != null) {
                        HttpsURLConnection huc = (HttpsURLConnection) ipUrl.openConnection();
                        huc.setRequestProperty("Host", url.getHost());
                        huc.setHostnameVerifier(new HttpsHostnameVerifier(huc.getHostnameVerifier()));
                        ((HttpsHostnameVerifier) huc.getHostnameVerifier()).addHost(url.getHost());
                        ucs.add(huc);
                    }
                }
            }
            return new HttpsURLConnectionExtension((HttpsURLConnection) uc, ucs, dnsTime.get());
        } else if (uc instanceof HttpURLConnection) {
            List<HttpURLConnection> ucs = new ArrayList<HttpURLConnection>();
            if (address != null) {
                for (String ip : address) {
                    URL ipUrl = httpDns(url, ip);
                    if (ipUrl != null) {
                        HttpURLConnection huc = (HttpURLConnection) ipUrl.openConnection();
                        huc.setRequestProperty("Host", url.getHost());
                        ucs.add(huc);
                    }
                }
            }
            return new HttpURLConnectionExtension((HttpURLConnection) uc, ucs, dnsTime.get());
        }
        return uc;
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) {
        try {
            // Agent not started: the original call runs untouched, and its checked exceptions
            // still leave through the outer catch and sneakyThrow.
            if(!AgentConfig.isStarted()) {
                return client.execute(request);
            }
            // Runs on every request; its instanceof checks mean repeated calls add nothing once
            // the wrappers and interceptors are present.
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            // ips is passed by reference and collects every address the lookup returned, so each
            // attempt can report the full set. A null result means custom resolution does not
            // apply and the loop is skipped.
            List<RequestWrapper> requestWrappers = httpDnsAndWrapRequest(client, request, ips);
            // Addresses are tried in lookup order. Example: with addresses A and B, a
            // SocketException on A removes it and B is tried; if B then times out while
            // connecting, the list is empty, the loop ends and the original request goes out with
            // system resolution. Any other IOException is traced and rethrown at once, with
            // neither further addresses nor the fallback tried.
            while (requestWrappers != null && requestWrappers.size() > 0) {
                try {
                    RequestWrapper requestWrapper = requestWrappers.get(0);
                    HttpUriRequest tracedRequest = getRequestInfo(requestWrapper, request, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    return getResponseInfo(client.execute(tracedRequest));
                } catch (SocketException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            // Fallback path, also taken directly when httpDnsAndWrapRequest returned null or an
            // empty list; it traces the caller's request with no address information.
            try {
                HttpUriRequest tracedRequest = getRequestInfo(request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return getResponseInfo(client.execute(tracedRequest));
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            // Turns any checked exception back into an unchecked throw, so this replacement keeps
            // the library's signature without a throws clause; the object thrown is the original
            // one, not a wrapper.
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(request, context);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<RequestWrapper> requestWrappers = httpDnsAndWrapRequest(client, request, ips);
            while (requestWrappers != null && requestWrappers.size() > 0) {
                try {
                    RequestWrapper requestWrapper = requestWrappers.get(0);
                    HttpUriRequest tracedRequest = getRequestInfo(requestWrapper, request, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    return getResponseInfo(client.execute(tracedRequest, context));
                } catch (SocketException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpUriRequest tracedRequest = getRequestInfo(request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return getResponseInfo(client.execute(tracedRequest, context));
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(target, request);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<HttpModel> httpModels = httpDnsAndWrapRequest(client, target, request, ips);
            while (httpModels != null && httpModels.size() > 0) {
                try {
                    HttpModel httpModel = httpModels.get(0);
                    HttpRequest tracedRequest = getRequestInfo(httpModel, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    // Sends to the address-based host rather than target; the original target is
                    // used again only by the fallback below.
                    return getResponseInfo(client.execute(httpModel.getHttpHost(), tracedRequest));
                } catch (SocketException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpRequest tracedRequest = getRequestInfo(target, request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return getResponseInfo(client.execute(target, tracedRequest));
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request, HttpContext context) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(target, request, context);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<HttpModel> httpModels = httpDnsAndWrapRequest(client, target, request, ips);
            while (httpModels != null && httpModels.size() > 0) {
                try {
                    HttpModel httpModel = httpModels.get(0);
                    HttpRequest tracedRequest = getRequestInfo(httpModel, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    return getResponseInfo(client.execute(httpModel.getHttpHost(), tracedRequest, context));
                } catch (SocketException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpRequest tracedRequest = getRequestInfo(target, request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return getResponseInfo(client.execute(target, tracedRequest, context));
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> responseHandler) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(request, responseHandler);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<RequestWrapper> requestWrappers = httpDnsAndWrapRequest(client, request, ips);
            while (requestWrappers != null && requestWrappers.size() > 0) {
                try {
                    RequestWrapper requestWrapper = requestWrappers.get(0);
                    HttpUriRequest tracedRequest = getRequestInfo(requestWrapper, request, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    // A SocketException thrown from this call moves on to the next address,
                    // including one raised while the handler reads the body, so the handler can
                    // run more than once for a single call.
                    return client.execute(tracedRequest, wrapHandler(responseHandler));
                } catch (SocketException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpUriRequest tracedRequest = getRequestInfo(request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return client.execute(tracedRequest, wrapHandler(responseHandler));
            } catch (ClientProtocolException cpe) {
                Tracer.exception(cpe);
                throw cpe;
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(request, responseHandler, context);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<RequestWrapper> requestWrappers = httpDnsAndWrapRequest(client, request, ips);
            while (requestWrappers != null && requestWrappers.size() > 0) {
                try {
                    RequestWrapper requestWrapper = requestWrappers.get(0);
                    HttpUriRequest tracedRequest = getRequestInfo(requestWrapper, request, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    return client.execute(tracedRequest, wrapHandler(responseHandler), context);
                } catch (SocketException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    requestWrappers.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpUriRequest tracedRequest = getRequestInfo(request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return client.execute(tracedRequest, wrapHandler(responseHandler), context);
            } catch (ClientProtocolException cpe) {
                Tracer.exception(cpe);
                throw cpe;
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(target, request, responseHandler);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<HttpModel> httpModels = httpDnsAndWrapRequest(client, target, request, ips);
            while (httpModels != null && httpModels.size() > 0) {
                try {
                    HttpModel httpModel = httpModels.get(0);
                    HttpRequest tracedRequest = getRequestInfo(httpModel, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    return client.execute(httpModel.getHttpHost(), tracedRequest, wrapHandler(responseHandler));
                } catch (SocketException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpRequest tracedRequest = getRequestInfo(target, request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return client.execute(target, tracedRequest, wrapHandler(responseHandler));
            } catch (ClientProtocolException cpe) {
                Tracer.exception(cpe);
                throw cpe;
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) {
        try {
            if(!AgentConfig.isStarted()) {
                return client.execute(target, request, responseHandler, context);
            }
            setApmRedirectHandlerWrapper(client);

            List<String> ips = new ArrayList<>();
            List<HttpModel> httpModels = httpDnsAndWrapRequest(client, target, request, ips);
            while (httpModels != null && httpModels.size() > 0) {
                try {
                    HttpModel httpModel = httpModels.get(0);
                    HttpRequest tracedRequest = getRequestInfo(httpModel, ips);
                    Tracer.proxy(checkUseProxy(client, tracedRequest));
                    return client.execute(httpModel.getHttpHost(), tracedRequest, wrapHandler(responseHandler), context);
                } catch (SocketException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (ConnectTimeoutException se) {
                    httpModels.remove(0);
                    Tracer.exception(se);
                    continue;
                } catch (IOException ioe) {
                    Tracer.exception(ioe);
                    throw ioe;
                }
            }
            try {
                HttpRequest tracedRequest = getRequestInfo(target, request);
                Tracer.proxy(checkUseProxy(client, tracedRequest));
                return client.execute(target, tracedRequest, wrapHandler(responseHandler), context);
            } catch (ClientProtocolException cpe) {
                Tracer.exception(cpe);
                throw cpe;
            } catch (IOException ioe) {
                Tracer.exception(ioe);
                throw ioe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only AbstractHttpClient exposes its redirect handler and interceptor lists; other HttpClient
     * implementations are left as they are and get only the tracing done in execute.
     */
    private static void setApmRedirectHandlerWrapper(HttpClient client) {
        if (client instanceof AbstractHttpClient) {
            final AbstractHttpClient finalClient = (AbstractHttpClient) client;
            RedirectHandler redirectHandler = finalClient.getRedirectHandler();
            // A null handler stays null, and an already wrapped one is not wrapped again, so
            // repeated calls never nest wrappers.
            if (redirectHandler != null && !(redirectHandler instanceof ApmRedirectHandlerWrapper)) {
                finalClient.setRedirectHandler(new ApmRedirectHandlerWrapper(redirectHandler));
            }
            // The request interceptor is appended at the end of the list, and only when no
            // interceptor of that type is present yet.
            boolean hasApmRequestInterceptor = false;
            for (int i = 0, size = finalClient.getRequestInterceptorCount(); i < size; ++i) {
                HttpRequestInterceptor interceptor = finalClient.getRequestInterceptor(i);
                if (interceptor instanceof ApmRequestInterceptor) {
                    hasApmRequestInterceptor = true;
                    break;
                }
            }
            if (!hasApmRequestInterceptor) {
                finalClient.addRequestInterceptor(new ApmRequestInterceptor());
            }
            //放最前面截获
            boolean hasApmResponseInterceptor = false;
            for (int i = 0, size = finalClient.getResponseInterceptorCount(); i < size; ++i) {
                HttpResponseInterceptor interceptor = finalClient.getResponseInterceptor(i);
                if (interceptor instanceof ApmResponseInterceptor) {
                    hasApmResponseInterceptor = true;
                    break;
                }
            }
            // Added only when the scan found none, so the insert at position zero happens once per
            // client.
            if (!hasApmResponseInterceptor) {
                finalClient.addResponseInterceptor(new ApmResponseInterceptor(), 0);
            }
        }
    }

    /**
     * Fallback tracing. fetchStart is keyed by the request's hashCode and tagged as an Apache
     * request; when it returns false, nothing is recorded, but the same request is still returned
     * and sent.
     */
    private static HttpUriRequest getRequestInfo(HttpUriRequest request) {
        if(Tracer.fetchStart(request.hashCode(), "apache")) {
            Tracer.url(request.getURI().toString());
            Header[] heads = request.getAllHeaders();
            for (Header head : heads) {
                Tracer.requestHeader(head.getName(), head.getValue());
            }
            // Done last, after the headers are read, and only for requests that are being traced.
            wrapRequestEntity(request);
        }
        return request;
    }

    /**
     * request is the address-based wrapper and originalRequest is the caller's request. The traced
     * URL carries the host name while the ip comes from the wrapper's URI host, so the record
     * shows both the name and the address actually used.
     */
    private static HttpUriRequest getRequestInfo(HttpUriRequest request, HttpUriRequest originalRequest, List<String> ips) {
        if(Tracer.fetchStart(request.hashCode(), "apache")) {
            Tracer.url(originalRequest.getURI().toString());
            Tracer.ip(request.getURI().getHost());
            Tracer.httpDns(true);
            // Reads the duration stored by httpDnsAndWrapRequest earlier on this thread; a call
            // from another thread would read that thread's value or null.
            Tracer.dnsTime(dnsTime.get());
            // Every resolved address is reported, including ones already dropped and ones whose
            // wrapper could not be built, because ips is filled before each wrapper is made.
            for (String ip : ips) {
                Tracer.tcpIp(ip);
            }
            // Headers come from the wrapper, which holds copies of the caller's headers with the
            // Host header set to the original name.
            Header[] heads = request.getAllHeaders();
            for (Header head : heads) {
                Tracer.requestHeader(head.getName(), head.getValue());
            }
            wrapRequestEntity(request);
        }
        return request;
    }

    /**
     * Fallback tracing for the target-host variants. When getUrl cannot build a URL, the trace
     * gets no URL, but the headers and the entity are still handled.
     */
    private static HttpRequest getRequestInfo(HttpHost target, HttpRequest request) {
        if(Tracer.fetchStart(request.hashCode(), "apache")) {
            String apiUrl = getUrl(target, request);
            if(apiUrl != null) {
                Tracer.url(apiUrl);
            }
            Header[] heads = request.getAllHeaders();
            for (Header head : heads) {
                Tracer.requestHeader(head.getName(), head.getValue());
            }
            wrapRequestEntity(request);
        }
        return request;
    }

    /**
     * Address-based tracing for an HttpModel entry: the URL recorded is the one built from the
     * original target, and the ip is the address this entry was built for.
     */
    private static HttpRequest getRequestInfo(HttpModel httpModel, List<String> ips) {
        HttpRequest request = httpModel.getHttpRequest();
        if(Tracer.fetchStart(request.hashCode(), "apache")) {
            Tracer.url(httpModel.getUrl());
            Tracer.ip(httpModel.getIp());
            Tracer.httpDns(true);
            Tracer.dnsTime(dnsTime.get());
            for (String ip : ips) {
                Tracer.tcpIp(ip);
            }
            Header[] heads = request.getAllHeaders();
            for (Header head : heads) {
                Tracer.requestHeader(head.getName(), head.getValue());
            }
            wrapRequestEntity(request);
        }
        return request;
    }

    /**
     * Records the response end, the status and every header, then reads only the first
     * Content-Length header. Example: a value of 512 reports 512 bytes and calls readEnd at once;
     * an unparsable value reports no bytes but still calls readEnd. With no such header and a
     * non-null entity, the entity is replaced by HttpResponseEntityImpl, and readEnd is not called
     * here.
     */
    public static HttpResponse getResponseInfo(HttpResponse httpResponse) {
        Tracer.responseEnd();
        Tracer.status(httpResponse.getStatusLine().getStatusCode());
        Header[] heads = httpResponse.getAllHeaders();
        for (Header head : heads) {
            Tracer.responseHeader(head.getName(), head.getValue());
        }
        Header[] cls = httpResponse.getHeaders("Content-Length");
        boolean cl = false;
        if (cls != null && cls.length > 0) {
            try {
                long contentLength = Long.parseLong(cls[0].getValue());
                Tracer.bytesReceived(contentLength);
                cl = true;
                Tracer.readEnd();
            } catch (NumberFormatException nfe) {
                cl = true;
                Tracer.readEnd();
            }
        }
        // A response with neither a Content-Length header nor an entity gets no readEnd call from
        // this method.
        if (!cl && httpResponse.getEntity() != null) {
            httpResponse.setEntity(new HttpResponseEntityImpl(httpResponse.getEntity()));
        }
        return httpResponse;
    }

    /**
     * Only requests that carry a non-null entity are changed; requests without a body pass
     * through. The new entity wraps the old one, so the original entity object stays inside it.
     */
    private static void wrapRequestEntity(HttpRequest request) {
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
            if (entityRequest.getEntity() != null) {
                entityRequest.setEntity(new HttpRequestEntityImpl(entityRequest.getEntity()));
            }
        }
    }

    /**
     * Called once per attempt, so each address attempt and the fallback pass the result of a fresh
     * ResponseHandlerImpl.wrap call to the client.
     */
    private static <T> ResponseHandler<? extends T> wrapHandler(ResponseHandler<? extends T> responseHandler) {
        return ResponseHandlerImpl.wrap(responseHandler);
    }

    private static String getUrl(final HttpHost target, final HttpRequest request) {
        String apiUrl = null;
        RequestLine line = request.getRequestLine();
        if (line != null) {
            final String uri = line.getUri();
            final boolean absoluteUri = uri != null && uri.length() >= 10 && uri.substring(0, 10).contains("://");
            final boolean relativeUri = !absoluteUri;
            if (relativeUri && uri != null) {
                if (target != null) {
                    String host = target.toURI();
                    apiUrl = host + (host.endsWith("/") || uri.startsWith("/") ? "" : "/") + uri;
                }
            } else if (absoluteUri) {
                apiUrl = uri;
            }
        }
        return apiUrl;
    }

    /**
     * The wrapper's URI and headers can be changed without touching the caller's request. The
     * entity-enclosing wrapper is chosen for requests that can carry a body, so the body travels
     * with it; ProtocolException comes from the wrapper constructors.
     */
    private static RequestWrapper wrapRequest(final HttpRequest request) throws ProtocolException {
        if (request instanceof HttpEntityEnclosingRequest) {
            return new EntityEnclosingRequestWrapper((HttpEntityEnclosingRequest) request);
        } else {
            return new RequestWrapper(request);
        }
    }

    /**
     * Returns null when custom resolution does not apply: no agent or resolver, a missing client,
     * request or URI, a null host, a host that is already an IP, or an empty lookup. Callers then
     * take the fallback path. Otherwise it returns one wrapper per address, in lookup order,
     * skipping addresses whose URI cannot be built, so the list may still be empty.
     */
    private static List<RequestWrapper> httpDnsAndWrapRequest(HttpClient client, HttpUriRequest request, List<String> ips) {
        // 如果httpDns配置了，才调用httpDns
        if(MamAgent.get() == null || MamAgent.get().getConfig().getDns() == null) {
            return null;
        }

        if (client == null || request == null || request.getURI() == null) {
            return null;
        }
        String host = request.getURI().getHost();
        if (host == null || DnsUtils.isIp(host)) {
            return null;
        }
        long time = TimeUtils.now();
        List<String> address = MamAgent.get().getConfig().getDns().lookup(host);
        // Stored before the empty check, so a lookup that returns nothing still updates this
        // thread's duration.
        dnsTime.set(TimeUtils.now() - time);
        if (address == null || address.size() == 0) {
            return null;
        }
        List<RequestWrapper> requestWrappers = new ArrayList<>(address.size());
        String originUrl = request.getURI().toString();
        for (String ip : address) {
            try {
                // Added before anything that can throw, so ips holds every address even when its
                // wrapper is skipped.
                ips.add(ip);
                String url = originUrl.replaceFirst(host, ip);
                // 重新生成Request
                RequestWrapper requestWrapper = wrapRequest(request);
                requestWrapper.setHeaders(request.getAllHeaders());
                requestWrapper.setURI(new URI(url));
                // setHeaders copied the caller's headers first; this replaces any Host header
                // among them with the original name.
                requestWrapper.setHeader("Host", host);
                String scheme = request.getURI().getScheme();
                if (scheme != null && scheme.equals("https")) {
                    // The verifier change is made on the library's shared default SSL socket
                    // factory, so it applies to every client using that factory, and each HTTPS
                    // address registers its ip-to-host pair there.
                    org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
                    if (!(socketFactory.getHostnameVerifier() instanceof HttpClientHostnameVerifier)) {
                        socketFactory.setHostnameVerifier(new HttpClientHostnameVerifier(socketFactory.getHostnameVerifier()));
                    }
                    ((HttpClientHostnameVerifier) socketFactory.getHostnameVerifier()).addHost(ip, host);
                }
                requestWrappers.add(requestWrapper);
            } catch (ProtocolException | URISyntaxException e) {
                continue;
            }
        }
        return requestWrappers;
    }

    /**
     * Same rules as the URI overload, but the host comes from the URL built by getUrl. A request
     * with no absolute URI and no target, or a string java.net.URL cannot parse, returns null.
     */
    private static List<HttpModel> httpDnsAndWrapRequest(HttpClient client, HttpHost target, HttpRequest request, List<String> ips) {
        // 如果httpDns配置了，才调用httpDns
        if(MamAgent.get() == null || MamAgent.get().getConfig().getDns() == null) {
            return null;
        }
        if (client == null || request == null) {
            return null;
        }
        String urlStr = getUrl(target, request);
        if (urlStr == null) {
            return null;
        }
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return null;
        }
        String host = url.getHost();
        if (host == null || DnsUtils.isIp(host)) {
            return null;
        }
        long time = TimeUtils.now();
        List<String> address = MamAgent.get().getConfig().getDns().lookup(host);
        dnsTime.set(TimeUtils.now() - time);
        if (address == null || address.size() == 0) {
            return null;
        }
        List<HttpModel> httpModels = new ArrayList<>(address.size());
        for (String ip : address) {
            try {
                ips.add(ip);
                HttpHost httpHost = null;
                if (target != null) {
                    // With a null target, httpHost stays null, and the address is carried only in
                    // the wrapper's URI.
                    httpHost = new HttpHost(ip, target.getPort(), target.getSchemeName());
                }
                // The replacement is applied to the string built by getUrl, so it follows the same
                // first-regex-match rule. The original urlStr, not ipUrlStr, is what HttpModel keeps
                // as the traced URL.
                String ipUrlStr = urlStr.replaceFirst(host, ip);
                // 重新生成Request
                RequestWrapper requestWrapper = wrapRequest(request);
                requestWrapper.setHeaders(request.getAllHeaders());
                requestWrapper.setURI(new URI(ipUrlStr));
                requestWrapper.setHeader("Host", host);
                // Uses the scheme of the URL built by getUrl, not the target's scheme name.
                String scheme = url.getProtocol();
                if (scheme != null && scheme.equals("https")) {
                    org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
                    if (!(socketFactory.getHostnameVerifier() instanceof HttpClientHostnameVerifier)) {
                        socketFactory.setHostnameVerifier(new HttpClientHostnameVerifier(socketFactory.getHostnameVerifier()));
                    }
                    ((HttpClientHostnameVerifier) socketFactory.getHostnameVerifier()).addHost(ip, host);
                }
                httpModels.add(new HttpModel(httpHost, requestWrapper, urlStr, ip));
            } catch (Exception e) {
                continue;
            }
        }
        return httpModels;
    }
    /**
     * Holds what one address attempt needs: the host to send to, the rewritten request, the
     * original URL for tracing and the address it was built for. The fields are set only in the
     * constructor.
     */
    static class HttpModel {
        private HttpHost host;
        private HttpRequest request;
        private String url;
        private String ip;
        HttpModel(HttpHost host, HttpRequest request, String url, String ip) {
            this.host = host;
            this.request = request;
            this.url = url;
            this.ip = ip;
        }
        HttpHost getHttpHost() {
            return host;
        }
        HttpRequest getHttpRequest() {
            return request;
        }
        String getUrl() {
            return url;
        }
        String getIp() {
            return ip;
        }
    }

    /**
     * Returns null when the URL's host is null or already an IP, when ip is null, or when the
     * rewritten string is not a valid URL. Otherwise it returns the same URL with the first regex
     * match of the host replaced by ip.
     */
    static URL httpDns(URL url, String ip) {
        String host = url.getHost();
        if (host == null || DnsUtils.isIp(host)) {
            return null;
        }
        if (ip == null) {
            return null;
        }
        String myUrl = url.toString().replaceFirst(host, ip);
        try {
            return new URL(myUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A DEFAULT_PROXY parameter on the request is checked first, then one on the client, with
     * NO_HOST meaning none. Failing both, an AbstractHttpClient counts as proxied when its route
     * planner is non-null and its class name is anything other than ProxySelectorRoutePlanner.
     * Other clients without those parameters give false.
     */
    private static boolean checkUseProxy(HttpClient client, HttpRequest request) {
        HttpParams params = request.getParams();
        HttpHost requestProxy = (HttpHost) params.getParameter(ConnRoutePNames.DEFAULT_PROXY);
        params = client.getParams();
        HttpHost clientProxy = (HttpHost) params.getParameter(ConnRoutePNames.DEFAULT_PROXY);
        if (requestProxy != null && !ConnRouteParams.NO_HOST.equals(requestProxy)) {
            return true;
        } else if (clientProxy != null && !ConnRouteParams.NO_HOST.equals(clientProxy)) {
            return true;
        } else if (client instanceof AbstractHttpClient) {
            HttpRoutePlanner routePlanner = ((AbstractHttpClient) client).getRoutePlanner();
            if (routePlanner != null && !routePlanner.getClass().getName().equals("org.apache.http.impl.conn.ProxySelectorRoutePlanner")) {
                return true;
            }
        }
        return false;
    }

    // Rethrows checked exceptions without declaring them on the call-site replacements
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler asks for no
        // declaration, and the erased cast does nothing at run time. The RuntimeException return
        // type only lets callers write throw sneakyThrow(t), which tells the compiler the path
        // ends there.
        throw (T) thrown;
    }
}
