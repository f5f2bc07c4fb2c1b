/*
 * Answers lookups for a fixed set of host names from hard-coded address tables, without any
 * network query. Host names are grouped into API, CDN, upgrade, log and ad lists, each paired with
 * its own address array. lookup records the LOCAL strategy, asks parseLocalIp for the first group
 * that holds the exact name, reports the elapsed time, and throws UnknownHostException when no
 * group matches. Matching is exact and case-sensitive, so the same name in other letter case is
 * not found.
 */
package com.talriza.chat.net.dns.strategy;

import com.talriza.chat.net.dns.internal.IpManager;

import kotlin.collections.ArraysKt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public final class LocalDns extends IDns {

    public static final Companion Companion = new Companion();

    /**
     * Main service host names; any of them resolves to the LOCAL_IP addresses. Because
     * parseLocalIp checks this list first, adding a host here is enough to pin it to those
     * addresses.
     */
    private static final String[] LOCAL_URLS = new String[]{
            "api.service.example",
            "device.service.example",
            "free-api.service.example",
            "free-upload.service.example",
            "h5-banner.service.example",
            "h5.service.example",
            "media.service.example",
            "medias.service.example",
            "opr-activity.service.example",
            "policies.service.example",
            "s.service.example",
            "search.service.example",
            "share.service.example",
            "thirdparty.service.example",
            "up.service.example",
            "up1.service.example",
            "up2.service.example",
            "up3.service.example",
            "up4.service.example",
            "up5.service.example",
            "up6.service.example",
            "up7.service.example",
            "up8.service.example",
            "up9.service.example",
            "up10.service.example",
            "user.service.example",
            "video.service.example",
            "portal.service.example"

    };
    private static final String[] LOCAL_IP = new String[]{
            "203.0.113.1",
            "203.0.113.2"
    };

    /**
     * Each *_URL array is paired with the *_IP array declared right after it, and parseLocalIp
     * keeps that pairing.
     */
    private static final String[] LOCAL_CDN_URL = new String[]{
            "a.static-files.example"
    };
    private static final String[] LOCAL_CDN_IP = new String[]{
            "203.0.113.3",
            "203.0.113.4"
    };
    private static final String[] LOCAL_UPGRADE_URL = new String[]{
            "upgrade.service.example"
    };
    private static final String[] LOCAL_UPGRADE_IP = new String[]{
            "203.0.113.5"
    };
    private static final String[] LOCAL_LOG_URL = new String[]{
            "log.service.example"
    };
    private static final String[] LOCAL_LOG_IP = new String[]{
            "203.0.113.6",
            "203.0.113.7"
    };
    private static final String[] LOCAL_AD_URL = new String[]{
            "ssp.partner-network.example"
    };

    private static final String[] LOCAL_AD_IP = new String[]{
            "203.0.113.8",
            "203.0.113.9",
            "203.0.113.10"
    };

    /**
     * The arrays are wrapped as lists once per instance so parseLocalIp can use contains; nothing
     * in this class changes them afterwards.
     */
    private List<String> mLocalUrlList = ArraysKt.toList(LOCAL_URLS);
    private List<String> mLocalCdnUrlList = ArraysKt.toList(LOCAL_CDN_URL);
    private List<String> mLocalUpgradeUrlList = ArraysKt.toList(LOCAL_UPGRADE_URL);
    private List<String> mLocalLogUrlList = ArraysKt.toList(LOCAL_LOG_URL);
    private List<String> mLocalAdUrlList = ArraysKt.toList(LOCAL_AD_URL);

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        markDnsType(hostname, IpManager.DnsType.LOCAL);

        long st = System.currentTimeMillis();
        List<InetAddress> list = parseLocalIp(hostname);
        // The report is logged before the null check, so a miss is also timed and reported before
        // it becomes an exception.
        logReport("LocalDns", hostname, System.currentTimeMillis() - st);

        if (list != null) {
            return list;
        }
        throw new UnknownHostException("dns lookup error");
    }

    /**
     * Groups are tested in declaration order and the first hit wins, so a name placed in two lists
     * gets the earlier list's addresses; null means no list holds the name. Example: a lookup for
     * the CDN host misses the API list and returns the LOCAL_CDN_IP addresses.
     */
    private List<InetAddress> parseLocalIp(String hostname) throws UnknownHostException {
        if (mLocalUrlList.contains(hostname)) {
            return IDns.Companion.buildAddress(LOCAL_IP, hostname);
        }

        if (mLocalCdnUrlList.contains(hostname)) {
            return IDns.Companion.buildAddress(LOCAL_CDN_IP, hostname);
        }

        if (mLocalUpgradeUrlList.contains(hostname)) {
            return IDns.Companion.buildAddress(LOCAL_UPGRADE_IP, hostname);
        }

        if (mLocalLogUrlList.contains(hostname)) {
            return IDns.Companion.buildAddress(LOCAL_LOG_IP, hostname);
        }

        if (mLocalAdUrlList.contains(hostname)) {
            return IDns.Companion.buildAddress(LOCAL_AD_IP, hostname);
        }
        return null;
    }

    /**
     * Empty holder with a private constructor; it has no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
