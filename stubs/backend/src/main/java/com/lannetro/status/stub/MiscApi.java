// Stand-in for the app's backend: notices, banners, music, statistics batches, upgrade check, operations config.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Notices, banners, music, statistics batches, the upgrade check, operations config. */
final class MiscApi extends ApiBase {
    MiscApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("lannetro/msg/message/v3/getlist", this::noticeList);
        route("lannetro/msg/message/list", this::noticeList);
        route("lannetro/msg/message/v3/getlatest", this::noticeLatest);
        route("lannetro/msg/record/getdetail", this::noticeDetail);
        route("lannetro/msg/record/report", this::noticeReport);
        route("lannetro/msg/record/v2/report", this::noticeReport);
        route("lannetro/banner/v2/getlist", this::banners);
        route("lannetro/status/log/event/v2/up", this::statsUpload);
        route("lannetro/server/report/log", r -> logReport(r, "server"));
        route("lannetro/client/report/log", r -> logReport(r, "client"));
        route("lannetro/advert/report/event", r -> logReport(r, "advert"));
        route("lannetro/operate/activity/report/event", r -> logReport(r, "activity"));
        route("lannetro/operate/activity/week/report/user/copy", this::inviteCopy);
        route("lannetro/operate/activity/common/config", r -> Resp.ok(s.seedObject("operationActivity").deepCopy()));
        route("lannetro/operate/activity/reward/config", r -> Resp.ok(s.seedObject("rewardConfig").deepCopy()));
        route("lannetro/operate/activity/reward/getchance", this::rewardChance);
        route("lannetro/v2/activityicons", this::activityIcons);
        route("vms/app/upgrade/check", this::upgradeCheck);
        route("lannetro/video/music/online", this::musicOnline);
        route("lannetro/video/music/detail", this::musicDetail);
        route("lannetro/video/music/videolist", this::musicVideos);
        route("lannetro/video/music/subscribe", this::musicSubscribe);
        route("lannetro/video/music/subscribed/check", this::musicSubscribedCheck);
        route("lannetro/video/music/updatetitle", this::musicUpdateTitle);
        route("lannetro/video/v2/aggs/aggslist", this::aggsList);
    }

    // ------------------------------------------------------------ notices

    /** A notice type sent as a number or as the enum name (LIKE, COMMENTS, ...). */
    int typeParam(Req r) {
        String t = r.param("type", "");
        if (t.isEmpty()) return 0;
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return s.noticeType(t.toUpperCase());
        }
    }

    Resp noticeList(Req r) {
        Store.User me = need(r);
        int type = typeParam(r);
        int size = Math.max(1, Math.min(50, r.intParam("pageSize", r.intParam("page_size", 20))));
        long cursor = r.longParam("messageId", r.longParam("message_id", 0));
        List<Store.Notice> mine = new ArrayList<>();
        for (Store.Notice n : s.notices) {
            if (n.toUserId.equals(me.id) && !n.cleared && (type == 0 || n.type == type)) mine.add(n);
        }
        if (mine.isEmpty()) return Resp.err(Codes.NO_DATA, "no notices");
        mine.sort(Comparator.comparingLong((Store.Notice n) -> -n.id));
        List<Store.Notice> page = new ArrayList<>();
        for (Store.Notice n : mine) {
            if (cursor > 0 && n.id >= cursor) continue;
            page.add(n);
            if (page.size() >= size) break;
        }
        return list(arr(page, v::notice), page.size() == size);
    }

    JsonObject unreadCounts(Store.User me, long after) {
        Map<Integer, Integer> byType = new LinkedHashMap<>();
        long latest = 0;
        int total = 0;
        for (Store.Notice n : s.notices) {
            if (!n.toUserId.equals(me.id) || n.cleared) continue;
            latest = Math.max(latest, n.id);
            if (n.read || n.id <= after) continue;
            byType.merge(n.type, 1, Integer::sum);
            total++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", total);
        d.addProperty("latest_message_id", latest);
        JsonArray list = new JsonArray();
        JsonObject names = s.seedObject("noticeTypes");
        for (Map.Entry<String, JsonElement> e : names.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", e.getValue().getAsInt());
            o.addProperty("name", e.getKey());
            o.addProperty("count", byType.getOrDefault(e.getValue().getAsInt(), 0));
            list.add(o);
        }
        d.add("list", list);
        return d;
    }

    Resp noticeLatest(Req r) {
        Store.User me = need(r);
        return Resp.ok(unreadCounts(me, r.longParam("messageId", 0)));
    }

    Resp noticeDetail(Req r) {
        Store.User me = need(r);
        return Resp.ok(unreadCounts(me, 0));
    }

    /** Marks notices of a type read up to read_id, and clears them up to clear_id / clearId. */
    Resp noticeReport(Req r) {
        Store.User me = need(r);
        int type = typeParam(r);
        long read = r.longParam("read_id", 0);
        long clear = r.longParam("clear_id", r.longParam("clearId", 0));
        int changed = 0;
        for (Store.Notice n : s.notices) {
            if (!n.toUserId.equals(me.id) || (type != 0 && n.type != type)) continue;
            if (read > 0 && n.id <= read && !n.read) {
                n.read = true;
                changed++;
            }
            if (clear > 0 && n.id <= clear && !n.cleared) {
                n.cleared = true;
                changed++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("changed", changed);
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ banners and operations

    Resp banners(Req r) {
        long now = s.now();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.seedArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (Store.num(b, "status", 1) != 1) continue;
            long from = Store.num(b, "startTime", 0);
            long to = Store.num(b, "endTime", 0);
            if (from > 0 && now < from || to > 0 && now > to) continue;
            all.add(b);
        }
        all.sort(Comparator.comparingLong(b -> Store.num(b, "position", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject b : all) {
            JsonObject o = b.deepCopy();
            String file = Store.str(b, "_image", "");
            if (!file.isEmpty()) o.addProperty("bannerUrl", Store.fileUrl(r.baseUrl(), s.filesByName.get(file)));
            o.remove("_image");
            o.remove("color");
            out.add(o);
        }
        return Resp.ok(out);
    }

    Resp logReport(Req r, String kind) {
        Store.User me = me(r);
        JsonObject d = r.json().deepCopy();
        d.addProperty("_kind", kind);
        d.addProperty("_user", me == null ? "" : me.id);
        d.addProperty("_device", r.deviceId());
        d.addProperty("_time", s.now());
        s.reports.add(d);
        s.statsEventCounts.merge("report:" + kind, 1L, Long::sum);
        return Resp.ok();
    }

    Resp inviteCopy(Req r) {
        Store.User me = need(r);
        String code = required(r, "user_copy");
        Store.User inviter = s.findUser(x -> code.equalsIgnoreCase(x.shortId) || code.equalsIgnoreCase(x.vstatusId));
        if (inviter == null) throw bad("unknown invite code");
        if (inviter == me) throw bad("own invite code");
        JsonObject d = new JsonObject();
        d.addProperty("inviter_id", inviter.id);
        return Resp.ok(d);
    }

    Resp rewardChance(Req r) {
        Store.User me = need(r);
        String key = "reward:" + me.id + ":" + r.param("task_type", "0");
        long n = s.statsEventCounts.merge(key, 1L, Long::sum);
        JsonObject d = new JsonObject();
        d.addProperty("task_type", r.intParam("task_type", 0));
        d.addProperty("chances", n);
        return Resp.ok(d);
    }

    Resp activityIcons(Req r) {
        String group = r.param("icon_group_id", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seedArray("activityIcons")) {
            JsonObject o = e.getAsJsonObject();
            if (group.isEmpty() || group.equals(Store.str(o, "icon_group_id", ""))) out.add(o.deepCopy());
        }
        return Resp.ok(out);
    }

    // ------------------------------------------------------------ statistics

    /** Protobuf wire format read without its schema: top-level fields and the messages in them. */
    static Map<Integer, Integer> protoFields(byte[] b) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        int[] pos = {0};
        while (pos[0] < b.length) {
            long key = varint(b, pos);
            int field = (int) (key >>> 3);
            int wire = (int) (key & 7);
            if (field <= 0) throw new IllegalArgumentException("bad field");
            switch (wire) {
                case 0:
                    varint(b, pos);
                    break;
                case 1:
                    pos[0] += 8;
                    break;
                case 2:
                    long len = varint(b, pos);
                    if (len < 0 || pos[0] + len > b.length) throw new IllegalArgumentException("bad length");
                    pos[0] += (int) len;
                    break;
                case 5:
                    pos[0] += 4;
                    break;
                default:
                    throw new IllegalArgumentException("bad wire type " + wire);
            }
            if (pos[0] > b.length) throw new IllegalArgumentException("truncated");
            counts.merge(field, 1, Integer::sum);
        }
        return counts;
    }

    static long varint(byte[] b, int[] pos) {
        long result = 0;
        int shift = 0;
        while (true) {
            if (pos[0] >= b.length || shift > 63) throw new IllegalArgumentException("bad varint");
            byte x = b[pos[0]++];
            result |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) return result;
            shift += 7;
        }
    }

    /** The length-delimited fields of one message: field number and bytes, in order; null when not a message. */
    static List<Object[]> protoParts(byte[] b) {
        List<Object[]> out = new ArrayList<>();
        int[] pos = {0};
        try {
            while (pos[0] < b.length) {
                long key = varint(b, pos);
                int field = (int) (key >>> 3);
                int wire = (int) (key & 7);
                if (field <= 0) return null;
                if (wire == 0) varint(b, pos);
                else if (wire == 1) pos[0] += 8;
                else if (wire == 5) pos[0] += 4;
                else if (wire == 2) {
                    long len = varint(b, pos);
                    if (len < 0 || pos[0] + len > b.length) return null;
                    byte[] sub = java.util.Arrays.copyOfRange(b, pos[0], pos[0] + (int) len);
                    pos[0] += (int) len;
                    out.add(new Object[]{field, sub});
                } else return null;
                if (pos[0] > b.length) return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return out;
    }

    /** The event name of one log: EncodedLog field 4 (src/main/proto/event_v1.proto); null when absent. */
    static String eventName(byte[] log) {
        List<Object[]> parts = protoParts(log);
        if (parts == null) return null;
        for (Object[] p : parts) {
            if ((Integer) p[0] == 4) return new String((byte[]) p[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    Resp statsUpload(Req r) {
        Map<Integer, Integer> fields;
        try {
            fields = protoFields(r.body);
        } catch (IllegalArgumentException e) {
            return Resp.err(Codes.SOMETHING_WRONG, "batch is not protobuf: " + e.getMessage());
        }
        // LogBatch: the repeated logs are its first field
        int events = fields.getOrDefault(1, 0);
        s.statsBatches++;
        s.statsEvents += events;
        s.statsBytes += r.body.length;
        String dev = r.deviceId();
        s.statsEventCounts.merge("device:" + (dev.isEmpty() ? "-" : dev), (long) events, Long::sum);
        List<Object[]> logs = protoParts(r.body);
        if (logs != null) {
            for (Object[] p : logs) {
                if ((Integer) p[0] != 1) continue;
                String name = eventName((byte[]) p[1]);
                s.statsEventCounts.merge("event:" + (name == null ? "?" : name), 1L, Long::sum);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("received", events);
        d.addProperty("batches", s.statsBatches);
        // the statistics collector answers code 1 for a stored batch (ReportRunnable, StatisticsUploader)
        return Resp.json(200, Resp.envelope(1, "success", d));
    }

    // ------------------------------------------------------------ upgrade

    /** reqHead.sign = md5("channel=..&cversion=..&packageName=..&netType=..") is checked first. */
    Resp upgradeCheck(Req r) {
        JsonObject body = r.json();
        JsonObject head = body.has("reqHead") ? body.getAsJsonObject("reqHead") : new JsonObject();
        JsonObject req = body.has("reqBody") ? body.getAsJsonObject("reqBody") : new JsonObject();
        String text = "channel=" + Store.str(req, "channel", "null") + "&cversion=" + Store.str(req, "cversion", "null")
                + "&packageName=" + Store.str(req, "packageName", "null") + "&netType=" + Store.str(req, "netType", "null");
        String sign = Store.md5Hex(text.getBytes(StandardCharsets.UTF_8));
        if (!sign.equalsIgnoreCase(Store.str(head, "sign", ""))) return Resp.err(Codes.SOMETHING_WRONG, "bad sign");
        JsonObject all = s.seedObject("upgrade");
        JsonObject pkg = all.has(Store.str(req, "packageName", "")) ? all.getAsJsonObject(Store.str(req, "packageName", "")) : null;
        long current;
        try {
            current = Long.parseLong(Store.str(req, "cversion", "0"));
        } catch (NumberFormatException e) {
            return Resp.err(Codes.SOMETHING_WRONG, "bad cversion");
        }
        JsonObject d = new JsonObject();
        long latest = pkg == null ? current : Store.num(pkg, "versionCode", current);
        boolean update = latest > current;
        d.addProperty("hasUpdate", update);
        d.addProperty("latestVersionCode", latest);
        if (pkg != null) {
            d.addProperty("versionName", Store.str(pkg, "versionName", ""));
            d.addProperty("description", Store.str(pkg, "description", ""));
            d.addProperty("downloadUrl", Store.str(pkg, "downloadUrl", ""));
            // below force_below the update is forced (2), otherwise offered (1)
            long force = Store.num(pkg, "force_below", 0);
            d.addProperty("updateType", !update ? 0 : (current < force ? 2 : 1));
        } else {
            d.addProperty("updateType", 0);
        }
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ music

    List<JsonObject> music() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.seedArray("music")) out.add(e.getAsJsonObject());
        // music first used by uploads that named a new title
        return out;
    }

    JsonObject musicView(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("title", Store.str(m, "music_title", "")); // the app's AfMusicColletInfo reads "title"
        String id = Store.str(m, "music_id", "");
        long uses = 0;
        for (Store.Creation c : s.creations.values()) if (!c.deleted && id.equals(c.musicId)) uses++;
        o.addProperty("video_count", uses);
        o.addProperty("subscribe_count", s.musicSubscriptions.getOrDefault(id, 0));
        return o;
    }

    JsonObject musicById(String id) {
        for (JsonObject m : music()) if (id.equals(Store.str(m, "music_id", ""))) return m;
        return null;
    }

    Resp musicOnline(Req r) {
        int page = Math.max(1, r.intParam("page_id", 1));
        List<JsonObject> all = music();
        return list(arr(pageByNumber(all, page, 1, 20), this::musicView), page * 20 < all.size());
    }

    Resp musicDetail(Req r) {
        JsonObject m = musicById(required(r, "music_id"));
        if (m == null) throw bad("music not found");
        return Resp.ok(musicView(m));
    }

    Resp musicVideos(Req r) {
        Store.User viewer = me(r);
        String id = required(r, "music_id");
        int page = Math.max(1, r.intParam("page_id", 1));
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) if (s.visible(c, null) && id.equals(c.musicId)) all.add(c);
        if (r.intParam("order_type", 0) == 1) all.sort(Comparator.comparingLong((Store.Creation c) -> -c.created));
        else all.sort(Comparator.comparingDouble((Store.Creation c) -> -s.score(c)));
        return list(arr(pageByNumber(all, page, 1, 20), c -> v.video(c, viewer)), page * 20 < all.size());
    }

    Resp musicSubscribe(Req r) {
        Store.User me = need(r);
        String id = required(r, "music_id");
        if (musicById(id) == null) throw bad("music not found");
        if (s.musicSubscribed.add(me.id + ":" + id)) s.musicSubscriptions.merge(id, 1, Integer::sum);
        JsonObject d = new JsonObject();
        d.addProperty("subscribed", true);
        return Resp.ok(d);
    }

    Resp musicSubscribedCheck(Req r) {
        Store.User me = need(r);
        String id = required(r, "music_id");
        JsonObject d = new JsonObject();
        d.addProperty("subscribed", s.musicSubscribed.contains(me.id + ":" + id));
        return Resp.ok(d);
    }

    Resp musicUpdateTitle(Req r) {
        Store.User me = need(r);
        String id = required(r, "music_id");
        String title = required(r, "title");
        // only music first used in one of the caller's creations may be renamed
        Store.Creation firstUse = null;
        for (Store.Creation c : s.creations.values()) if (!c.deleted && id.equals(c.musicId)) {
            firstUse = c;
            break;
        }
        if (firstUse == null || !firstUse.userId.equals(me.id)) throw bad("not your music");
        for (Store.Creation c : s.creations.values()) if (id.equals(c.musicId)) c.musicTitle = title;
        JsonObject d = new JsonObject();
        d.addProperty("music_id", id);
        d.addProperty("title", title);
        return Resp.ok(d);
    }

    /** Collections: the hashtags with the most creations. */
    Resp aggsList(Req r) {
        int page = Math.max(1, r.intParam("page_id", 1));
        List<Store.Hashtag> all = new ArrayList<>(s.hashtags.values());
        Map<String, Long> uses = new LinkedHashMap<>();
        for (Store.Hashtag h : all) {
            long n = 0;
            for (Store.Creation c : s.creations.values()) if (s.visible(c, null) && c.hashtagIds.contains(h.id)) n++;
            uses.put(h.id, n);
        }
        all.removeIf(h -> uses.get(h.id) == 0);
        all.sort(Comparator.comparingLong((Store.Hashtag h) -> -uses.get(h.id)).thenComparing(h -> h.title));
        return list(arr(pageByNumber(all, page, 1, 20), h -> v.hashtag(h, true)), page * 20 < all.size());
    }
}
