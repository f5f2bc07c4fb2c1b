// Stand-in for the app's backend: views, FCM token and push switches, operation messages, legacy lists, h5 pages.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The remaining calls: views, FCM token and push switches, operation messages, legacy lists, h5 pages. */
final class ExtraApi extends ApiBase {
    final Map<String, JsonObject> fcm = new HashMap<>();
    final Map<String, Map<Integer, Integer>> pushSwitches = new HashMap<>();

    ExtraApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("play/creation/view", this::view);
        route("user/visitor/suspend-account", this::suspendVisitor);
        route("app/client/report/log", r -> report(r, "client"));
        route("app/server/report/log", r -> report(r, "server"));
        route("sh_v/push", r -> report(r, "utm"));
        route("msg/fcm/report", this::fcmReport);
        route("msg/fcm/config/topics", this::fcmTopics);
        route("msg/fcm/notify/config/getlist", this::pushGet);
        route("msg/fcm/notify/config/update", this::pushUpdate);
        route("omp/common/config/pull", r -> Resp.ok(s.seedObject("functionConfig").deepCopy()));
        route("omp/message/v2/pull", r -> messagesAfter(r, "operationMessages", "version"));
        route("omp/message/permanent/v2/pull", r -> messagesAfter(r, "permanentMessages", "ver"));
        route("omp/message/corner-marker/pull", this::cornerMarker);
        route("vshow/videos/latest", this::latest);
        route("vshow/following/videolist", this::followingVideos);
        for (Map.Entry<String, JsonElement> e : s.seedObject("pages").entrySet()) {
            String html = e.getValue().getAsString();
            route(e.getKey(), r -> Resp.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
        }
    }

    Resp view(Req r) {
        String id = r.param("creation_id", "");
        Store.Creation c = s.creation(id);
        if (c == null) throw bad("creation not found");
        c.views++;
        JsonObject d = new JsonObject();
        d.addProperty("views", c.views);
        return Resp.ok(d);
    }

    /** A visitor gives up its account: its sessions end and it can no longer be found. */
    Resp suspendVisitor(Req r) {
        Store.User me = need(r);
        if (!me.isVisitor()) throw bad("only a visitor account can be suspended here");
        s.tokens.values().removeIf(t -> t.userId.equals(me.id));
        me.visitorDevice = "suspended:" + me.visitorDevice;
        me.name = "suspended";
        return Resp.ok();
    }

    Resp report(Req r, String kind) {
        JsonObject d = r.json().deepCopy();
        d.addProperty("_kind", kind);
        d.addProperty("_device", r.deviceId());
        d.addProperty("_time", s.now());
        s.reports.add(d);
        s.statsEventCounts.merge("report:" + kind, 1L, Long::sum);
        return Resp.ok();
    }

    Resp fcmReport(Req r) {
        Store.User me = me(r);
        JsonObject d = r.json().deepCopy();
        String key = me != null ? "user:" + me.id : "device:" + r.deviceId();
        d.addProperty("_time", s.now());
        fcm.put(key, d);
        JsonObject out = new JsonObject();
        out.addProperty("bound_to", key);
        return Resp.ok(out);
    }

    /** Topics a device subscribes to, from what it tells: language, timezone, gender. */
    Resp fcmTopics(Req r) {
        JsonArray a = new JsonArray();
        a.add("all");
        String lang = r.param("language", "").toLowerCase().replaceAll("[^a-z_]", "");
        if (!lang.isEmpty()) a.add("lang_" + lang);
        String tz = r.param("timezone", "").replaceAll("[^A-Za-z0-9_+-]", "_");
        if (!tz.isEmpty()) a.add("tz_" + tz);
        String g = r.param("gender", "").toLowerCase();
        if (!g.isEmpty()) a.add("gender_" + g);
        Store.User me = me(r);
        a.add(me == null ? "guest" : (me.isVisitor() ? "visitor" : "member"));
        return Resp.ok(a);
    }

    Resp pushGet(Req r) {
        Store.User me = need(r);
        Map<Integer, Integer> sw = pushSwitches.getOrDefault(me.id, Map.of());
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : s.seedObject("noticeTypes").entrySet()) {
            JsonObject o = new JsonObject();
            int t = e.getValue().getAsInt();
            o.addProperty("notify_type", t);
            o.addProperty("name", e.getKey());
            o.addProperty("effect_status", sw.getOrDefault(t, 1));
            a.add(o);
        }
        return Resp.ok(a);
    }

    Resp pushUpdate(Req r) {
        Store.User me = need(r);
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw bad("body is not JSON");
        }
        if (!body.isJsonArray()) throw bad("a list of switches is expected");
        Map<Integer, Integer> sw = pushSwitches.computeIfAbsent(me.id, k -> new HashMap<>());
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            sw.put(o.get("notify_type").getAsInt(), o.get("effect_status").getAsInt() == 0 ? 0 : 1);
        }
        return Resp.ok();
    }

    /** Messages of the seed list newer than the version the client holds (ver), each versioned by its field. */
    Resp messagesAfter(Req r, String list, String versionField) {
        long ver = r.longParam("ver", 0);
        JsonArray a = new JsonArray();
        long newest = ver;
        for (JsonElement e : s.seedArray(list)) {
            JsonObject o = e.getAsJsonObject();
            long mv = Store.num(o, versionField, 0);
            if (mv > ver) a.add(o.deepCopy());
            newest = Math.max(newest, mv);
        }
        JsonObject out = Resp.envelope(0, "success", a);
        out.addProperty("ver", newest);
        return Resp.json(200, out);
    }

    Resp cornerMarker(Req r) {
        int scene = r.intParam("scene_code", 0);
        Store.User me = me(r);
        JsonObject d = new JsonObject();
        d.addProperty("scene_code", scene);
        int unread = 0;
        if (me != null) for (Store.Notice n : s.notices) if (n.toUserId.equals(me.id) && !n.read && !n.cleared) unread++;
        d.addProperty("count", unread);
        d.addProperty("show", unread > 0);
        return Resp.ok(d);
    }

    Resp latest(Req r) {
        Store.User viewer = me(r);
        int page = Math.max(1, r.intParam("page", 1));
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) if (s.visible(c, null)) all.add(c);
        all.sort(Comparator.comparingLong((Store.Creation c) -> -c.created));
        return list(arr(pageByNumber(all, page, 1, 20), c -> v.video(c, viewer)), page * 20 < all.size());
    }

    Resp followingVideos(Req r) {
        Store.User me = need(r);
        long cursor = r.longParam("timestamp", 0);
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) if (s.visible(c, me) && me.following.contains(c.userId)) all.add(c);
        all.sort(Comparator.comparingLong((Store.Creation c) -> -c.created));
        List<Store.Creation> page = pageByTime(all, cursor, 20, c -> c.created);
        return list(arr(page, c -> v.video(c, me)), page.size() == 20);
    }
}
