// Stand-in for the app's backend: the JSON shapes of users, creations, videos, comments, notices, hashtags.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * JSON shapes the app's beans read: AfUserInfo / AfListNumInfo (users), ProfileInfo (vms/*
 * creations), AfVideoInfo (lannetro/* video lists), AfCommentInfo, notices, hashtags.
 */
final class Views {
    private final Store s;

    Views(Store s) {
        this.s = s;
    }

    int publishedCount(Store.User u, Store.User viewer) {
        int n = 0;
        for (Store.Creation c : s.creations.values()) {
            if (c.userId.equals(u.id) && s.visible(c, viewer)) n++;
        }
        return n;
    }

    /** follow_flag as AfUserInfo reads it: -1 unknown (no viewer / self), 0 not followed, 1 followed. */
    static int followFlag(Store.User viewer, Store.User u) {
        if (viewer == null || viewer.id.equals(u.id)) return -1;
        return viewer.following.contains(u.id) ? 1 : 0;
    }

    /** AfUserInfo (login data, user lists). token only when given. */
    JsonObject user(Store.User u, Store.User viewer, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("user_short_id", u.shortId);
        o.addProperty("userid", u.id);
        o.addProperty("name", u.name);
        o.addProperty("sex", u.sex);
        o.addProperty("pcc", u.pcc == null ? "" : u.pcc);
        o.addProperty("phone", u.phone == null ? "" : u.phone);
        o.addProperty("email", u.email == null ? "" : u.email);
        if (token != null) o.addProperty("token", token);
        o.addProperty("have_registed", !u.isVisitor());
        o.addProperty("avatar_url", u.avatarUrl);
        o.addProperty("small_avatar_url", u.avatarUrl);
        o.addProperty("user_bio", u.bio);
        o.addProperty("follow_flag", followFlag(viewer, u));
        o.addProperty("follows_you", viewer != null && u.following.contains(viewer.id));
        if (viewer != null && viewer.followTimes.containsKey(u.id)) {
            o.addProperty("follow_time", viewer.followTimes.get(u.id));
        }
        o.addProperty("userType", u.userType);
        o.addProperty("user_vstatus_id", u.vstatusId);
        o.addProperty("user_vstatus_id_edit_type", u.vstatusIdEdits > 0 ? 1 : 0);
        o.addProperty("followingNum", u.following.size());
        o.addProperty("followerNum", u.followers.size());
        o.addProperty("publishedPassedNum", publishedCount(u, viewer));
        o.addProperty("status", 0);
        o.addProperty("birthday", u.birthday);
        o.addProperty("mePageBackground", u.background);
        o.addProperty("is_visitor", u.isVisitor());
        return o;
    }

    /** AfListNumInfo: counters plus the basic profile. */
    JsonObject listNum(Store.User u, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("videos", publishedCount(u, viewer));
        o.addProperty("likes", u.liked.size());
        o.addProperty("following", u.following.size());
        o.addProperty("follower", u.followers.size());
        o.addProperty("receive_likes", receivedLikes(u));
        o.addProperty("user_id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar_url", u.avatarUrl);
        o.addProperty("small_avatar_url", u.avatarUrl);
        o.addProperty("user_type", u.userType);
        o.addProperty("sex", u.sex.isEmpty() ? "F" : u.sex);
        o.addProperty("birthday", u.birthday);
        o.addProperty("user_bio", u.bio);
        o.addProperty("status", 0);
        o.addProperty("user_short_id", u.shortId);
        o.addProperty("user_vstatus_id", u.vstatusId);
        o.addProperty("me_page_background", u.background);
        o.addProperty("user_vstatus_id_edit_type", u.vstatusIdEdits > 0 ? 1 : 0);
        o.addProperty("follow_flag", followFlag(viewer, u));
        int duets = 0;
        for (Store.Creation c : s.creations.values()) {
            if (!c.deleted && !c.duetOf.isEmpty()) {
                Store.Creation orig = s.creations.get(c.duetOf);
                if (orig != null && orig.userId.equals(u.id)) duets++;
            }
        }
        o.addProperty("receive_duets", duets);
        return o;
    }

    long receivedLikes(Store.User u) {
        return receivedLikes(u, Long.MAX_VALUE);
    }

    /** Likes the user's videos received before the time. */
    long receivedLikes(Store.User u, long before) {
        long n = 0;
        for (Store.Creation c : s.creations.values()) {
            if (c.deleted || !c.userId.equals(u.id)) continue;
            for (long t : c.likes.values()) if (t < before) n++;
        }
        return n;
    }

    JsonObject userBrief(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("user_short_id", u.shortId);
        o.addProperty("name", u.name);
        o.addProperty("avatar_url", u.avatarUrl);
        o.addProperty("sex", u.sex);
        o.addProperty("user_type", u.userType);
        return o;
    }

    JsonArray hashtagList(Store.Creation c) {
        JsonArray a = new JsonArray();
        for (String hid : c.hashtagIds) {
            Store.Hashtag h = s.hashtags.get(hid);
            if (h != null) a.add(hashtag(h, false));
        }
        return a;
    }

    /** ProfileInfo: the vms/* creation item. */
    JsonObject profile(Store.Creation c, Store.User viewer, int tabId) {
        JsonObject o = new JsonObject();
        o.addProperty("creation_id", c.id);
        o.addProperty("creation_title", c.title);
        o.addProperty("creation_type", c.type);
        o.addProperty("creation_status", c.status);
        o.addProperty("cover_pic_url", c.coverUrl);
        o.addProperty("cover_pic_width", c.width);
        o.addProperty("cover_pic_height", c.height);
        o.addProperty("create_time", c.created);
        o.addProperty("likes", c.likes.size());
        o.addProperty("views", c.views);
        o.addProperty("shares", c.shares);
        o.addProperty("comments", s.commentCount(c));
        o.addProperty("downloads", c.downloads);
        o.addProperty("is_like", viewer != null && c.likes.containsKey(viewer.id));
        o.addProperty("only_self_visible", c.visibility == 1);
        o.addProperty("log_exposure_stamp", c.id + "-" + s.now());
        o.addProperty("log_tab_id", tabId);
        o.addProperty("pinned", isPinned(c));
        JsonObject rec = new JsonObject();
        rec.addProperty("rec_id", c.id + ":" + tabId);
        rec.addProperty("alg", "stub-score");
        o.add("rec", rec);
        Store.User u = s.users.get(c.userId);
        if (u != null) o.add("user", userBrief(u));
        if (c.type != 1) {
            JsonObject v = new JsonObject();
            v.addProperty("url", c.videoUrl);
            v.addProperty("duration", c.duration);
            v.addProperty("width", c.width);
            v.addProperty("height", c.height);
            v.addProperty("default_definition_type", 1);
            JsonArray urls = new JsonArray();
            JsonObject one = new JsonObject();
            one.addProperty("type", 1);
            one.addProperty("url", c.videoUrl);
            urls.add(one);
            v.add("url_list", urls);
            o.add("video", v);
        }
        JsonArray pics = new JsonArray();
        for (JsonObject p : c.pics) pics.add(p.deepCopy());
        o.add("pic_list", pics);
        o.add("hashtag_list", hashtagList(c));
        return o;
    }

    boolean isPinned(Store.Creation c) {
        Store.User u = s.users.get(c.userId);
        return u != null && u.pinned.contains(c.id);
    }

    /** AfVideoInfo: the lannetro/* video item. */
    JsonObject video(Store.Creation c, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("video_id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("duration", c.duration);
        o.addProperty("video_url", c.videoUrl);
        o.addProperty("video_width", c.width);
        o.addProperty("video_height", c.height);
        o.addProperty("picture_url", c.coverUrl);
        o.addProperty("popular_picture_url", c.coverUrl);
        o.addProperty("likes", c.likes.size());
        o.addProperty("views", c.views);
        o.addProperty("shares", c.shares);
        o.addProperty("downloads", c.downloads);
        o.addProperty("comment_count", s.commentCount(c));
        boolean liked = viewer != null && c.likes.containsKey(viewer.id);
        o.addProperty("like_status", liked);
        o.addProperty("like_flag", liked ? 1 : 0);
        if (liked) o.addProperty("like_time", c.likes.get(viewer.id));
        Store.User u = s.users.get(c.userId);
        if (u != null) {
            o.add("userinfo", user(u, viewer, null));
            o.addProperty("follow_status", viewer != null && viewer.following.contains(u.id));
        }
        o.addProperty("video_status", c.status);
        o.addProperty("creation_status", c.status);
        o.addProperty("created_time", c.created);
        o.addProperty("visibility", c.visibility);
        o.addProperty("creation_type", c.type);
        JsonArray pics = new JsonArray();
        for (JsonObject p : c.pics) pics.add(p.deepCopy());
        o.add("pic_list", pics);
        JsonArray tags = new JsonArray();
        for (String hid : c.hashtagIds) {
            Store.Hashtag h = s.hashtags.get(hid);
            if (h == null) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", h.id);
            t.addProperty("name", h.title);
            t.addProperty("hashtag_id", h.id);
            t.addProperty("hashtag_title", h.title);
            tags.add(t);
        }
        o.add("activity_list", tags);
        if (!c.duetOf.isEmpty()) {
            Store.Creation orig = s.creation(c.duetOf);
            if (orig != null && orig != c) {
                JsonObject d = new JsonObject();
                d.addProperty("video_id", orig.id);
                d.addProperty("title", orig.title);
                d.addProperty("video_url", orig.videoUrl);
                d.addProperty("picture_url", orig.coverUrl);
                o.add("duet_video_detail", d);
            }
        }
        if (!c.musicId.isEmpty() || !c.musicTitle.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("music_id", c.musicId);
            m.addProperty("title", c.musicTitle);
            m.addProperty("music_url", c.musicUrl);
            o.add("music_detail", m);
        }
        return o;
    }

    /** AfCommentInfo */
    JsonObject comment(Store.Comment m, Store.User viewer) {
        JsonObject o = new JsonObject();
        Store.User u = s.users.get(m.userId);
        o.addProperty("comment_id", m.id);
        o.addProperty("parent_id", "0".equals(m.parentId) ? "" : m.parentId);   // the app takes a top-level comment's as empty
        o.addProperty("video_id", m.creationId);
        o.addProperty("created_time", m.created * 1_000_000L);   // the app reads comment times in nanoseconds
        o.addProperty("user_id", m.userId);
        if (u != null) {
            o.addProperty("user_short_id", u.shortId);
            o.addProperty("name", u.name);
            o.addProperty("avatar_url", u.avatarUrl);
            o.addProperty("sex", u.sex);
            o.addProperty("user_type", u.userType);
        }
        o.addProperty("replyed_user_id", m.replyedUserId);
        Store.User r = s.users.get(m.replyedUserId);
        if (r != null) {
            o.addProperty("replyed_user_short_id", r.shortId);
            o.addProperty("replyed_user_name", r.name);
            o.addProperty("replyed_user_sex", r.sex);
        }
        o.addProperty("content", m.content);
        o.addProperty("likes", m.likes.size());
        o.addProperty("like_status", viewer != null && m.likes.contains(viewer.id));
        long subs = 0;
        if ("0".equals(m.parentId)) {
            for (Store.Comment x : s.comments.values()) if (!x.deleted && m.id.equals(x.parentId)) subs++;
        }
        o.addProperty("sub_count", subs);
        return o;
    }

    JsonObject hashtag(Store.Hashtag h, boolean withCounts) {
        JsonObject o = new JsonObject();
        o.addProperty("hashtag_id", h.id);
        o.addProperty("hashtag_title", h.title);
        o.addProperty("id", h.id);
        o.addProperty("name", h.title);
        o.addProperty("title", h.title);
        o.addProperty("description", h.desc);
        o.addProperty("cover_url", h.coverUrl);
        if (withCounts) {
            long n = 0;
            long views = h.views;
            for (Store.Creation c : s.creations.values()) {
                if (!c.deleted && c.visibility == 0 && c.hashtagIds.contains(h.id)) {
                    n++;
                    views += c.views;
                }
            }
            o.addProperty("creation_count", n);
            o.addProperty("video_count", n);
            o.addProperty("views", views);
            o.addProperty("hashtag_view_num", views);
            o.addProperty("hashtag_join_num", n);
        }
        return o;
    }

    /** A notice in the fields of the app's notice table. */
    JsonObject notice(Store.Notice n) {
        JsonObject o = new JsonObject();
        Store.User from = s.users.get(n.fromUserId);
        o.addProperty("messageId", n.id);
        o.addProperty("createTime", n.created);
        o.addProperty("title", n.title);
        o.addProperty("type", n.type);
        o.addProperty("userId", n.fromUserId);
        o.addProperty("accountId", n.toUserId);
        if (from != null) {
            o.addProperty("userName", from.name);
            o.addProperty("userSex", from.sex);
            o.addProperty("avatarUrl", from.avatarUrl);
        }
        Store.Creation c = s.creations.get(n.creationId);
        if (c != null) {
            JsonObject video = video(c, null);
            Store.Comment m = s.comments.get(n.commentId);
            if (m != null) { // the comment the notice is about, as the notice list shows it
                video.addProperty("comments", m.content);
                video.addProperty("comment_id", m.id);
                video.addProperty("comment_status", m.deleted ? 1 : 0);
            }
            o.add("videoInfo", video);
        }
        o.addProperty("commentId", n.commentId);
        o.addProperty("readFlag", n.read);
        o.addProperty("replyComment", n.replyComment);
        return o;
    }
}
