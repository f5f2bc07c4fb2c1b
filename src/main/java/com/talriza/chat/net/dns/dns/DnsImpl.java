/*
 * Resolves host names for OkHttp through one shared instance. A non-null answer from
 * BackendSetting wins outright. Otherwise the pool, system, HTTP and local strategies are asked in
 * that fixed order. Each one is tried only if the one before it threw.
 */
package com.talriza.chat.net.dns.dns;

import com.talriza.chat.net.BackendSetting;
import com.talriza.chat.net.dns.strategy.HTTPDns;
import com.talriza.chat.net.dns.strategy.IDns;
import com.talriza.chat.net.dns.strategy.LocalDns;
import com.talriza.chat.net.dns.strategy.PoolDns;
import com.talriza.chat.net.dns.strategy.SystemDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class DnsImpl implements Dns {

    private static final String TAG = "DnsImpl";

    /**
     * The four strategies are created once with the singleton and reused for every lookup.
     */
    private final IDns mPoolDns = new PoolDns();
    private final IDns mSystemDns = new SystemDns();
    private final IDns mHTTPDns = new HTTPDns();
    private final IDns mLocalDns = new LocalDns();

    private DnsImpl(){

    }

    /**
     * The holder class is initialised on the first call here, so the instance is created lazily
     * and exactly once.
     */
    public static DnsImpl getInstance() {
        return DnsImpl.InstanceHolder.DNS_IMPL;
    }

    /**
     * Tries the pool, system, HTTP and local resolvers in turn, falling back on any failure.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A non-null list returns at once and bypasses every strategy.
        List<InetAddress> inetAddressList = BackendSetting.lookup(hostname);
        if (inetAddressList != null) {
            return inetAddressList;
        }
        try {
            // A strategy that returns normally ends the chain, even with a null or empty list, and
            // that value is returned. Only a thrown exception moves on to the next resolver.
            inetAddressList = mPoolDns.lookup(hostname);
        } catch (Exception e) {
            try {
                inetAddressList = mSystemDns.lookup(hostname);
            } catch (Exception e1) {
                try {
                    inetAddressList = mHTTPDns.lookup(hostname);
                } catch (Exception e2) {
                    try {
                        inetAddressList = mLocalDns.lookup(hostname);
                    } catch (Exception e3) {
                        // Reached only when all four strategies throw. Their individual causes are
                        // not attached.
                        throw new UnknownHostException("dns lookup error");
                    }
                }
            }
        }
        return inetAddressList;
    }

    private static class InstanceHolder {

        static final DnsImpl DNS_IMPL = new DnsImpl();
    }

}
