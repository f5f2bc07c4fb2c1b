/*
 * Redirects backend traffic to a server named by a system property. Every entry point reads the
 * property afresh through getBackend, so setting or clearing it takes effect on the next call.
 * isBackendHost decides which hosts apply, and rewrite and redirect build the new URL and request.
 * The shared interceptor applies these to OkHttp calls, while lookup and backendAddresses give DNS
 * answers that carry the requested name but the backend's IP addresses. FIXED_ADDRESSES is filled
 * by addFixedAddress and read from any thread.
 */
package com.talriza.chat.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The backend setting: when the system property lannetro.backend holds a base address (for example
 * http://127.0.0.1:18080), every request to a backend host (a host ending in .example, or a fixed
 * address of the DNS chain) goes to that scheme, host and port instead, keeping path and query and
 * carrying the original host in X-Backend-Host. Without the property nothing changes.
 */
public final class BackendSetting {
    public static final String PROPERTY = "lannetro.backend";
    public static final String HEADER_BACKEND_HOST = "X-Backend-Host";

    /**
     * Concurrent set, since addresses may be added while requests on other threads check hosts.
     */
    private static final Set<String> FIXED_ADDRESSES = ConcurrentHashMap.newKeySet();

    private static final Interceptor INTERCEPTOR = chain -> {
        Request request = chain.request();
        HttpUrl target = rewrite(request.url());
        // rewrite returns the very same HttpUrl when nothing applies, so the identity test passes
        // the untouched request on without copying it or adding the header.
        return chain.proceed(target == request.url() ? request : redirect(request, target));
    };

    private BackendSetting() {
    }

    /** The backend base address, or null when the property is absent or not a URL. */
    public static HttpUrl getBackend() {
        return baseAddress(PROPERTY);
    }

    /** The base address that a setting (system property) holds, or null when it is absent or not a URL. */
    public static HttpUrl baseAddress(String property) {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // HttpUrl.parse returns null for text that is not an http or https URL, which disables the
        // setting just as an absent property does.
        return HttpUrl.parse(value.trim());
    }

    /** The url sent to base's scheme, host and port instead, path and query kept. */
    public static HttpUrl pointAt(HttpUrl url, HttpUrl base) {
        return url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }

    /** The request sent to target instead, carrying its original host in X-Backend-Host. */
    public static Request redirect(Request request, HttpUrl target) {
        // header replaces any X-Backend-Host already on the request, and its value is the host the
        // request had before redirection.
        return request.newBuilder()
                .url(target)
                .header(HEADER_BACKEND_HOST, request.url().host())
                .build();
    }

    public static boolean isEnabled() {
        return getBackend() != null;
    }

    /** Records an address the DNS chain hands out from its fixed tables. */
    public static void addFixedAddress(String ip) {
        if (ip != null) {
            FIXED_ADDRESSES.add(ip);
        }
    }

    public static boolean isBackendHost(String host) {
        if (host == null) {
            return false;
        }
        // Lowercased and stripped of one trailing dot, so API.A.EXAMPLE. counts as api.a.example;
        // fixed addresses are matched exactly against that form.
        String name = host.toLowerCase(Locale.US);
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.endsWith(".example") || FIXED_ADDRESSES.contains(name);
    }

    /** The url pointed at the backend, or the same instance when nothing applies. */
    public static HttpUrl rewrite(HttpUrl url) {
        HttpUrl backend = getBackend();
        if (backend == null || url == null || !isBackendHost(url.host())) {
            return url;
        }
        return pointAt(url, backend);
    }

    /** String form for clients that are not OkHttp; returns the same string when nothing applies. */
    public static String rewrite(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl target = rewrite(parsed);
        // A rewritten URL is rebuilt by HttpUrl, so it comes back in HttpUrl's normalised string
        // form.
        return target == parsed ? url : target.toString();
    }

    /** The original host to send in X-Backend-Host, or null when the url is not redirected. */
    public static String originalHost(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        // Uses the same tests as rewrite, so this is non-null exactly when rewrite(url) changes
        // the URL.
        if (parsed == null || getBackend() == null || !isBackendHost(parsed.host())) {
            return null;
        }
        return parsed.host();
    }

    /** Interceptor for OkHttp clients; add it after the interceptors that change the host. */
    public static Interceptor interceptor() {
        return INTERCEPTOR;
    }

    /**
     * For the DNS chain: the backend's addresses named as hostname when the setting applies to the
     * host, else null.
     */
    public static List<InetAddress> lookup(String hostname) throws UnknownHostException {
        HttpUrl backend = getBackend();
        // Null rather than an empty list signals that the setting does not apply to this host.
        if (backend == null || !isBackendHost(hostname)) {
            return null;
        }
        return backendAddresses(backend, hostname);
    }

    /** The backend's addresses under the given name, or null when the setting is absent. */
    public static List<InetAddress> backendAddresses(String hostname) throws UnknownHostException {
        HttpUrl backend = getBackend();
        return backend == null ? null : backendAddresses(backend, hostname);
    }

    private static List<InetAddress> backendAddresses(HttpUrl backend, String hostname) throws UnknownHostException {
        List<InetAddress> list = new ArrayList<>();
        // Resolves the backend host, which may be a name or an IP literal, then relabels each
        // address with the requested hostname using the same bytes, so connections reach the
        // backend while the address still reports the original name.
        for (InetAddress address : InetAddress.getAllByName(backend.host())) {
            list.add(InetAddress.getByAddress(hostname, address.getAddress()));
        }
        return list;
    }
}
