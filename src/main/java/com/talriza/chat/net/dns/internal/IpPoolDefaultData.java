/*
 * Supplies the built-in domains and addresses used before any data has been fetched. Domains come
 * in four groups (main, upgrade, log, test), each paired with a fixed IP array. getDefaultUrlList
 * feeds IpManager's initial statuses and getDefaultAddressData feeds IpPool's initial map, so both
 * start from the same 34 domains. getDefaultData parses the embedded data string as a JSON list of
 * DomainBean.Domain.
 */
package com.talriza.chat.net.dns.internal;

import com.google.gson.reflect.TypeToken;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.net.dns.bean.DomainBean;
import com.talriza.chat.net.dns.strategy.IDns;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认Ip信息，域名、远程服务器地址、临时ip
 *
 */
public final class IpPoolDefaultData {

    public static final IpPoolDefaultData INSTANCE = new IpPoolDefaultData();

    /**
     * The 30 main domains; each is mapped to both LOCAL_IP addresses.
     */
    private static final String[] LOCAL_URLS = new String[]{"api.app.example", "opr-activity.app.example", "promo.app.example", "share.app.example", "up6.app.example", "show.app.example", "h5-banner.app.example", "s.app.example", "thirdparty.app.example", "up10.app.example", "search.app.example", "user.app.example", "h5.app.example", "media.app.example", "policies.app.example", "up1.app.example", "up9.app.example", "device.app.example", "up7.app.example", "free-api.app.example", "up.app.example", "up2.app.example", "up5.app.example", "up8.app.example", "free-upload.app.example", "medias.app.example", "up3.app.example", "up4.app.example", "video.app.example", "ws-api.app.example"};

    private static final String[] LOCAL_IP = new String[]{"203.0.113.1", "203.0.113.2"};

    private static final String[] LOCAL_UPGRADE_URL = new String[]{"free-upgrade.app.example", "upgrade.app.example"};

    private static final String[] LOCAL_UPGRADE_IP = new String[]{"203.0.113.3"};

    private static final String[] LOCAL_TEST_URL = new String[]{"api.testing.example"};
    private static final String[] LOCAL_TEST_IP = new String[]{"203.0.113.4"};

    private static final String[] LOCAL_LOG_URL = new String[]{"app-log.app.example"};

    private static final String[] LOCAL_LOG_IP = new String[]{"203.0.113.5", "203.0.113.6"};

    /**
     * These lists are built once from the arrays when the class loads; both getters read only
     * these lists, so adding a domain means editing its array.
     */
    private static List<String> mLocalUrlList = ArraysKt.toList(LOCAL_URLS);

    private static List<String> mLocalUpgradeUrlList = ArraysKt.toList(LOCAL_UPGRADE_URL);

    private static List<String> mLocalLogUrlList = ArraysKt.toList(LOCAL_LOG_URL);

    private static List<String> mLocalTestUrlList = ArraysKt.toList(LOCAL_TEST_URL);

    public static final String data = "";

    private IpPoolDefaultData() {
    }

    public final List<String> getDefaultUrlList() {

        // Builds a new list on each call, in the group order main, upgrade, log, test, so callers
        // can change it without touching the shared lists; 30 + 2 + 1 + 1 gives 34 entries.
        List<String> list = new ArrayList<>();
        list.addAll(mLocalUrlList);
        list.addAll(mLocalUpgradeUrlList);
        list.addAll(mLocalLogUrlList);
        list.addAll(mLocalTestUrlList);

        return list;
    }

    public final List<DomainBean.Domain> getDefaultData() {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so parsing
        // can produce DomainBean.Domain items rather than untyped maps.
        Type type = (new TypeToken<List<? extends DomainBean.Domain>>() {
        }).getType();
        // Intrinsics.checkNotNullExpressionValue throws if parsing yields null, so unparseable data
        // makes this method fail instead of returning an empty list.
        Object fromJson = JsonUtils.fromJson(data, type);
        Intrinsics.checkNotNullExpressionValue(fromJson, "JsonUtils.fromJson(data, type)");
        return (List) fromJson;
    }

    public final Map<String, List<InetAddress>> getDefaultAddressData() {
        HashMap<String, List<InetAddress>> map = new HashMap<>();
        for (String item : mLocalUrlList) {
            // For example, "api.app.example" gets addresses built from both LOCAL_IP entries,
            // paired with its own name.
            map.put(item, IDns.Companion.buildAddress(LOCAL_IP, item));
        }
        for (String item : mLocalUpgradeUrlList) {
            map.put(item, IDns.Companion.buildAddress(LOCAL_UPGRADE_IP, item));
        }
        for (String item : mLocalLogUrlList) {
            map.put(item, IDns.Companion.buildAddress(LOCAL_LOG_IP, item));
        }
        // The test group is added last, so if a domain appeared in two groups, put would leave its
        // test addresses in place.
        for (String item : mLocalTestUrlList) {
            map.put(item, IDns.Companion.buildAddress(LOCAL_TEST_IP, item));
        }

        return map;
    }
}
