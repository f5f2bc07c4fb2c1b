/*
 * Keeps an in-memory status for each domain: whether it is currently marked failed and which
 * DnsType supplied its addresses. A single instance is shared through Companion.getInstance,
 * created lazily on first use, and its constructor seeds every default domain from
 * IpPoolDefaultData as POOL and not failed. Callers record the resolution source with
 * updateDomainDnsType, flag bad domains with markDomainFailed and query isDomainAvailable. IpPool
 * calls refreshWhenDataFetch after each refresh to clear the failed flags, and address lookups
 * read IpPool's shared map instead of being stored here.
 */
package com.talriza.chat.net.dns.internal;

import android.util.Log;

import com.talriza.chat.net.dns.bean.DomainStatus;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理内存中的IP数据
 */
public final class IpManager {

    public static final Companion Companion = new Companion(null);

    public enum DnsType {
        POOL/*服务器IpPool*/, SYSTEM/*系统*/, HTTP/*httpDns*/, LOCAL/*local备用*/;
    }

    private boolean DEBUG;

    /**
     * After construction this holds the 34 default domains; updateDomainDnsType adds any others.
     */
    private ConcurrentHashMap<String, DomainStatus> mDomainStatus = new ConcurrentHashMap<>(45);

    public IpManager() {

        List<String> urlList = IpPoolDefaultData.INSTANCE.getDefaultUrlList();
        for (String item : urlList) {
            // Each default domain starts as available with POOL type, so isDomainAvailable answers
            // for it before any lookup is recorded.
            mDomainStatus.put(item, new DomainStatus(false, DnsType.POOL));
        }
    }

    /**
     * Holder idiom: the IpManager is built when this class is first initialized through
     * getInstance, and JVM class initialization runs that only once across threads.
     */
    private static final class InstanceHolder {

        private InstanceHolder() {
        }

        public static final InstanceHolder INSTANCE = new InstanceHolder();

        private static final IpManager ipManager = new IpManager();

        public final IpManager getIpManager() {
            return ipManager;
        }
    }

    public final boolean getDEBUG() {
        return DEBUG;
    }

    public final ConcurrentHashMap<String, DomainStatus> getMDomainStatus() {
        return mDomainStatus;
    }

    /**
     * Replaces the whole map, so the seeded defaults are lost unless the new map contains them.
     */
    public final void setMDomainStatus(ConcurrentHashMap<String, DomainStatus> value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        mDomainStatus = value;
    }

    /**
     * 根据域名获取IP列表
     */
    public final List<InetAddress> getAddressByDomain(String domain) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        // Reads IpPool's live map, so the result reflects the latest refreshDomainMap; null when
        // the domain has no entry there.
        List<InetAddress> domainAddrList = IpPool.INSTANCE.getDomainMap().get(domain);
        return domainAddrList;
    }

    /**
     * 更新域名对应的DNS类型
     */
    public final void updateDomainDnsType(String domain, DnsType dnsType) {

        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(dnsType, "dnsType");

        // A new domain starts not failed; an existing one keeps its failed flag and only its type
        // changes, e.g. a domain marked failed under POOL stays failed after switching to HTTP
        // until refreshWhenDataFetch runs.
        if (!mDomainStatus.containsKey(domain)) {
            mDomainStatus.put(domain, new DomainStatus(false, dnsType));
            if (DEBUG) {
                Log.d(IpManagerKt.TAG, "updateDomainDnsType : " + domain + ",dnsType : " + dnsType);
            }
        } else {
            DomainStatus domainStatus = mDomainStatus.get(domain);
            if (domainStatus != null && domainStatus.getDnsType() != dnsType) {
                domainStatus.setDnsType(dnsType);
            }
        }
    }

    /**
     * 每次请求远程IP都刷新一次状态
     */
    public final void refreshWhenDataFetch() {
        // Only failed flags are reset; every domain keeps its recorded DnsType.
        for (Map.Entry<String, DomainStatus> item : mDomainStatus.entrySet()) {
            item.getValue().setFailed(false);
        }
    }

    /**
     * 标记域名不可用
     */
    public final void markDomainFailed(String domain) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        // Unknown domains are ignored rather than added, so no status is created here.
        if (!mDomainStatus.containsKey(domain)) {
            return;
        }
        DomainStatus domainStatus = mDomainStatus.get(domain);
        if (domainStatus != null) {
            domainStatus.setFailed(true);
        }
        if (DEBUG) {
            Log.d(IpManagerKt.TAG, "mark domain failed : " + domain);
        }
    }

    /**
     * 判断域名是否可用
     */
    public final boolean isDomainAvailable(String domain) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        DomainStatus domainStatus = mDomainStatus.get(domain);
        Boolean isFailed = domainStatus != null ? domainStatus.isFailed() : null;
        // A domain with no status entry makes this throw a null-pointer exception instead of
        // returning, so callers should ask only about seeded domains or ones passed to
        // updateDomainDnsType.
        if (isFailed == null) {
            Intrinsics.throwNpe();
        }
        boolean isAvailable = !isFailed;//不是null 则直接返回 !isFailed
        if (DEBUG) {
            Log.d(IpManagerKt.TAG, "isDomainAvailable : " + isAvailable);
        }
        return isAvailable;
    }

    public final DnsType getDomainDnsType(String domain) {

        Intrinsics.checkNotNullParameter(domain, "domain");

        DomainStatus domainStatus = mDomainStatus.get(domain);
        return domainStatus != null ? domainStatus.getDnsType() : null;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static IpManager getInstance() {
            return InstanceHolder.INSTANCE.getIpManager();
        }
    }

}
