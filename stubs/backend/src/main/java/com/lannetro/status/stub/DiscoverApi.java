// Stand-in for the backend's discover boards, ranking and category pages (paths of the stand-in's own: the app's
// are not in its source), computed from the stand-in's users and creations.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

/**
 * The discover page's boards (top creators, duet leaders), the ranking of a board and the explore categories
 * (vms/discover/*). Categories are the seed's for-you tabs (tab 1, "For you", is the app's own "Hot" tab).
 */
final class DiscoverApi extends ApiBase {
    static final String TOP_CREATORS = "lannetro_board_tc";
    static final String DUET_LEADERS = "lannetro_board_dl";

    DiscoverApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("vms/discover/board/list", this::boards);
        route("vms/discover/board/get", this::board);
        route("vms/discover/category/list-content", this::category);
    }

    /** Duets joined to the user's videos before the time. */
    long duets(Store.User u, long before) {
        long n = 0;
        for (Store.Creation x : s.creations.values()) {
            Store.Creation origin = x.duetOf.isEmpty() || !s.visible(x, null) ? null : s.creation(x.duetOf);
            if (origin != null && origin.userId.equals(u.id) && x.created < before) n++;
        }
        return n;
    }

    /** Users with a score above 0, best first, on what came before the time: likes received or duets joined to their videos. */
    List<Store.User> ranking(String code, long before) {
        ToLongFunction<Store.User> score = DUET_LEADERS.equals(code) ? u -> duets(u, before) : u -> v.receivedLikes(u, before);
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : s.users.values()) if (!u.isVisitor() && score.applyAsLong(u) > 0) users.add(u);
        users.sort(Comparator.comparingLong((Store.User u) -> -score.applyAsLong(u)).thenComparing(u -> u.id));
        return users;
    }

    String boardName(String code) {
        return DUET_LEADERS.equals(code) ? "Duet leaders" : "Top creators";
    }

    Resp boards(Req r) {
        JsonArray out = new JsonArray();
        for (String code : new String[]{TOP_CREATORS, DUET_LEADERS}) {
            JsonObject b = new JsonObject();
            b.addProperty("board_code", code);
            b.addProperty("board_name", boardName(code));
            JsonArray avatars = new JsonArray();
            for (Store.User u : pageByNumber(ranking(code, Long.MAX_VALUE), 1, 1, 3)) avatars.add(u.avatarUrl);
            b.add("board_top_user_avatars", avatars);
            out.add(b);
        }
        return Resp.ok(out);
    }

    Resp board(Req r) {
        String code = required(r, "board_code");
        if (!TOP_CREATORS.equals(code) && !DUET_LEADERS.equals(code)) throw bad("board not found");
        Store.User viewer = me(r);
        JsonObject o = new JsonObject();
        o.addProperty("board_code", code);
        o.addProperty("board_name", boardName(code));
        o.addProperty("board_desc", DUET_LEADERS.equals(code) ? "Most duets joined this week" : "Most likes received this week");
        o.addProperty("board_rules", "https://api.video-share.example/h5/Policy.html");
        long week = 7L * 24 * 3600 * 1000;
        o.addProperty("board_start_time", s.now() / week * week);
        o.addProperty("board_end_time", s.now() / week * week + week);
        // the rank held on what was received before the board's start, less the rank now (0 when unranked then)
        List<Store.User> before = ranking(code, s.now() / week * week);
        JsonArray top = new JsonArray();
        int rank = 0;
        for (Store.User u : pageByNumber(ranking(code, Long.MAX_VALUE), 1, 1, 50)) {
            JsonObject e = v.userBrief(u);
            e.addProperty("rank", ++rank);
            int was = before.indexOf(u);
            e.addProperty("rank_diff", was < 0 ? 0 : was + 1 - rank);
            e.addProperty("likes", v.receivedLikes(u));
            e.addProperty("duets", duets(u, Long.MAX_VALUE));
            top.add(e);
            if (viewer != null && viewer.id.equals(u.id)) o.add("current_user", e);
        }
        o.add("board_top_users", top);
        return Resp.ok(o);
    }

    /** One page of a category's videos (type 4 items); the hot category (-1) also lists the categories. */
    Resp category(Req r) {
        Store.User viewer = me(r);
        int id = r.intParam("category_id", -1);
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray categories = new JsonArray();
        Set<String> tags = new HashSet<>();
        boolean found = id == -1;
        for (JsonElement e : s.seedArray("forYouTabs")) {
            JsonObject t = e.getAsJsonObject();
            int tabId = t.get("tab_id").getAsInt();
            JsonArray tabTags = t.has("hashtags") ? t.getAsJsonArray("hashtags") : new JsonArray();
            if (tabTags.size() == 0) continue;
            JsonObject c = new JsonObject();
            c.addProperty("category_id", tabId);
            c.addProperty("category_title", t.get("tab_title").getAsString());
            categories.add(c);
            if (tabId == id) {
                found = true;
                for (JsonElement h : tabTags) tags.add(h.getAsString().toLowerCase());
            }
        }
        if (!found) throw bad("category not found");
        List<Store.Creation> all = new ArrayList<>();
        for (Store.Creation c : s.creations.values()) {
            if (!s.visible(c, null)) continue;
            boolean hit = tags.isEmpty();
            for (String hid : c.hashtagIds) {
                Store.Hashtag h = s.hashtags.get(hid);
                if (h != null && tags.contains(h.title.toLowerCase())) hit = true;
            }
            if (hit) all.add(c);
        }
        all.sort(Comparator.comparingDouble((Store.Creation c) -> -s.score(c)).thenComparing(c -> c.id));
        JsonArray items = new JsonArray();
        for (Store.Creation c : pageByNumber(all, page, 1, PlayApi.PAGE)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", 4);
            item.add("video_info", v.video(c, viewer));
            item.addProperty("view_num", c.views);
            item.addProperty("join_num", c.likes.size());
            items.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("category_id", id);
        d.addProperty("page", page);
        d.addProperty("has_next", page * PlayApi.PAGE < all.size());
        d.add("category_list", id == -1 ? categories : new JsonArray());
        d.add("content_list", items);
        return Resp.ok(d);
    }
}
