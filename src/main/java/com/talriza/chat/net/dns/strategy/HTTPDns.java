/*
 * Resolves host names through the DNS-over-HTTPS resolver built by DohProviders. Each lookup first
 * records the HTTP strategy for the host with markDnsType, then times the resolver call and
 * reports the elapsed milliseconds through logReport. The resolver can be replaced with setMDns,
 * and lookup uses whatever mDns holds at call time.
 */
package com.talriza.chat.net.dns.strategy;

import com.talriza.chat.net.dns.dns.DohProviders;
import com.talriza.chat.net.dns.internal.IpManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public final class HTTPDns extends IDns {

    private Dns mDns;

    public HTTPDns() {
        // A default-configured client is built here just for the resolver.
        OkHttpClient client = new OkHttpClient.Builder().build();
        Dns dns = DohProviders.buildGoogle(client);
        mDns = dns;
    }

    public final Dns getMDns() {
        return mDns;
    }

    public final void setMDns(Dns dns) {
        mDns = dns;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        markDnsType(hostname, IpManager.DnsType.HTTP);

        long st = System.currentTimeMillis();
        // If the resolver throws, the exception propagates and no timing is reported.
        List<InetAddress> list = mDns.lookup(hostname);
        logReport("HTTPDns", hostname, System.currentTimeMillis() - st);

        return list;
    }
}
