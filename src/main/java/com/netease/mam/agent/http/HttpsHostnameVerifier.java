/*
 * Checks the certificate of a TLS session against several names. The wrapped verifier runs on the
 * name it is given. If that fails, the platform default verifier is run against each added host
 * name until one passes.
 */
package com.netease.mam.agent.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname check of a connection opened to an ip for a host name: the certificate passes when
 * the wrapped verifier accepts the name the URL holds, or the default verifier accepts one of the
 * host names added for it.
 */
public class HttpsHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier delegate;
    private final List<String> hosts = new CopyOnWriteArrayList<>();

    public HttpsHostnameVerifier(HostnameVerifier delegate) {
        // Falls back to the platform default verifier when none is given.
        this.delegate = delegate == null ? HttpsURLConnection.getDefaultHostnameVerifier() : delegate;
    }

    public void addHost(String host) {
        // Null and duplicate names are ignored. The copy-on-write list lets hosts be added while a
        // check is iterating over it.
        if (host != null && !hosts.contains(host)) {
            hosts.add(host);
        }
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (delegate.verify(hostname, session)) {
            return true;
        }
        HostnameVerifier standard = HttpsURLConnection.getDefaultHostnameVerifier();
        for (String host : hosts) {
            if (standard.verify(host, session)) {
                return true;
            }
        }
        return false;
    }
}
