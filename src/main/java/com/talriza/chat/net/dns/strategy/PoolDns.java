/*
 * Serves addresses cached in IpPool, recording the POOL strategy first. A host is answered only
 * when IpManager reports its domain as available and the pool holds a non-empty list for it;
 * otherwise lookup throws UnknownHostException.
 */
package com.talriza.chat.net.dns.strategy;

import com.talriza.chat.net.dns.internal.IpManager;
import com.talriza.chat.net.dns.internal.IpPool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/*
* 本地数据请求缓存
*
* */
public final class PoolDns extends IDns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        markDnsType(hostname, IpManager.DnsType.POOL);

        if (!IpManager.Companion.getInstance().isDomainAvailable(hostname)) {
            throw new UnknownHostException("dns lookup error");
        }

        List<InetAddress> address = IpPool.INSTANCE.getAddress(hostname);

        if (address != null && address.isEmpty() == false) {
            return address;
        }
        throw new UnknownHostException("dns lookup error");
    }
}
