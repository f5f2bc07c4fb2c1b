/*
 * Holds the shared domain-to-address map that IpManager reads. On first use it is filled with
 * IpPoolDefaultData's built-in addresses. refreshDomainMap later replaces the contents with
 * fetched data and then clears every failed flag in IpManager.
 */
package com.talriza.chat.net.dns.internal;

import com.talriza.chat.net.dns.database.IDomainEntityDao;
import com.talriza.chat.net.dns.strategy.IDns;
import com.talriza.chat.room.AppDatabaseHolder;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
public final class IpPool {

    private static final IDomainEntityDao domainEntityDao = AppDatabaseHolder.getInstance().getDatabase().domainEntityDao();

    private static final ConcurrentHashMap<String, List<InetAddress>> mAddressMap = new ConcurrentHashMap<>();

    /**
     * Declared after mAddressMap so the map already exists when the constructor fills it; in the
     * reverse order the constructor would find it null.
     */
    public static final IpPool INSTANCE = new IpPool();

    private IpPool() {
        refreshAddressMap(IpPoolDefaultData.INSTANCE.getDefaultAddressData());
    }

    private final void refreshAddressMap(Map<String, ? extends List<InetAddress>> addressMap) {
        mAddressMap.clear();
        mAddressMap.putAll(addressMap);
    }

    /**
     * 刷新域名地址内存缓存
     */
    public final void refreshDomainMap(HashMap<String, List<String>> domainData) throws UnknownHostException {
        // A null argument keeps the current addresses, but failed flags are still reset below.
        if (domainData != null) {
            // Between this clear and the puts, getAddress returns null for domains not yet
            // re-added.
            mAddressMap.clear();
        }
        if (domainData != null) {
            for (Map.Entry<String, List<String>> item : domainData.entrySet()) {
                // If building any entry throws, the map stays partly filled and the failed flags
                // are not reset.
                mAddressMap.put(item.getKey(), IDns.Companion.buildAddress(item.getValue(), item.getKey()));
            }
        }

        IpManager.Companion.getInstance().refreshWhenDataFetch();
    }

    /**
     * Returns the live map itself, so changes made through it reach every reader.
     */
    public final ConcurrentHashMap<String, List<InetAddress>> getDomainMap() {
        return mAddressMap;
    }

    public final List<InetAddress> getAddress(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        return mAddressMap.get(host);
    }

}
