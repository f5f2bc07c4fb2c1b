// Stand-in for the app's backend: the state it keeps (users, tokens, creations, files, ...), in memory.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows, in memory. Callers hold the store's lock (the dispatcher runs
 * each request inside synchronized(store)).
 */
final class Store {
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    static final long CODE_LIFETIME_MS = 10L * 60 * 1000;
    static final long CODE_RESEND_MS = 60L * 1000;
    static final int CODE_MAX_PER_DAY = 10;
    static final int CODE_MAX_TRIES = 5;

    final JsonObject seed;
    final Path dataDir;
    final SecureRandom random = new SecureRandom();
    /** the clock; tests may move it forward through /_stub/clock */
    long clockOffset;

    long nextUserId = 100000001L;
    long nextShortId = 20000001L;
    long nextCreationId = 300000001L;
    long nextCommentId = 400000001L;
    long nextHashtagId = 500001L;
    long nextNoticeId = 600000001L;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, CodeRecord> codes = new HashMap<>();
    final Map<String, AccessGrant> accessGrants = new HashMap<>();
    final Map<String, Creation> creations = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Hashtag> hashtags = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, StoredFile> filesByMd5 = new HashMap<>();
    final Map<String, StoredFile> filesByName = new HashMap<>();
    final Map<String, UploadSession> uploads = new HashMap<>();
    final Map<String, String> shortByUrl = new HashMap<>();
    final Map<String, String> urlByShort = new HashMap<>();
    final Map<String, Integer> musicSubscriptions = new HashMap<>();
    final Set<String> musicSubscribed = new LinkedHashSet<>();
    final Map<String, Set<String>> dislikes = new HashMap<>();
    final Map<String, Long> statsEventCounts = new LinkedHashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> requests = new ArrayList<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** answers lost on their way back: path → how many more (the request is still handled); set through /_stub/lose */
    final Map<String, Integer> lostAnswers = new HashMap<>();
    long statsBatches;
    long statsBytes;
    long statsEvents;

    Store(JsonObject seed, Path dataDir) {
        this.seed = seed;
        this.dataDir = dataDir;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---------------------------------------------------------------- entities

    static final class User {
        String id;
        String shortId;
        String name = "";
        String sex = "";
        String birthday = "";
        String bio = "";
        String avatarUrl = "";
        String background = "";
        String vstatusId = "";
        int vstatusIdEdits;
        String phone;
        String pcc;
        String email;
        String password;
        String facebookId;
        String googleId;
        String visitorDevice;
        int userType;
        long created;
        final Set<String> following = new LinkedHashSet<>();
        final Map<String, Long> followTimes = new HashMap<>();
        final Set<String> followers = new LinkedHashSet<>();
        final Map<String, Long> liked = new LinkedHashMap<>();
        /** 0 pinned none; otherwise the pinned creation id */
        final Set<String> pinned = new LinkedHashSet<>();

        boolean isVisitor() {
            return visitorDevice != null && phone == null && email == null && facebookId == null && googleId == null;
        }
    }

    static final class Session {
        String token;
        String userId;
        long issued;
        long expires;
        String device;
    }

    static final class CodeRecord {
        String key;
        String code;
        long issued;
        int tries;
        int sentToday;
        long dayStart;
        int type;
    }

    /** What a checked code grants: sms_access_token / email_access_token. */
    static final class AccessGrant {
        String token;
        String kind; // sms | email
        String pcc;
        String phone;
        String email;
        int type;
        long issued;
        boolean used;
    }

    static final class Creation {
        String id;
        String userId;
        String title = "";
        int type = 2; // 1 picture album, 2 video
        int status = 0; // 0 published
        int visibility = 0; // 0 public, 1 only self
        String videoUrl = "";
        String coverUrl = "";
        int width;
        int height;
        long duration;
        final List<JsonObject> pics = new ArrayList<>();
        String musicId = "";
        String musicTitle = "";
        String musicUrl = "";
        String mvId = "";
        String duetOf = "";
        String clientUniqueId = "";
        final List<String> hashtagIds = new ArrayList<>();
        long created;
        final Map<String, Long> likes = new LinkedHashMap<>();
        long views;
        long shares;
        long downloads;
        boolean deleted;
        String sourceType = "ugc";
        String sourceUrl = "";
    }

    static final class Comment {
        String id;
        String creationId;
        String parentId = "0";
        String userId;
        String replyedUserId = "";
        String content = "";
        long created;
        final Set<String> likes = new LinkedHashSet<>();
        boolean deleted;
    }

    static final class Hashtag {
        String id;
        String title;
        String desc = "";
        String coverUrl = "";
        String creatorId = "";
        long created;
        long views;
    }

    static final class Notice {
        long id;
        String toUserId;
        int type;
        String fromUserId;
        String creationId = "";
        String commentId = "";
        String title = "";
        long created;
        boolean read;
        boolean cleared;
        int replyComment;
    }

    static final class StoredFile {
        String name;
        String md5;
        long size;
        Path path;
        String contentType;
        String ownerId;
        long created;
    }

    static final class UploadSession {
        String id;
        String md5;
        String userId;
        String fileName;
        long total = -1;
        /** contiguous bytes held from offset 0 */
        long have;
        Path part;
        long updated;
    }

    // ---------------------------------------------------------------- helpers

    static String md5Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(Path file) throws IOException {
        try (var in = Files.newInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users and tokens

    User newUser(String name) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.shortId = String.valueOf(nextShortId++);
        u.vstatusId = "ls" + u.shortId;
        u.name = (name == null || name.isEmpty()) ? "user" + u.shortId : name;
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    Session issueToken(User u, String device) {
        Session s = new Session();
        s.token = randomHex(24);
        s.userId = u.id;
        s.issued = now();
        s.expires = s.issued + TOKEN_LIFETIME_MS;
        s.device = device;
        tokens.put(s.token, s);
        return s;
    }

    /** The session of a token, or null when unknown or expired (expired ones are dropped). */
    Session session(String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = tokens.get(token);
        if (s == null) return null;
        if (s.expires < now()) {
            tokens.remove(token);
            return null;
        }
        return s;
    }

    User userByToken(String token) {
        Session s = session(token);
        return s == null ? null : users.get(s.userId);
    }

    User findUser(java.util.function.Predicate<User> p) {
        for (User u : users.values()) if (p.test(u)) return u;
        return null;
    }

    User userByPhone(String pcc, String phone) {
        String p = normPhone(phone);
        String c = normPcc(pcc);
        return findUser(u -> u.phone != null && u.phone.equals(p) && (c.isEmpty() || c.equals(u.pcc)));
    }

    User userByEmail(String email) {
        String e = email == null ? "" : email.trim().toLowerCase();
        return findUser(u -> u.email != null && u.email.equals(e));
    }

    static String normPhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static String normPcc(String pcc) {
        return pcc == null ? "" : pcc.replaceAll("[^0-9]", "");
    }

    void follow(User me, User other, boolean on) {
        if (on) {
            if (me.following.add(other.id)) {
                me.followTimes.put(other.id, now());
                other.followers.add(me.id);
                notice(other.id, noticeType("FOLLOWER"), me.id, "", "", me.name + " followed you");
            }
        } else {
            me.following.remove(other.id);
            me.followTimes.remove(other.id);
            other.followers.remove(me.id);
        }
    }

    // ---------------------------------------------------------------- codes

    /**
     * Issues a code for key; returns the record, or throws ApiError when asked too often.
     */
    CodeRecord issueCode(String key, int type) {
        long t = now();
        CodeRecord r = codes.get(key);
        if (r != null) {
            if (t - r.dayStart > 24L * 3600 * 1000) {
                r.dayStart = t;
                r.sentToday = 0;
            }
            if (t - r.issued < CODE_RESEND_MS) {
                throw new Resp.ApiError(Codes.TOO_FREQUENT, "operation too frequent");
            }
            if (r.sentToday >= CODE_MAX_PER_DAY) {
                throw new Resp.ApiError(Codes.MAX_TIMES, "too many codes today");
            }
        } else {
            r = new CodeRecord();
            r.key = key;
            r.dayStart = t;
            codes.put(key, r);
        }
        r.code = randomDigits(6);
        r.issued = t;
        r.tries = 0;
        r.type = type;
        r.sentToday++;
        System.out.println("[backend-stub] code for " + key + ": " + r.code);
        return r;
    }

    /** Checks and consumes a code; throws WRONG_CODE when it does not match or has expired. */
    void checkCode(String key, String code) {
        CodeRecord r = codes.get(key);
        if (r == null || r.code == null || code == null) {
            throw new Resp.ApiError(Codes.WRONG_CODE, "wrong verification code");
        }
        if (now() - r.issued > CODE_LIFETIME_MS || r.tries >= CODE_MAX_TRIES) {
            r.code = null;
            throw new Resp.ApiError(Codes.WRONG_CODE, "verification code expired");
        }
        if (!r.code.equals(code.trim())) {
            r.tries++;
            throw new Resp.ApiError(Codes.WRONG_CODE, "wrong verification code");
        }
        r.code = null; // one use
    }

    AccessGrant grant(String kind) {
        AccessGrant g = new AccessGrant();
        g.token = randomHex(16);
        g.kind = kind;
        g.issued = now();
        accessGrants.put(g.token, g);
        return g;
    }

    /** A grant still valid for its kind, or throws WRONG_CODE. */
    AccessGrant useGrant(String token, String kind) {
        AccessGrant g = token == null ? null : accessGrants.get(token);
        if (g == null || g.used || !g.kind.equals(kind) || now() - g.issued > CODE_LIFETIME_MS) {
            throw new Resp.ApiError(Codes.WRONG_CODE, "verification expired, get a new code");
        }
        return g;
    }

    // ---------------------------------------------------------------- creations

    Creation newCreation(String userId) {
        Creation c = new Creation();
        c.id = String.valueOf(nextCreationId++);
        c.userId = userId;
        c.created = now();
        creations.put(c.id, c);
        return c;
    }

    Creation creation(String id) {
        Creation c = id == null ? null : creations.get(id);
        return (c == null || c.deleted) ? null : c;
    }

    /** Whether viewer may see c (public, or own). */
    boolean visible(Creation c, User viewer) {
        if (c == null || c.deleted) return false;
        if (c.visibility == 0 && c.status == 0) return true;
        return viewer != null && viewer.id.equals(c.userId);
    }

    long commentCount(Creation c) {
        long n = 0;
        for (Comment m : comments.values()) if (!m.deleted && m.creationId.equals(c.id)) n++;
        return n;
    }

    /** Popularity used by the feeds: likes, comments, shares and views, decayed by age. */
    double score(Creation c) {
        double hours = Math.max(0, (now() - c.created) / 3600000.0);
        double raw = 1 + c.likes.size() * 3 + commentCount(c) * 2 + c.shares * 2 + c.downloads + c.views * 0.1;
        return raw / Math.pow(hours + 2, 0.8);
    }

    Hashtag hashtagByTitle(String title) {
        String t = stripHash(title).toLowerCase();
        for (Hashtag h : hashtags.values()) if (h.title.toLowerCase().equals(t)) return h;
        return null;
    }

    Hashtag ensureHashtag(String title, String creatorId) {
        String t = stripHash(title);
        if (t.isEmpty()) return null;
        Hashtag h = hashtagByTitle(t);
        if (h == null) {
            h = new Hashtag();
            h.id = String.valueOf(nextHashtagId++);
            h.title = t;
            h.creatorId = creatorId == null ? "" : creatorId;
            h.created = now();
            hashtags.put(h.id, h);
        }
        return h;
    }

    static String stripHash(String s) {
        if (s == null) return "";
        s = s.trim();
        while (s.startsWith("#")) s = s.substring(1);
        return s.trim();
    }

    // ---------------------------------------------------------------- notices

    int noticeType(String name) {
        JsonObject types = seed.has("noticeTypes") ? seed.getAsJsonObject("noticeTypes") : new JsonObject();
        JsonElement e = types.get(name);
        return e == null ? 0 : e.getAsInt();
    }

    void notice(String toUserId, int type, String fromUserId, String creationId, String commentId, String title) {
        if (toUserId == null || toUserId.equals(fromUserId)) return; // no notice for own actions
        Notice n = new Notice();
        n.id = nextNoticeId++;
        n.toUserId = toUserId;
        n.type = type;
        n.fromUserId = fromUserId;
        n.creationId = creationId == null ? "" : creationId;
        n.commentId = commentId == null ? "" : commentId;
        n.title = title == null ? "" : title;
        n.created = now();
        notices.add(n);
    }

    // ---------------------------------------------------------------- files

    StoredFile storeFile(byte[] data, String fileName, String contentType, String ownerId) throws IOException {
        String md5 = md5Hex(data);
        StoredFile f = filesByMd5.get(md5);
        if (f != null) return f;
        Path p = dataDir.resolve(md5 + ext(fileName));
        Files.write(p, data);
        return registerFile(p, md5, fileName, contentType, ownerId);
    }

    StoredFile registerFile(Path p, String md5, String fileName, String contentType, String ownerId) throws IOException {
        StoredFile f = new StoredFile();
        f.md5 = md5;
        f.path = p;
        f.size = Files.size(p);
        f.name = p.getFileName().toString();
        f.contentType = contentType != null ? contentType : guessType(f.name);
        f.ownerId = ownerId;
        f.created = now();
        filesByMd5.put(md5, f);
        filesByName.put(f.name, f);
        return f;
    }

    static String ext(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || fileName.length() - dot > 6) return "";
        return fileName.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".txt") || n.endsWith(".log")) return "text/plain";
        return "application/octet-stream";
    }

    /**
     * The link of a stored file. Links are kept relative ("/files/NAME"); the server makes every
     * "/files/ link in an answer absolute with the address the request came to.
     */
    static String fileUrl(String base, StoredFile f) {
        return "/files/" + f.name;
    }

    // ---------------------------------------------------------------- seed access

    JsonArray seedArray(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject seedObject(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static long num(JsonObject o, String k, long def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
