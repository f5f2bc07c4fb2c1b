// Stand-in for the Instagram, Twitter (and its third-party download site) pages and APIs that the app's link
// download and story tray call; answers in their formats from what a test or a user registers under _stub/social.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the social hosts the link download calls (www/i.instagram.com and the Twitter video
 * download site), reached with their host in X-Backend-Host. It answers from what a test or a
 * script registered through the _stub/social/* hooks (accounts, posts, stories, tweets with their
 * media files), in those hosts' own JSON shapes; the private API needs a session cookie a web login
 * issued (_stub/social/instagram/login plays that login).
 */
final class SocialApi extends ApiBase {
    static final class IgUser {
        long pk;
        String username;
        String fullName;
        final List<JsonObject> stories = new ArrayList<>();
    }

    private final Map<String, IgUser> igUsers = new LinkedHashMap<>();
    private final Map<String, IgUser> igSessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> igPosts = new LinkedHashMap<>();
    private final Map<String, JsonObject> tweets = new LinkedHashMap<>();
    private long nextPk = 1000;

    SocialApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("_stub/social/instagram/login", this::igLogin);
        route("_stub/social/instagram/post", this::igPost);
        route("_stub/social/instagram/story", this::igStory);
        route("_stub/social/twitter/tweet", this::tweet);
    }

    /** Whether the request was meant for one of the social hosts. */
    static boolean handles(Req r) {
        String h = r.backendHost;
        return h.equals("instagram.com") || h.endsWith(".instagram.com") || h.endsWith("twittervideodownloaderpro.com");
    }

    Resp dispatch(Req r) {
        if (r.backendHost.endsWith("twittervideodownloaderpro.com")) {
            return r.path.equals("twittervideodownloadv2/index.php") && r.method.equals("POST") ? twitterVideos(r) : notFound();
        }
        if (r.path.equals("api/v1/feed/reels_tray")) return reelsTray(r);
        if (r.path.equals("api/v1/feed/reels_media")) return reelsMedia(r);
        if (r.path.matches("api/v1/users/\\d+/full_detail_info")) return fullDetail(r, Long.parseLong(r.path.split("/")[3]));
        String[] parts = r.path.split("/");
        if (parts.length >= 2 && parts[parts.length - 2].matches("p|reel|tv") && r.query.containsKey("__a")) {
            JsonObject post = igPosts.get(parts[parts.length - 1]);
            if (post == null) return notFound();
            JsonObject graphql = new JsonObject();
            graphql.add("shortcode_media", post);
            JsonObject o = new JsonObject();
            o.add("graphql", graphql);
            return Resp.json(200, o);
        }
        return notFound();
    }

    // ------------------------------------------------------------------ hooks

    IgUser user(String username) {
        return igUsers.computeIfAbsent(username, n -> {
            IgUser u = new IgUser();
            u.pk = nextPk++;
            u.username = n;
            u.fullName = n;
            return u;
        });
    }

    /** {username}: the session the web login leaves in the cookies, as {ds_user_id, sessionid}. */
    Resp igLogin(Req r) {
        IgUser u = user(required(r, "username"));
        String session = u.pk + "%3A" + UUID.randomUUID().toString().replace("-", "");
        igSessions.put(session, u);
        JsonObject o = new JsonObject();
        o.addProperty("ds_user_id", String.valueOf(u.pk));
        o.addProperty("sessionid", session);
        return Resp.ok(o);
    }

    /** {shortcode, username, file_name, data (base64), width, height, duration}: a public post. */
    Resp igPost(Req r) throws Exception {
        IgUser u = user(required(r, "username"));
        String url = storeMedia(r);
        boolean video = url.endsWith(".mp4");
        JsonObject m = new JsonObject();
        m.addProperty("shortcode", required(r, "shortcode"));
        m.addProperty("is_video", video);
        m.addProperty("display_url", url);
        if (video) {
            m.addProperty("video_url", url);
            m.addProperty("video_duration", Double.parseDouble(r.param("duration", "0")));
        }
        JsonArray res = new JsonArray();
        JsonObject one = new JsonObject();
        one.addProperty("src", url);
        one.addProperty("width", r.intParam("width", 0));
        one.addProperty("height", r.intParam("height", 0));
        res.add(one);
        m.add("display_resources", res);
        JsonObject dim = new JsonObject();
        dim.addProperty("width", r.intParam("width", 0));
        dim.addProperty("height", r.intParam("height", 0));
        m.add("dimensions", dim);
        m.add("owner", owner(u));
        igPosts.put(m.get("shortcode").getAsString(), m);
        return Resp.ok(m);
    }

    /** {username, file_name, data (base64), width, height, duration}: a story item of that user. */
    Resp igStory(Req r) throws Exception {
        IgUser u = user(required(r, "username"));
        String url = storeMedia(r);
        boolean video = url.endsWith(".mp4");
        JsonObject item = new JsonObject();
        long pk = nextPk++;
        item.addProperty("pk", pk);
        item.addProperty("id", pk + "_" + u.pk);
        item.addProperty("media_type", video ? 2 : 1);
        JsonObject version = new JsonObject();
        version.addProperty("url", url);
        version.addProperty("width", r.intParam("width", 0));
        version.addProperty("height", r.intParam("height", 0));
        JsonArray candidates = new JsonArray();
        candidates.add(version);
        JsonObject images = new JsonObject();
        images.add("candidates", candidates);
        item.add("image_versions2", images);
        if (video) {
            JsonArray videos = new JsonArray();
            videos.add(version.deepCopy());
            item.add("video_versions", videos);
            item.addProperty("video_duration", Double.parseDouble(r.param("duration", "0")));
        }
        item.add("user", owner(u));
        u.stories.add(item);
        return Resp.ok(item);
    }

    /** {id, file_name, data (base64), duration}: a tweet with a video. */
    Resp tweet(Req r) throws Exception {
        String id = required(r, "id");
        String url = storeMedia(r);
        JsonObject video = new JsonObject();
        video.addProperty("url", url);
        video.addProperty("thumb", url);
        video.addProperty("duration", r.longParam("duration", 0));
        video.addProperty("size", Base64.getDecoder().decode(required(r, "data")).length);
        tweets.put(id, video);
        return Resp.ok(video);
    }

    String storeMedia(Req r) throws Exception {
        byte[] data = Base64.getDecoder().decode(required(r, "data"));
        String name = required(r, "file_name");
        return "/files/" + s.storeFile(data, name, null, null).name;
    }

    static JsonObject owner(IgUser u) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", u.pk);
        o.addProperty("id", String.valueOf(u.pk));
        o.addProperty("username", u.username);
        o.addProperty("full_name", u.fullName);
        o.addProperty("profile_pic_url", "");
        return o;
    }

    // ------------------------------------------------------------------ the hosts' answers

    /** The session named by the sessionid cookie, when ds_user_id agrees with it. */
    IgUser session(Req r) {
        String cookie = r.header("Cookie");
        if (cookie == null) return null;
        String session = null;
        String userId = null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals("sessionid")) session = kv[1];
            if (kv[0].equals("ds_user_id")) userId = kv[1];
        }
        IgUser u = session == null ? null : igSessions.get(session);
        return u != null && String.valueOf(u.pk).equals(userId) ? u : null;
    }

    static Resp loginRequired() {
        JsonObject o = new JsonObject();
        o.addProperty("message", "login_required");
        o.addProperty("status", "fail");
        return Resp.json(403, o);
    }

    static Resp notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("message", "Page not found");
        o.addProperty("status", "fail");
        return Resp.json(404, o);
    }

    /** Everyone else's live stories, one tray per user. */
    Resp reelsTray(Req r) {
        IgUser me = session(r);
        if (me == null) return loginRequired();
        JsonArray tray = new JsonArray();
        for (IgUser u : igUsers.values()) {
            if (u == me || u.stories.isEmpty()) continue;
            JsonObject t = new JsonObject();
            t.addProperty("id", u.pk);
            t.add("user", owner(u));
            t.addProperty("media_count", u.stories.size());
            tray.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("tray", tray);
        o.addProperty("status", "ok");
        return Resp.json(200, o);
    }

    IgUser byPk(long pk) {
        for (IgUser u : igUsers.values()) if (u.pk == pk) return u;
        return null;
    }

    Resp fullDetail(Req r, long pk) {
        if (session(r) == null) return loginRequired();
        IgUser u = byPk(pk);
        if (u == null) return notFound();
        JsonObject feed = new JsonObject();
        feed.add("items", arr(u.stories, i -> i));
        feed.add("user", owner(u));
        JsonObject o = new JsonObject();
        o.add("reel_feed", feed);
        o.add("user_detail", owner(u));
        o.addProperty("status", "ok");
        return Resp.json(200, o);
    }

    Resp reelsMedia(Req r) {
        if (session(r) == null) return loginRequired();
        JsonArray reels = new JsonArray();
        for (String id : r.param("reel_ids", "").split(",")) {
            IgUser u = id.matches("\\d+") ? byPk(Long.parseLong(id)) : null;
            if (u == null) continue;
            JsonObject reel = new JsonObject();
            reel.addProperty("id", u.pk);
            reel.add("user", owner(u));
            reel.add("items", arr(u.stories, i -> i));
            reels.add(reel);
        }
        JsonObject o = new JsonObject();
        o.add("reels_media", reels);
        o.addProperty("status", "ok");
        return Resp.json(200, o);
    }

    /** Form field id: the tweet's videos, none for a tweet it does not hold. */
    Resp twitterVideos(Req r) {
        JsonObject video = tweets.get(r.param("id", ""));
        JsonObject o = new JsonObject();
        JsonArray videos = new JsonArray();
        if (video != null) videos.add(video);
        o.add("videos", videos);
        return Resp.json(200, o);
    }

}
