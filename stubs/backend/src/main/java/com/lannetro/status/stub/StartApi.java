// Stand-in for the app's backend: start-up config, A/B profile, for-you tabs and feeds, the popular feed.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Start-up chain: common config, A/B profile, for-you tabs and feeds, the popular feed. */
final class StartApi extends ApiBase {
    static final int FOR_YOU_PAGE = 10;

    StartApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("vms/app/init-config/get", this::initConfig);
        route("ab-test/get-profile", this::abProfile);
        route("vms/for-you/creation-tabs/get", this::tabs);
        route("vms/for-you/creation-list/get", this::forYouList);
        route("lannetro/v3/videos/popular", this::popular);
        route("app/v3/videos/popular", this::popular);
    }

    /** Remembers the device and how often it started. */
    void seeDevice(Req r) {
        String dev = r.deviceId();
        if (dev.isEmpty()) return;
        JsonObject d = s.devices.computeIfAbsent(dev, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("first_seen", s.now());
            o.addProperty("starts", 0);
            return o;
        });
        d.addProperty("starts", d.get("starts").getAsLong() + 1);
        d.addProperty("last_seen", s.now());
        d.add("client", r.client());
    }

    Resp initConfig(Req r) {
        seeDevice(r);
        JsonObject cfg = s.seedObject("initConfig").deepCopy();
        JsonObject out = Resp.envelope(0, "success", cfg.has("data") ? cfg.get("data") : new JsonArray());
        for (Map.Entry<String, JsonElement> e : cfg.entrySet()) {
            if (!e.getKey().equals("data")) out.add(e.getKey(), e.getValue());
        }
        // whether some account was already made on this device
        String dev = r.deviceId();
        boolean registered = false;
        if (!dev.isEmpty()) {
            for (Store.Session ses : s.tokens.values()) {
                Store.User u = s.users.get(ses.userId);
                if (dev.equals(ses.device) && u != null && !u.isVisitor()) {
                    registered = true;
                    break;
                }
            }
        }
        JsonObject visitor = out.has("visitorModeConfig") && out.get("visitorModeConfig").isJsonObject()
                ? out.getAsJsonObject("visitorModeConfig") : new JsonObject();
        visitor.addProperty("curDeviceRegistered", registered);
        out.add("visitorModeConfig", visitor);
        // the quality the client asked for is echoed as the current one
        String def = r.param("definitionType");
        if (def != null && out.has("videoQualityConfig") && out.get("videoQualityConfig").isJsonObject()) {
            out.getAsJsonObject("videoQualityConfig").addProperty("currentDefinitionType", def);
        }
        out.addProperty("server_time", s.now());
        return Resp.json(200, out);
    }

    /**
     * The bucket of one experiment for one device: a stable hash of device and experiment name
     * over the experiment's weights.
     */
    int bucket(String device, String experiment, JsonObject spec) {
        JsonArray actions = spec.has("actions") ? spec.getAsJsonArray("actions") : new JsonArray();
        if (actions.size() == 0) return 0;
        JsonArray weights = spec.has("weights") ? spec.getAsJsonArray("weights") : null;
        if (device == null || device.isEmpty()) return actions.get(0).getAsInt();
        String h = Store.md5Hex((device + "/" + experiment).getBytes(StandardCharsets.UTF_8));
        long n = Long.parseLong(h.substring(0, 8), 16);
        long total = 0;
        for (int i = 0; i < actions.size(); i++) total += weights != null && i < weights.size() ? weights.get(i).getAsLong() : 1;
        long pick = n % Math.max(1, total);
        for (int i = 0; i < actions.size(); i++) {
            long w = weights != null && i < weights.size() ? weights.get(i).getAsLong() : 1;
            if (pick < w) return actions.get(i).getAsInt();
            pick -= w;
        }
        return actions.get(actions.size() - 1).getAsInt();
    }

    JsonObject profileFor(Req r, String appId, long version) {
        JsonObject spec = s.seedObject("abTest");
        JsonObject exps = spec.has("experiments") ? spec.getAsJsonObject("experiments") : new JsonObject();
        JsonObject out = new JsonObject();
        String dev = r.deviceId();
        for (Map.Entry<String, JsonElement> e : exps.entrySet()) {
            JsonObject one = e.getValue().getAsJsonObject();
            if (one.has("app_id") && appId != null && !appId.equals(one.get("app_id").getAsString())) continue;
            if (one.has("min_version") && version > 0 && version < one.get("min_version").getAsLong()) continue;
            JsonObject action = new JsonObject();
            action.addProperty("action", bucket(dev, e.getKey(), one));
            out.add(e.getKey(), action);
        }
        return out;
    }

    Resp abProfile(Req r) {
        seeDevice(r);
        String appId = r.param("app_id", "");
        long version = r.longParam("version", 0);
        return Resp.ok(profileFor(r, appId, version));
    }

    Resp tabs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seedArray("forYouTabs")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("tab_id", t.get("tab_id").getAsInt());
            o.addProperty("tab_title", t.get("tab_title").getAsString());
            out.add(o);
        }
        return Resp.ok(out);
    }

    /** The hashtags a tab gathers; an empty set means every public creation. */
    Set<String> tabTags(int tabId) {
        Set<String> tags = new HashSet<>();
        for (JsonElement e : s.seedArray("forYouTabs")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("tab_id").getAsInt() != tabId) continue;
            if (t.has("hashtags")) for (JsonElement h : t.getAsJsonArray("hashtags")) tags.add(h.getAsString().toLowerCase());
        }
        return tags;
    }

    /** Public creations for a feed, best score first, without what the viewer disliked. */
    List<Store.Creation> ranked(Store.User viewer, Set<String> tags) {
        Set<String> disliked = viewer == null ? Set.of() : s.dislikes.getOrDefault(viewer.id, Set.of());
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) {
            if (!s.visible(c, null) || disliked.contains(c.id)) continue;
            if (!tags.isEmpty()) {
                boolean hit = false;
                for (String hid : c.hashtagIds) {
                    Store.Hashtag h = s.hashtags.get(hid);
                    if (h != null && tags.contains(h.title.toLowerCase())) hit = true;
                }
                if (!hit) continue;
            }
            all.add(c);
        }
        all.sort(Comparator.comparingDouble((Store.Creation c) -> -s.score(c)).thenComparing(c -> c.id));
        return all;
    }

    Resp forYouList(Req r) {
        Store.User viewer = me(r);
        int page = Math.max(1, r.intParam("page", 1));
        int tabId = r.intParam("tab_id", 0);
        List<Store.Creation> all = ranked(viewer, tabTags(tabId));
        List<Store.Creation> pageItems = pageByNumber(all, page, 1, FOR_YOU_PAGE);
        for (Store.Creation c : pageItems) c.views++;
        // past the end: an empty page (code 0), on which the For-you grid stops paging
        if (pageItems.isEmpty()) return Resp.ok(new JsonArray());
        return list(arr(pageItems, c -> v.profile(c, viewer, tabId)), page * FOR_YOU_PAGE < all.size());
    }

    /** The legacy popular feed (AfVideoInfo items), with the double-display A/B answer in a header. */
    Resp popular(Req r) {
        Store.User viewer = me(r);
        int page = (int) Math.max(1, r.longParam("page", 1));
        List<Store.Creation> all = ranked(viewer, Set.of());
        List<Store.Creation> pageItems = pageByNumber(all, page, 1, FOR_YOU_PAGE);
        for (Store.Creation c : pageItems) c.views++;
        Resp resp = list(arr(pageItems, c -> v.video(c, viewer)), page * FOR_YOU_PAGE < all.size());
        JsonObject prof = profileFor(r, null, 0);
        if (prof.has("popular_double_display")) {
            JsonObject h = new JsonObject();
            h.addProperty("popular_double_display", prof.getAsJsonObject("popular_double_display").get("action").getAsInt() == 1);
            resp.header("Lannetro-ABTest-Profile", h.toString());
        }
        return resp;
    }
}
