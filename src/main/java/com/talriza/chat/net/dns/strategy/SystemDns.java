/*
 * Resolves through OkHttp's platform resolver, Dns.SYSTEM, after recording the SYSTEM strategy for
 * the host; unlike HTTPDns and LocalDns, it logs no timing report.
 */
package com.talriza.chat.net.dns.strategy;

import com.talriza.chat.net.dns.internal.IpManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public final class SystemDns extends IDns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        markDnsType(hostname, IpManager.DnsType.SYSTEM);

        return Dns.SYSTEM.lookup(hostname);
    }
}
