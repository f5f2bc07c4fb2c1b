// Stand-in for the app's backend: likes, comments, shares, short links, creation lists and detail, search.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Likes, comments, shares, short links, creation lists and detail, search (play/*, vms/*, lannetro/video/*). */
final class PlayApi extends ApiBase {
    static final int PAGE = 20;
    static final String B62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    PlayApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("play/creation/like", this::like);
        route("vshow/videos/like", this::like);
        route("play/check-like", this::checkLike);
        route("play/check-follow", this::checkFollow);
        route("play/creation/delete", this::delete);
        route("play/creation/list-comment", this::listComments);
        route("play/creation/comment", this::comment);
        route("play/creation/like-comment", this::likeComment);
        route("play/creation/delete-comment", this::deleteComment);
        route("play/creation/inform", this::inform);
        route("play/creation/dislike", this::dislike);
        route("play/creation/share", this::share);
        route("play/creation/download", this::download);
        route("play/creation/share-server/get", this::shareServer);
        route("play/creation/share-info/get", this::shareInfo);
        route("shorturl/get", this::shortUrl);
        route("lannetro/video/v3/videos/detail", this::videoDetail);
        route("lannetro/video/v3/users/videos", r -> userVideos(r, false));
        route("lannetro/video/v3/users/likes", r -> userVideos(r, true));
        route("vms/user-profile/list-creation", r -> profileList(r, false));
        route("vms/user-profile/list-like", r -> profileList(r, true));
        route("vms/user-profile/creation/get", this::creationGet);
        route("vms/user-profile/creation/switch-video-pin", this::switchPin);
        route("vms/search/hashtag/get", this::hashtagGet);
        route("vms/search/hashtag/list-creation", this::hashtagCreations);
        route("vms/search/search-keyword", this::search);
        route("user/dueted-agg-list/get", this::duetedList);
        route("lannetro/video/duet/detail", this::duetDetail);
        route("lannetro/video/duet/videolist", this::duetVideos);
    }

    Store.Creation creationParam(Req r, String... names) {
        for (String n : names) {
            String id = r.param(n);
            if (id != null && !id.isEmpty()) {
                Store.Creation c = s.creation(id);
                if (c == null) throw bad("creation not found");
                return c;
            }
        }
        throw bad("missing " + names[0]);
    }

    // ------------------------------------------------------------ likes

    Resp like(Req r) {
        Store.User me = need(r);
        Store.Creation c = creationParam(r, "creation_id", "videoId", "video_id");
        if (!s.visible(c, me)) throw bad("creation not found");
        int type = r.intParam("req_type", r.intParam("reqType", 1));
        if (type == 1) {
            if (!c.likes.containsKey(me.id)) {
                long t = s.now();
                c.likes.put(me.id, t);
                me.liked.put(c.id, t);
                s.notice(c.userId, s.noticeType("LIKE"), me.id, c.id, "", me.name + " liked your video");
            }
        } else {
            c.likes.remove(me.id);
            me.liked.remove(c.id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("creation_id", c.id);
        d.addProperty("likes", String.valueOf(c.likes.size()));
        d.addProperty("is_like", c.likes.containsKey(me.id));
        return Resp.ok(d);
    }

    static List<String> idList(Req r, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = r.json().get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    Resp checkLike(Req r) {
        Store.User me = need(r);
        JsonArray hit = new JsonArray();
        for (String id : idList(r, "creation_id_list")) if (me.liked.containsKey(id)) hit.add(id);
        JsonObject d = new JsonObject();
        d.add("creation_id_list", hit);
        return Resp.ok(d);
    }

    Resp checkFollow(Req r) {
        Store.User me = need(r);
        JsonArray hit = new JsonArray();
        for (String id : idList(r, "user_id_list")) if (me.following.contains(id)) hit.add(id);
        JsonObject d = new JsonObject();
        d.add("user_id_list", hit);
        return Resp.ok(d);
    }

    Resp delete(Req r) {
        Store.User me = need(r);
        Store.Creation c = creationParam(r, "creation_id");
        if (!c.userId.equals(me.id)) throw bad("not your creation");
        c.deleted = true;
        for (Store.User u : s.users.values()) {
            u.liked.remove(c.id);
            u.pinned.remove(c.id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("creation_id", c.id);
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ comments

    Resp listComments(Req r) {
        Store.User viewer = me(r);
        Store.Creation c = creationParam(r, "creation_id");
        String parent = r.param("parent_id", "");
        if (parent.isEmpty()) parent = "0";
        int size = Math.max(1, Math.min(50, r.intParam("page_size", 20)));
        long cursor = r.longParam("start_time", 0) / 1_000_000L;   // a comment's created_time (ns)
        List<Store.Comment> all = new ArrayList<>();
        for (Store.Comment m : s.comments.values()) {
            if (!m.deleted && m.creationId.equals(c.id) && m.parentId.equals(parent)) all.add(m);
        }
        boolean top = "0".equals(parent);
        // top-level comments newest first; replies in the order written
        all.sort(top ? Comparator.comparingLong((Store.Comment m) -> -m.created).thenComparing(m -> m.id)
                : Comparator.comparingLong((Store.Comment m) -> m.created).thenComparing(m -> m.id));
        List<Store.Comment> page = new ArrayList<>();
        for (Store.Comment m : all) {
            if (cursor > 0 && (top ? m.created >= cursor : m.created <= cursor)) continue;
            page.add(m);
            if (page.size() >= size) break;
        }
        JsonArray a = new JsonArray();
        for (Store.Comment m : page) {
            JsonObject o = v.comment(m, viewer);
            if (top) {
                JsonArray subs = new JsonArray();
                for (Store.Comment x : s.comments.values()) {
                    if (!x.deleted && m.id.equals(x.parentId) && subs.size() < 3) subs.add(v.comment(x, viewer));
                }
                o.add("sub_comments", subs);
            }
            a.add(o);
        }
        JsonObject out = Resp.envelope(0, "success", a);
        out.addProperty("has_next", page.size() == size);
        out.addProperty("total", all.size());
        return Resp.json(200, out);
    }

    Resp comment(Req r) {
        Store.User me = need(r);
        Store.Creation c = creationParam(r, "creation_id");
        if (!s.visible(c, me)) throw bad("creation not found");
        String content = r.param("content", "").trim();
        if (content.isEmpty()) throw bad("empty comment");
        if (content.length() > 500) throw bad("comment too long");
        Store.Comment m = new Store.Comment();
        m.id = String.valueOf(s.nextCommentId++);
        m.creationId = c.id;
        m.userId = me.id;
        m.content = content;
        m.created = s.now();
        String parent = r.param("parent_id", "");
        if (!parent.isEmpty() && !"0".equals(parent)) {
            Store.Comment p = s.comments.get(parent);
            if (p == null || p.deleted || !p.creationId.equals(c.id)) throw bad("parent comment not found");
            // replies hang under the top-level comment
            m.parentId = "0".equals(p.parentId) ? p.id : p.parentId;
        }
        String replyTo = r.param("replyed_user_id", "");
        if (!replyTo.isEmpty() && s.users.containsKey(replyTo)) m.replyedUserId = replyTo;
        s.comments.put(m.id, m);
        s.notice(c.userId, s.noticeType("COMMENTS"), me.id, c.id, m.id, content);
        if (!m.replyedUserId.isEmpty() && !m.replyedUserId.equals(c.userId)) {
            s.notice(m.replyedUserId, s.noticeType("COMMENTS"), me.id, c.id, m.id, content);
            s.notices.get(s.notices.size() - 1).replyComment = 1;
        }
        java.util.regex.Matcher at = java.util.regex.Pattern.compile("@([\\p{L}\\p{N}_.]+)").matcher(content);
        while (at.find()) {
            String name = at.group(1);
            Store.User u = s.findUser(x -> name.equalsIgnoreCase(x.vstatusId) || name.equalsIgnoreCase(x.name));
            if (u != null) s.notice(u.id, s.noticeType("AT_ME"), me.id, c.id, m.id, content);
        }
        return Resp.ok(v.comment(m, me));
    }

    Resp likeComment(Req r) {
        Store.User me = need(r);
        String id = required(r, "comment_id");
        Store.Comment m = s.comments.get(id);
        if (m == null || m.deleted) throw bad("comment not found");
        int type = r.intParam("req_type", 1);
        if (type == 1) {
            if (m.likes.add(me.id)) s.notice(m.userId, s.noticeType("COMMENT_LIKE"), me.id, m.creationId, m.id, m.content);
        } else {
            m.likes.remove(me.id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("comment_id", m.id);
        d.addProperty("likes", m.likes.size());
        return Resp.ok(d);
    }

    Resp deleteComment(Req r) {
        Store.User me = need(r);
        Store.Comment m = s.comments.get(required(r, "comment_id"));
        if (m == null || m.deleted) throw bad("comment not found");
        Store.Creation c = s.creations.get(m.creationId);
        if (!m.userId.equals(me.id) && (c == null || !c.userId.equals(me.id))) throw bad("not your comment");
        m.deleted = true;
        for (Store.Comment x : s.comments.values()) if (m.id.equals(x.parentId)) x.deleted = true;
        return Resp.ok();
    }

    // ------------------------------------------------------------ reports, dislikes, shares

    Resp inform(Req r) throws Exception {
        Store.User me = need(r);
        JsonObject d = new JsonObject();
        d.addProperty("kind", "inform");
        d.addProperty("user_id", me.id);
        for (String k : new String[]{"creation_id", "report_type", "inform_type", "description", "contact"}) {
            String val = r.param(k);
            if (val != null) d.addProperty(k, val);
        }
        JsonArray files = new JsonArray();
        for (Multipart.Part p : r.multipart().files.values()) files.add(s.storeFile(p.data, p.fileName, null, me.id).md5);
        d.add("files", files);
        d.addProperty("time", s.now());
        s.reports.add(d);
        return Resp.ok();
    }

    Resp dislike(Req r) {
        Store.User me = need(r);
        Store.Creation c = creationParam(r, "creation_id");
        s.dislikes.computeIfAbsent(me.id, k -> new HashSet<>()).add(c.id);
        JsonObject d = new JsonObject();
        d.addProperty("creation_id", c.id);
        return Resp.ok(d);
    }

    Resp share(Req r) {
        Store.Creation c = creationParam(r, "creation_id", "video_id");
        c.shares++;
        JsonObject d = new JsonObject();
        d.addProperty("creation_id", c.id);
        d.addProperty("shares", c.shares);
        return Resp.ok(d);
    }

    Resp download(Req r) {
        Store.Creation c = creationParam(r, "creation_id");
        c.downloads++;
        JsonObject d = new JsonObject();
        d.addProperty("creation_id", c.id);
        d.addProperty("downloads", c.downloads);
        d.addProperty("url", c.type == 1 && !c.pics.isEmpty() ? c.pics.get(0).get("pic_url").getAsString() : c.videoUrl);
        return Resp.ok(d);
    }

    Resp shareServer(Req r) {
        return Resp.ok(s.seedObject("shareServer").deepCopy());
    }

    /** The short link of a url: the same url always gets the same code. */
    String shortLink(String url) {
        String code = s.shortByUrl.get(url);
        if (code == null) {
            long n = s.urlByShort.size() + 100000L;
            StringBuilder sb = new StringBuilder();
            while (n > 0) {
                sb.append(B62.charAt((int) (n % 62)));
                n /= 62;
            }
            code = sb.reverse().toString();
            s.shortByUrl.put(url, code);
            s.urlByShort.put(code, url);
        }
        return Store.str(s.seedObject("shortLinks"), "base", "https://s.video.example") + "/" + code;
    }

    Resp shortUrl(Req r) {
        String url = required(r, "url");
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("lannetro://")) throw bad("not a url");
        // its one caller (ShareDialogFragment) reads data as the short link itself
        return Resp.ok(new com.google.gson.JsonPrimitive(shortLink(url)));
    }

    /** Share links of a creation (creation_id) or a hashtag page (hashtag_id). */
    Resp shareInfo(Req r) {
        JsonObject srv = s.seedObject("shareServer");
        String base = Store.str(srv, "share_server_addr", "https://share.video.example/share");
        String target;
        String creationId = r.param("creation_id", "");
        String hashtagId = r.param("hashtag_id", "");
        if (!creationId.isEmpty()) {
            Store.Creation c = creationParam(r, "creation_id");
            target = base + "?creation_id=" + c.id;
        } else if (!hashtagId.isEmpty()) {
            if (!s.hashtags.containsKey(hashtagId)) throw bad("hashtag not found");
            target = Store.str(srv, "share_activity_server_addr", base) + "?hashtag_id=" + hashtagId;
        } else {
            throw bad("missing creation_id");
        }
        int type = r.intParam("type", 0);
        String h5 = target + "&type=" + type + "&share_h5_type=" + r.param("share_h5_type", "0");
        JsonObject d = new JsonObject();
        d.addProperty("short_url", shortLink(h5));
        d.addProperty("share_page_h5_url", h5);
        d.addProperty("common_water_url", shortLink(h5 + "&water=common"));
        d.addProperty("ins_water_url", shortLink(h5 + "&water=ins"));
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ creation lists

    Resp videoDetail(Req r) {
        Store.User viewer = me(r);
        Store.Creation c = creationParam(r, "videoId", "video_id", "creation_id");
        if (!s.visible(c, viewer)) throw bad("creation not found");
        c.views++;
        return Resp.ok(v.video(c, viewer));
    }

    Resp creationGet(Req r) {
        Store.User viewer = me(r);
        Store.Creation c = creationParam(r, "creation_id");
        if (!s.visible(c, viewer)) throw bad("creation not found");
        return Resp.ok(v.profile(c, viewer, -1));
    }

    /** A user's own creations (pinned first) or liked creations, newest first by a time cursor. */
    List<Store.Creation> userCreations(Store.User target, Store.User viewer, boolean likes, long cursor, int size, long[] timeOut) {
        List<Store.Creation> all = new ArrayList<>();
        if (likes) {
            for (String id : target.liked.keySet()) {
                Store.Creation c = s.creation(id);
                if (s.visible(c, viewer)) all.add(c);
            }
            all.sort(Comparator.comparingLong((Store.Creation c) -> -target.liked.get(c.id)));
            return pageByTime(all, cursor, size, c -> target.liked.get(c.id));
        }
        for (Store.Creation c : s.creations.values()) if (c.userId.equals(target.id) && s.visible(c, viewer)) all.add(c);
        all.sort(Comparator.comparingInt((Store.Creation c) -> target.pinned.contains(c.id) ? 0 : 1)
                .thenComparingLong(c -> -c.created));
        if (cursor > 0) all.removeIf(c -> target.pinned.contains(c.id));
        return pageByTime(all, cursor, size, c -> target.pinned.contains(c.id) ? Long.MAX_VALUE - 1 : c.created);
    }

    Store.User targetUser(Req r, String... names) {
        for (String n : names) {
            String id = r.param(n);
            if (id != null && !id.isEmpty()) {
                Store.User u = s.users.get(id);
                if (u == null) throw new Resp.ApiError(Codes.ACCOUNT_NOT_EXIST, "user does not exist");
                return u;
            }
        }
        return need(r);
    }

    Resp userVideos(Req r, boolean likes) {
        Store.User viewer = me(r);
        Store.User target = targetUser(r, "otherid", "user_id");
        List<Store.Creation> page = userCreations(target, viewer, likes, r.longParam("timestamp", 0), PAGE, null);
        return list(arr(page, c -> v.video(c, viewer)), page.size() == PAGE);
    }

    Resp profileList(Req r, boolean likes) {
        Store.User viewer = me(r);
        Store.User target = targetUser(r, "user_id", "otherid");
        List<Store.Creation> page = userCreations(target, viewer, likes, r.longParam("timestamp", 0), PAGE, null);
        return list(arr(page, c -> v.profile(c, viewer, -1)), page.size() == PAGE);
    }

    Resp switchPin(Req r) {
        Store.User me = need(r);
        Store.Creation c = creationParam(r, "video_id", "creation_id");
        if (!c.userId.equals(me.id)) throw bad("not your creation");
        int pin = r.intParam("pinned", 1);
        if (pin == 1) {
            int max = (int) Store.num(s.seedObject("limits"), "max_pinned", 3);
            if (!me.pinned.contains(c.id) && me.pinned.size() >= max) throw bad("pinned too many");
            me.pinned.add(c.id);
        } else {
            me.pinned.remove(c.id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("video_id", c.id);
        d.addProperty("pinned", me.pinned.contains(c.id) ? 1 : 0);
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ hashtags and search

    JsonObject invest(Store.Hashtag h) {
        JsonObject o = v.hashtag(h, true);
        o.addProperty("hashtag_description", h.desc);
        o.addProperty("hashtag_status", 1);
        Store.User creator = s.users.get(h.creatorId);
        if (creator != null) {
            o.addProperty("user_id", creator.id);
            o.addProperty("user_name", creator.name);
            o.addProperty("user_avatar", creator.avatarUrl);
            o.addProperty("user_sex", creator.sex);
            o.addProperty("user_vstatus_id", creator.vstatusId);
        }
        return o;
    }

    Resp hashtagGet(Req r) {
        Store.Hashtag h = s.hashtags.get(required(r, "hashtag_id"));
        if (h == null) throw bad("hashtag not found");
        h.views++;
        return Resp.ok(invest(h));
    }

    Resp hashtagCreations(Req r) {
        Store.User viewer = me(r);
        Store.Hashtag h = s.hashtags.get(required(r, "hashtag_id"));
        if (h == null) throw bad("hashtag not found");
        int page = Math.max(1, r.intParam("page_id", 1));
        int order = r.intParam("order_type", 0);
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) if (s.visible(c, null) && c.hashtagIds.contains(h.id)) all.add(c);
        // order_type 1: newest; otherwise the most popular
        if (order == 1) all.sort(Comparator.comparingLong((Store.Creation c) -> -c.created));
        else all.sort(Comparator.comparingDouble((Store.Creation c) -> -s.score(c)).thenComparing(c -> c.id));
        List<Store.Creation> items = pageByNumber(all, page, 1, PAGE);
        return list(arr(items, c -> v.profile(c, viewer, -1)), page * PAGE < all.size());
    }

    static boolean matches(String text, String q) {
        return text != null && text.toLowerCase().contains(q);
    }

    /** dataType 0 all, 1 users, 2 hashtags, 3 music, 4 duets; users, hashtags and creations held here. */
    Resp search(Req r) {
        Store.User viewer = me(r);
        String q = Store.stripHash(required(r, "query")).toLowerCase();
        // The app's dataType: 1 everything, 2 users, 3 hashtags, 4 music, 5 duets; pageIndex counts from 1.
        int type = r.intParam("dataType", 1) - 1;
        int size = Math.max(1, Math.min(50, r.intParam("pageSize", 20)));
        int page = Math.max(1, r.intParam("pageIndex", 1));
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (!u.isVisitor() && (matches(u.name, q) || matches(u.vstatusId, q) || q.equals(u.shortId))) users.add(u);
        }
        users.sort(Comparator.comparingInt((Store.User u) -> -u.followers.size()).thenComparing(u -> u.id));
        List<Store.Hashtag> tags = new ArrayList<>();
        for (Store.Hashtag h : s.hashtags.values()) if (matches(h.title, q)) tags.add(h);
        tags.sort(Comparator.comparingInt((Store.Hashtag h) -> h.title.equalsIgnoreCase(q) ? 0 : 1).thenComparing(h -> h.title));
        List<Store.Creation> duets = new ArrayList<>();
        List<Store.Creation> creations = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) {
            if (!s.visible(c, null)) continue;
            if (matches(c.title, q)) creations.add(c);
            if (!c.duetOf.isEmpty() && matches(c.title, q)) duets.add(c);
        }
        int first = 1;
        JsonObject d = new JsonObject();
        d.add("user_list", (type == 0 || type == 1) ? arr(pageByNumber(users, page, first, size), u -> v.user(u, viewer, null)) : new JsonArray());
        d.add("hashtag_list", (type == 0 || type == 2) ? arr(pageByNumber(tags, page, first, size), this::invest) : new JsonArray());
        JsonArray music = new JsonArray();
        if (type == 0 || type == 3) {
            for (JsonElement e : s.seedArray("music")) {
                JsonObject m = e.getAsJsonObject();
                if (matches(Store.str(m, "music_title", ""), q)) {
                    JsonObject found = m.deepCopy();
                    found.addProperty("title", Store.str(m, "music_title", "")); // the app's AfMusicColletInfo reads "title"
                    music.add(found);
                }
            }
        }
        d.add("musicList", music);
        d.add("duetList", (type == 0 || type == 4) ? arr(pageByNumber(duets, page, first, size), c -> v.video(c, viewer)) : new JsonArray());
        d.add("creation_list", arr(pageByNumber(creations, page, first, size), c -> v.profile(c, viewer, -1)));
        boolean empty = d.getAsJsonArray("user_list").size() == 0 && d.getAsJsonArray("hashtag_list").size() == 0
                && music.size() == 0 && d.getAsJsonArray("duetList").size() == 0;
        if (empty && page > first) return Resp.err(Codes.NO_MORE_DATA, "no more data");
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ duets

    Resp duetedList(Req r) {
        Store.User viewer = me(r);
        Store.User target = targetUser(r, "user_id");
        int page = Math.max(1, r.intParam("page", 1));
        List<Store.Creation> origins = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) {
            if (!s.visible(c, viewer) || !c.userId.equals(target.id)) continue;
            for (Store.Creation x : s.creations.values()) {
                if (s.visible(x, null) && c.id.equals(x.duetOf)) {
                    origins.add(c);
                    break;
                }
            }
        }
        origins.sort(Comparator.comparingLong((Store.Creation c) -> -c.created));
        JsonArray a = new JsonArray();
        for (Store.Creation c : pageByNumber(origins, page, 1, PAGE)) {
            JsonObject o = v.video(c, viewer);
            long n = 0;
            for (Store.Creation x : s.creations.values()) if (s.visible(x, null) && c.id.equals(x.duetOf)) n++;
            o.addProperty("duet_count", n);
            a.add(o);
        }
        return list(a, page * PAGE < origins.size());
    }

    Resp duetDetail(Req r) {
        Store.User viewer = me(r);
        Store.Creation c = creationParam(r, "duet_video_id");
        JsonObject o = v.video(c, viewer);
        long n = 0;
        for (Store.Creation x : s.creations.values()) if (s.visible(x, null) && c.id.equals(x.duetOf)) n++;
        o.addProperty("duet_video_id", c.id);
        o.addProperty("join_num", n);
        return Resp.ok(o);
    }

    Resp duetVideos(Req r) {
        Store.User viewer = me(r);
        Store.Creation c = creationParam(r, "duet_video_id");
        int page = Math.max(1, r.intParam("page_id", 1));
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation x : s.creations.values()) if (s.visible(x, null) && c.id.equals(x.duetOf)) all.add(x);
        if (r.intParam("order_type", 0) == 1) all.sort(Comparator.comparingLong((Store.Creation x) -> -x.created));
        else all.sort(Comparator.comparingDouble((Store.Creation x) -> -s.score(x)));
        return list(arr(pageByNumber(all, page, 1, PAGE), x -> v.video(x, viewer)), page * PAGE < all.size());
    }
}
