// Stand-in for the app's backend: uploads, creation save, hashtags, MV categories and templates (create/*).
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Uploads (files, slices, md5), creation save, hashtags, MV categories and templates (create/*). */
final class CreateApi extends ApiBase {
    static final Pattern RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+)");
    static final Pattern TAG_IN_TEXT = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    CreateApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("create/file/check", this::fileCheck);
        route("create/file-slice/upload", r -> sliceUpload(r, false));
        route("create/pic-album-zip/upload", r -> sliceUpload(r, true));
        route("create/file/upload", this::fileUpload);
        route("create/creation/save", this::creationSave);
        route("create/upload-content/save", this::uploadContentSave);
        route("vshow/video/exists/check", this::videoExists);
        route("create/hashtag/list", this::hashtagList);
        route("create/mv-category/list", this::mvCategories);
        route("create/mv/list", this::mvList);
        route("create/mv-detail/get", this::mvDetail);
        route("create/newest-mv/get", this::newestMv);
        route("lannetro/video/mv/list", this::legacyMvList);
        route("create/error-log/upload", r -> logUpload(r, "error-log"));
        route("create/network-detection/upload", r -> logUpload(r, "network-detection"));
    }

    // ------------------------------------------------------------ files

    Resp fileCheck(Req r) {
        needUpload(r);
        String md5 = required(r, "md5").toLowerCase();
        Store.StoredFile f = s.filesByMd5.get(md5);
        JsonObject d = new JsonObject();
        d.addProperty("exists", f != null);
        d.addProperty("url", f == null ? "" : Store.fileUrl(r.baseUrl(), f));
        return Resp.ok(d);
    }

    /**
     * One slice: headers Session-ID, X-Content-Range "bytes start-end/total"; body = the bytes.
     * Partial: HTTP 201 with header range "0-last/total" (last byte held, inclusive). Whole:
     * HTTP 200 with the url (or, for a picture-album zip, one url per picture), after the md5 of
     * the assembled file is checked against the md5 in the query.
     */
    Resp sliceUpload(Req r, boolean album) throws IOException {
        Store.User me = needUpload(r);
        String md5 = required(r, "md5").toLowerCase();
        Store.StoredFile done = s.filesByMd5.get(md5);
        if (done != null && !album) {
            return Resp.ok(new com.google.gson.JsonPrimitive(Store.fileUrl(r.baseUrl(), done)))
                    .header("range", "0-" + (done.size - 1) + "/" + done.size);
        }
        String cr = r.header("X-Content-Range");
        if (cr == null) cr = r.header("Content-Range");
        Matcher m = cr == null ? null : RANGE.matcher(cr);
        if (m == null || !m.find()) throw bad("missing X-Content-Range");
        long start = Long.parseLong(m.group(1));
        long total = Long.parseLong(m.group(3));
        String sid = r.header("Session-ID");
        if (sid == null || sid.isEmpty()) sid = md5 + "-" + me.id;
        String fileName = fileNameOf(r.header("Content-Disposition"));
        Store.UploadSession up = s.uploads.get(sid);
        if (up != null && (!up.md5.equals(md5) || up.total != total || !up.userId.equals(me.id))) {
            s.uploads.remove(sid);
            Files.deleteIfExists(up.part);
            return Resp.err(Codes.UPLOAD_RANGE_MISMATCH, "upload session does not match, start again");
        }
        if (up == null) {
            up = new Store.UploadSession();
            up.id = sid;
            up.md5 = md5;
            up.userId = me.id;
            up.total = total;
            up.part = s.dataDir.resolve("upload-" + Store.md5Hex(sid.getBytes(StandardCharsets.UTF_8)) + ".part");
            Files.deleteIfExists(up.part);
            Files.createFile(up.part);
            s.uploads.put(sid, up);
        }
        if (fileName != null) up.fileName = fileName;
        up.updated = s.now();
        if (start <= up.have) {
            try (RandomAccessFile raf = new RandomAccessFile(up.part.toFile(), "rw")) {
                raf.seek(start);
                raf.write(r.body);
            }
            up.have = Math.max(up.have, Math.min(total, start + r.body.length));
        }
        if (up.have < total) {
            String range = up.have > 0 ? "0-" + (up.have - 1) + "/" + total : "0-0/" + total;
            JsonObject d = new JsonObject();
            d.addProperty("received", up.have);
            d.addProperty("total", total);
            Resp partial = Resp.json(201, Resp.envelope(0, "partial", d));
            return partial.header("range", range);
        }
        // whole file: check its md5
        s.uploads.remove(sid);
        String got = Store.md5Hex(up.part);
        if (!got.equals(md5)) {
            Files.deleteIfExists(up.part);
            return Resp.err(Codes.UPLOAD_MD5_MISMATCH, "md5 mismatch: got " + got);
        }
        String ext = Store.ext(up.fileName);
        if (ext.isEmpty()) ext = album ? ".zip" : sniffExt(up.part);
        Path fin = s.dataDir.resolve(md5 + ext);
        Files.move(up.part, fin, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Store.StoredFile f = s.filesByMd5.containsKey(md5) ? s.filesByMd5.get(md5)
                : s.registerFile(fin, md5, up.fileName, null, me.id);
        String range = "0-" + (total - 1) + "/" + total;
        if (!album) {
            return Resp.ok(new com.google.gson.JsonPrimitive(Store.fileUrl(r.baseUrl(), f))).header("range", range);
        }
        return Resp.ok(unpackAlbum(r, f, me)).header("range", range);
    }

    /** Each picture of an album zip, stored on its own: [{"md5","cdn_url"}]. */
    JsonArray unpackAlbum(Req r, Store.StoredFile zip, Store.User me) throws IOException {
        JsonArray out = new JsonArray();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(zip.path)))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                byte[] data = zin.readAllBytes();
                Store.StoredFile f = s.storeFile(data, e.getName(), null, me.id);
                JsonObject o = new JsonObject();
                o.addProperty("md5", f.md5);
                o.addProperty("cdn_url", Store.fileUrl(r.baseUrl(), f));
                o.addProperty("name", e.getName());
                out.add(o);
            }
        }
        if (out.size() == 0) throw bad("album zip holds no pictures");
        return out;
    }

    static String fileNameOf(String disposition) {
        if (disposition == null) return null;
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        return m.find() ? m.group(1) : null;
    }

    static String sniffExt(Path p) throws IOException {
        byte[] head = new byte[12];
        try (var in = Files.newInputStream(p)) {
            int n = in.read(head);
            if (n < 4) return "";
        }
        if (head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') return ".mp4";
        if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F' && head[8] == 'W') return ".webp";
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P') return ".png";
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) return ".jpg";
        if (head[0] == 'P' && head[1] == 'K') return ".zip";
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') return ".mp3";
        return "";
    }

    /** A whole-file multipart upload (avatars, covers): data = the file's url. */
    Resp fileUpload(Req r) throws IOException {
        Store.User me = needUpload(r);
        Multipart mp = r.multipart();
        Multipart.Part p = mp.files.get("file");
        if (p == null && !mp.files.isEmpty()) p = mp.files.values().iterator().next();
        if (p == null || p.data.length == 0) throw bad("missing file");
        Store.StoredFile f = s.storeFile(p.data, p.fileName, null, me.id);
        return Resp.ok(new com.google.gson.JsonPrimitive(Store.fileUrl(r.baseUrl(), f)));
    }

    Resp logUpload(Req r, String kind) throws IOException {
        Store.User me = me(r);
        JsonObject d = new JsonObject();
        d.addProperty("kind", kind);
        d.addProperty("user_id", me == null ? "" : me.id);
        d.addProperty("device", r.deviceId());
        for (Map.Entry<String, String> e : r.form().entrySet()) d.addProperty(e.getKey(), e.getValue());
        for (Multipart.Part p : r.multipart().files.values()) {
            d.addProperty("file_md5", s.storeFile(p.data, p.fileName, "text/plain", me == null ? "" : me.id).md5);
        }
        d.addProperty("time", s.now());
        s.reports.add(d);
        return Resp.ok();
    }

    // ------------------------------------------------------------ creations

    /** A url handed out by this server, reduced to its stored file; null when it is not one. */
    Store.StoredFile fileOf(String url) {
        if (url == null) return null;
        int i = url.indexOf("/files/");
        if (i < 0) return null;
        String name = url.substring(i + 7);
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        return s.filesByName.get(name);
    }

    /** Our own links are kept relative; anything else as given. */
    String rel(String url) {
        Store.StoredFile f = fileOf(url);
        return f == null ? (url == null ? "" : url) : "/files/" + f.name;
    }

    void requireFile(String url, String what) {
        if (fileOf(url) == null) throw bad(what + " was not uploaded here");
    }

    Resp creationSave(Req r) {
        Store.User me = need(r);
        String token = r.token();
        String ts = required(r, "ts");
        String title = r.param("title", "");
        String userId = r.param("user_id", "");
        String sign = required(r, "sign");
        String expect = Store.md5Hex((token + ts + title + userId).getBytes(StandardCharsets.UTF_8));
        if (!expect.equalsIgnoreCase(sign)) throw new Resp.ApiError(Codes.SOMETHING_WRONG, "bad sign");
        if (!userId.equals(me.id)) throw new Resp.ApiError(Codes.TOKEN_EXPIRED, "token does not belong to user_id");
        // the same client upload saved twice gives the same creation
        String unique = r.param("clientVideoUniqueId", "");
        if (!unique.isEmpty()) {
            for (Store.Creation c : s.creations.values()) {
                if (!c.deleted && c.userId.equals(me.id) && unique.equals(c.clientUniqueId)) return saved(c);
            }
        }
        int type = r.intParam("creation_type", 2);
        JsonObject body = r.json();
        List<JsonObject> pics = new ArrayList<>();
        if (type == 1) {
            JsonElement album = body.get("pic_album");
            if (album == null || !album.isJsonArray() || album.getAsJsonArray().size() == 0) throw bad("pic_album missing");
            boolean first = true;
            for (JsonElement e : album.getAsJsonArray()) {
                String url = e.getAsString();
                requireFile(url, "picture");
                JsonObject p = new JsonObject();
                p.addProperty("pic_url", rel(url));
                p.addProperty("md5", fileOf(url).md5);
                if (first) {
                    p.addProperty("width", r.intParam("pic_cover_width", 0));
                    p.addProperty("height", r.intParam("pic_cover_height", 0));
                }
                first = false;
                pics.add(p);
            }
        } else {
            requireFile(r.param("video_url"), "video");
            requireFile(r.param("video_cover_url"), "cover");
        }
        Store.Creation c = s.newCreation(me.id);
        c.type = type;
        c.title = title;
        c.clientUniqueId = unique;
        c.visibility = r.intParam("visibility", 0) == 1 ? 1 : 0;
        c.width = r.intParam("video_width", 0);
        c.height = r.intParam("video_height", 0);
        c.duration = r.longParam("video_duration", 0);
        c.videoUrl = rel(r.param("video_url", ""));
        c.coverUrl = type == 1 ? pics.get(0).get("pic_url").getAsString() : rel(r.param("video_cover_url", ""));
        if (type == 1) {
            c.width = r.intParam("pic_cover_width", c.width);
            c.height = r.intParam("pic_cover_height", c.height);
        }
        c.pics.addAll(pics);
        c.mvId = r.intParam("mv_id", 0) == 0 ? "" : String.valueOf(r.intParam("mv_id", 0));
        c.musicId = r.param("musicId", "");
        c.musicTitle = r.param("musicTitle", "");
        c.musicUrl = rel(r.param("musicUrl", ""));
        c.sourceType = r.param("source_type", "ugc");
        c.sourceUrl = r.param("source_h5_link", "");
        // hashtags: the list sent, then any #word in the title
        JsonElement tags = body.get("hashtag_list");
        if (tags != null && tags.isJsonArray()) {
            for (JsonElement e : tags.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                String id = Store.str(t, "hashtag_id", "");
                Store.Hashtag h = s.hashtags.get(id);
                if (h == null) h = s.ensureHashtag(Store.str(t, "hashtag_title", ""), me.id);
                if (h != null && !c.hashtagIds.contains(h.id)) c.hashtagIds.add(h.id);
            }
        }
        Matcher m = TAG_IN_TEXT.matcher(title);
        while (m.find()) {
            Store.Hashtag h = s.ensureHashtag(m.group(1), me.id);
            if (h != null && !c.hashtagIds.contains(h.id)) c.hashtagIds.add(h.id);
        }
        String duet = r.param("duetVideoId", "");
        if (!duet.isEmpty()) {
            Store.Creation orig = s.creation(duet);
            if (orig == null) throw bad("duet video not found");
            c.duetOf = orig.id;
            s.notice(orig.userId, s.noticeType("DUET"), me.id, c.id, "", me.name + " made a duet with your video");
        }
        if (c.visibility == 0) {
            for (String f : me.followers) s.notice(f, s.noticeType("VIDEO_POST"), me.id, c.id, "", me.name + " posted a new video");
        }
        return saved(c);
    }

    static Resp saved(Store.Creation c) {
        JsonObject d = new JsonObject();
        d.addProperty("creation_id", c.id);
        return Resp.ok(d);
    }

    /** A status saved from WhatsApp: one uploaded file becomes a creation of its owner. */
    Resp uploadContentSave(Req r) {
        Store.User me = need(r);
        String url = required(r, "url");
        Store.StoredFile f = fileOf(url);
        if (f == null) throw bad("file was not uploaded here");
        for (Store.Creation c : s.creations.values()) {
            if (!c.deleted && c.userId.equals(me.id) && rel(url).equals(c.sourceUrl)) return saved(c);
        }
        Store.Creation c = s.newCreation(me.id);
        c.sourceType = "whatsapp";
        url = rel(url);
        c.sourceUrl = url;
        boolean video = f.contentType.startsWith("video");
        c.type = video ? 2 : 1;
        if (video) {
            c.videoUrl = url;
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("pic_url", url);
            p.addProperty("md5", f.md5);
            c.pics.add(p);
        }
        c.coverUrl = url;
        c.visibility = 1; // saved for analysis, not published
        return saved(c);
    }

    Resp videoExists(Req r) {
        Store.User me = need(r);
        String unique = r.param("client_video_unique_id", "");
        JsonObject d = new JsonObject();
        Store.Creation hit = null;
        for (Store.Creation c : s.creations.values()) {
            if (!c.deleted && c.userId.equals(me.id) && !unique.isEmpty() && unique.equals(c.clientUniqueId)) hit = c;
        }
        d.addProperty("exists", hit != null);
        d.addProperty("video_id", hit == null ? "" : hit.id);
        return Resp.ok(d);
    }

    // ------------------------------------------------------------ hashtags

    Resp hashtagList(Req r) {
        String q = Store.stripHash(r.param("query", "")).toLowerCase();
        int page = Math.max(1, r.intParam("page_num", 1));
        int size = Math.max(1, Math.min(50, r.intParam("page_size", 10)));
        List<Store.Hashtag> all = new ArrayList<>();
        for (Store.Hashtag h : s.hashtags.values()) {
            if (q.isEmpty() || h.title.toLowerCase().contains(q)) all.add(h);
        }
        // exact match first, then the most used
        all.sort(Comparator.comparingInt((Store.Hashtag h) -> h.title.equalsIgnoreCase(q) ? 0 : 1)
                .thenComparingLong(h -> -useCount(h)).thenComparing(h -> h.title));
        List<Store.Hashtag> items = pageByNumber(all, page, 1, size);
        JsonArray a = new JsonArray();
        for (Store.Hashtag h : items) {
            JsonObject o = v.hashtag(h, true);
            o.addProperty("contain_type", h.title.equalsIgnoreCase(q) ? 1 : 0);
            a.add(o);
        }
        if (a.size() == 0 && page == 1) return Resp.ok(a);
        return list(a, page * size < all.size());
    }

    long useCount(Store.Hashtag h) {
        long n = 0;
        for (Store.Creation c : s.creations.values()) if (!c.deleted && c.hashtagIds.contains(h.id)) n++;
        return n;
    }

    // ------------------------------------------------------------ MV

    Resp mvCategories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seedArray("mvCategories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int id = c.get("mv_category_id").getAsInt();
            c.addProperty("mv_count", Mv.templatesOf(s, id).size());
            String icon = Store.str(c, "_icon", "");
            if (!icon.isEmpty()) c.addProperty("icon_url", "/files/" + icon);
            c.remove("_icon");
            c.remove("icon_color");
            out.add(c);
        }
        return Resp.ok(out);
    }

    Resp mvList(Req r) {
        int page = Math.max(1, r.intParam("page_num", 1));
        int size = Math.max(1, Math.min(50, r.intParam("page_size", 20)));
        int cat = r.intParam("mv_category_id", 0);
        List<JsonObject> all = Mv.templatesOf(s, cat);
        List<JsonObject> items = pageByNumber(all, page, 1, size);
        JsonArray a = new JsonArray();
        for (JsonObject t : items) a.add(Mv.model(s, r, t));
        return list(a, page * size < all.size());
    }

    Resp mvDetail(Req r) {
        String id = required(r, "mv_id");
        JsonObject t = Mv.template(s, id);
        if (t == null) throw bad("mv not found");
        return Resp.ok(Mv.model(s, r, t));
    }

    Resp newestMv(Req r) {
        long ts = r.longParam("ts", 0);
        int count = 0;
        int newest = -1;
        for (JsonObject t : Mv.templatesOf(s, 0)) {
            long created = Store.num(t, "create_time", 0);
            int id = t.get("mv_id").getAsInt();
            if (created > ts) count++;
            if (newest < 0 || created > Store.num(Mv.template(s, String.valueOf(newest)), "create_time", 0)) newest = id;
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", count);
        d.addProperty("newest_mv_id", newest);
        return Resp.ok(d);
    }

    Resp legacyMvList(Req r) {
        List<JsonObject> all = Mv.templatesOf(s, 0);
        if ("1".equals(r.param("is_apply_upload"))) {
            all.removeIf(t -> !t.has("apply_upload") || !t.get("apply_upload").getAsBoolean());
        }
        int page = Math.max(1, r.intParam("page_id", 1));
        List<JsonObject> items = r.param("page_id") == null ? all : pageByNumber(all, page, 1, 20);
        JsonArray a = new JsonArray();
        for (JsonObject t : items) a.add(Mv.model(s, r, t));
        return list(a, r.param("page_id") != null && page * 20 < all.size());
    }

    static String lower(String x) {
        return x == null ? "" : x.toLowerCase();
    }
}
