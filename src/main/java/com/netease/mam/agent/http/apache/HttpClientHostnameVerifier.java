package com.netease.mam.agent.http.apache;

import org.apache.http.conn.ssl.X509HostnameVerifier;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Hostname check of the Apache SSL socket factory while requests go to ips: a certificate that
 * fails for the name in the URL (the ip) is checked again against the host names added for that ip.
 */
public class HttpClientHostnameVerifier implements X509HostnameVerifier {
    private final X509HostnameVerifier delegate;
    private final ConcurrentHashMap<String, List<String>> hosts = new ConcurrentHashMap<>();

    public HttpClientHostnameVerifier(X509HostnameVerifier delegate) {
        this.delegate = delegate;
    }

    public void addHost(String ip, String host) {
        if (ip != null && host != null) {
            hosts.putIfAbsent(ip, new CopyOnWriteArrayList<String>());
            if (!hosts.get(ip).contains(host)) {
                hosts.get(ip).add(host);
            }
        }
    }

    private List<String> hostsOf(String ip) {
        List<String> names = hosts.get(ip);
        return names == null ? Collections.<String>emptyList() : names;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        if (delegate.verify(host, session)) {
            return true;
        }
        for (String name : hostsOf(host)) {
            if (delegate.verify(name, session)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void verify(String host, SSLSocket ssl) throws IOException {
        try {
            delegate.verify(host, ssl);
        } catch (IOException e) {
            for (String name : hostsOf(host)) {
                try {
                    delegate.verify(name, ssl);
                    return;
                } catch (IOException ignored) {
                }
            }
            throw e;
        }
    }

    @Override
    public void verify(String host, X509Certificate cert) throws SSLException {
        try {
            delegate.verify(host, cert);
        } catch (SSLException e) {
            for (String name : hostsOf(host)) {
                try {
                    delegate.verify(name, cert);
                    return;
                } catch (SSLException ignored) {
                }
            }
            throw e;
        }
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        try {
            delegate.verify(host, cns, subjectAlts);
        } catch (SSLException e) {
            for (String name : hostsOf(host)) {
                try {
                    delegate.verify(name, cns, subjectAlts);
                    return;
                } catch (SSLException ignored) {
                }
            }
            throw e;
        }
    }
}
