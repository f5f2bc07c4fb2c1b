// Stand-in for the app's backend: the MV templates it serves, their zips built from the seed file.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * MV templates from the seed file. At start each template's zips are built from the seed text and stored like
 * uploads, so their urls and md5 are real: the ui zip holds MVSources.json (the seed's sources) and the ui entries;
 * the material zip holds one folder, the template's, with the listed assets and what the app's MV player and
 * recorder open there (see material).
 */
final class Mv {
    private Mv() {
    }

    static void build(Store s) throws IOException {
        for (JsonElement e : s.seedArray("mvTemplates")) {
            JsonObject t = e.getAsJsonObject();
            String id = t.get("mv_id").getAsString();
            JsonObject sources = t.has("sources") ? t.getAsJsonObject("sources") : new JsonObject();
            ByteArrayOutputStream material = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(material)) {
                if (t.has("assets")) {
                    for (Map.Entry<String, JsonElement> a : t.getAsJsonObject("assets").entrySet()) {
                        put(z, id + "/" + a.getKey(), assetBytes(a.getValue()));
                    }
                }
                material(z, id + "/", sources, Store.str(t, "cover_color", "#7E57C2"), (int) Store.num(t, "seconds", 3));
            }
            Store.StoredFile mf = s.storeFile(material.toByteArray(), "mv-" + id + "-material.zip", "application/zip", "");
            t.addProperty("_material", mf.name);
            ByteArrayOutputStream ui = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(ui)) {
                put(z, "MVSources.json", Resp.GSON.toJson(sources).getBytes(StandardCharsets.UTF_8));
                JsonObject uiEntries = t.has("ui") ? t.getAsJsonObject("ui") : new JsonObject();
                for (Map.Entry<String, JsonElement> a : uiEntries.entrySet()) put(z, a.getKey(), assetBytes(a.getValue()));
            }
            Store.StoredFile uf = s.storeFile(ui.toByteArray(), "mv-" + id + "-ui.zip", "application/zip", "");
            t.addProperty("_ui", uf.name);
            String color = Store.str(t, "cover_color", "#7E57C2");
            Store.StoredFile cover = s.storeFile(png(Color.decode(color), 360, 640), "mv-" + id + "-cover.png", "image/png", "");
            t.addProperty("_cover", cover.name);
        }
        for (JsonElement e : s.seedArray("mvCategories")) {
            JsonObject c = e.getAsJsonObject();
            String color = Store.str(c, "icon_color", "#26A69A");
            Store.StoredFile icon = s.storeFile(png(Color.decode(color), 96, 96), "mvcat-" + c.get("mv_category_id").getAsString() + ".png", "image/png", "");
            c.addProperty("_icon", icon.name);
        }
    }

    /**
     * What the app's MV player and recorder open in a template's folder (GLCompositionContainer, MvMediaRecorder),
     * made from its MVSources.json: data.json, a Lottie animation of the first source's size and the template's
     * length with a full-length image layer for each asset; sourceInfo.json, which gives each photo slot (an asset
     * without a file) its picked photo; merge.mp4 in the cover colour and bg.mp3, a tone, made by ffmpeg.
     */
    static void material(ZipOutputStream z, String dir, JsonObject sources, String color, int seconds) throws IOException {
        JsonObject first = sources.getAsJsonArray("sources").get(0).getAsJsonObject();
        long w = Store.num(first, "w", 720), h = Store.num(first, "h", 1280), frames = 25L * seconds;
        JsonArray assets = new JsonArray();
        JsonArray layers = new JsonArray();
        JsonObject slots = new JsonObject();
        for (JsonElement e : sources.getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (Store.str(a, "p", "").isEmpty()) {
                a.addProperty("p", a.get("id").getAsString() + ".png");
                slots.addProperty(a.get("p").getAsString(), slots.size());
            }
            a.addProperty("e", 0);
            assets.add(a);
            layers.add(Resp.GSON.fromJson(String.format("{\"ddd\":0,\"ind\":%d,\"ty\":2,\"refId\":%s,\"sr\":1,"
                    + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[%d,%d,0]},"
                    + "\"a\":{\"a\":0,\"k\":[%d,%d,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,\"ip\":0,\"op\":%d,"
                    + "\"st\":0,\"bm\":0}", layers.size() + 1, a.get("id"), w / 2, h / 2, a.get("w").getAsLong() / 2,
                    a.get("h").getAsLong() / 2, frames), JsonObject.class));
        }
        JsonObject data = Resp.GSON.fromJson(String.format("{\"v\":\"5.5.7\",\"fr\":25,\"ip\":0,\"op\":%d,\"w\":%d,\"h\":%d,"
                + "\"ddd\":0}", frames, w, h), JsonObject.class);
        data.add("assets", assets);
        data.add("layers", layers);
        put(z, dir + "data.json", Resp.GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        JsonObject info = Resp.GSON.fromJson("{\"textureInfos\":[],\"outputExtension\":{\"previewFrame\":0}}", JsonObject.class);
        info.add("sourceIndex", slots);
        put(z, dir + "sourceInfo.json", Resp.GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
        Path tmp = Files.createTempDirectory("mv");
        Path video = tmp.resolve("merge.mp4");
        Path audio = tmp.resolve("bg.mp3");
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-hide_banner", "-nostdin", "-loglevel", "error", "-y",
                    "-f", "lavfi", "-i", "color=c=" + color + ":size=" + w + "x" + h + ":rate=25:duration=" + seconds,
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                    "-map", "0:v", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", video.toString(),
                    "-map", "1:a", "-c:a", "libmp3lame", "-b:a", "32k", audio.toString()).inheritIO().start();
            if (ffmpeg.waitFor() != 0) throw new IOException("ffmpeg failed for " + dir);
            put(z, dir + "merge.mp4", Files.readAllBytes(video));
            put(z, dir + "bg.mp3", Files.readAllBytes(audio));
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(video);
            Files.deleteIfExists(audio);
            Files.delete(tmp);
        }
    }

    /** An asset given as text is stored as UTF-8; {"png":"#RRGGBB","w":..,"h":..} makes a plain picture. */
    static byte[] assetBytes(JsonElement v) throws IOException {
        if (v.isJsonObject() && v.getAsJsonObject().has("png")) {
            JsonObject o = v.getAsJsonObject();
            return png(Color.decode(o.get("png").getAsString()), (int) Store.num(o, "w", 64), (int) Store.num(o, "h", 64));
        }
        return (v.isJsonPrimitive() ? v.getAsString() : Resp.GSON.toJson(v)).getBytes(StandardCharsets.UTF_8);
    }

    static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(data);
        z.closeEntry();
    }

    static byte[] png(Color c, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static List<JsonObject> templatesOf(Store s, int categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.seedArray("mvTemplates")) {
            JsonObject t = e.getAsJsonObject();
            if (Store.num(t, "mv_status", 1) != 1) continue;
            if (categoryId != 0) {
                boolean in = false;
                if (t.has("mv_category_ids")) for (JsonElement c : t.getAsJsonArray("mv_category_ids")) if (c.getAsInt() == categoryId) in = true;
                if (!in) continue;
            }
            out.add(t);
        }
        out.sort(Comparator.comparingLong((JsonObject t) -> Store.num(t, "sort", 0)).thenComparingLong(t -> -Store.num(t, "create_time", 0)));
        return out;
    }

    static JsonObject template(Store s, String id) {
        for (JsonElement e : s.seedArray("mvTemplates")) {
            if (e.getAsJsonObject().get("mv_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String url(Store s, Req r, String name) {
        Store.StoredFile f = s.filesByName.get(name);
        return f == null ? "" : Store.fileUrl(r.baseUrl(), f);
    }

    /** MvModel (create/*) and MvDetailInfo (legacy) fields of one template. */
    static JsonObject model(Store s, Req r, JsonObject t) {
        JsonObject o = new JsonObject();
        String id = t.get("mv_id").getAsString();
        Store.StoredFile mf = s.filesByName.get(Store.str(t, "_material", ""));
        Store.StoredFile uf = s.filesByName.get(Store.str(t, "_ui", ""));
        String cover = url(s, r, Store.str(t, "_cover", ""));
        o.addProperty("mv_id", Integer.parseInt(id));
        o.addProperty("title", Store.str(t, "title", ""));
        o.addProperty("type", Store.num(t, "type", 1));
        o.addProperty("type_name", Store.str(t, "type_name", ""));
        o.addProperty("sort", Store.num(t, "sort", 0));
        o.addProperty("mv_status", Store.num(t, "mv_status", 1));
        o.addProperty("tip_type", Store.num(t, "tip_type", 0));
        o.addProperty("min_android_version", Store.str(t, "min_android_version", "0"));
        o.addProperty("create_time", Store.num(t, "create_time", 0));
        o.addProperty("created_time", Store.num(t, "create_time", 0));
        o.addProperty("update_time", Store.num(t, "update_time", Store.num(t, "create_time", 0)));
        o.addProperty("cover_picture_url", cover);
        o.addProperty("cover_animation_picture_url", cover);
        o.addProperty("picture_url", cover);
        o.addProperty("video_url", Store.str(t, "video_url", ""));
        o.addProperty("material_url", mf == null ? "" : Store.fileUrl(r.baseUrl(), mf));
        o.addProperty("material_md5", mf == null ? "" : mf.md5);
        o.addProperty("md5", mf == null ? "" : mf.md5);
        o.addProperty("ui_zip_url", uf == null ? "" : Store.fileUrl(r.baseUrl(), uf));
        o.addProperty("ui_zip_md5", uf == null ? "" : uf.md5);
        o.addProperty("uiZipUrl", uf == null ? "" : Store.fileUrl(r.baseUrl(), uf));
        o.addProperty("min_picture_num", Store.num(t, "min_picture_num", 1));
        o.addProperty("max_picture_num", Store.num(t, "max_picture_num", 9));
        o.addProperty("is_apply_upload", t.has("apply_upload") && t.get("apply_upload").getAsBoolean() ? 1 : 0);
        String tag = Store.str(t, "hashtag_title", "");
        Store.Hashtag h = tag.isEmpty() ? null : s.hashtagByTitle(tag);
        o.addProperty("hashtag_id", h == null ? "" : h.id);
        o.addProperty("hashtag_title", h == null ? tag : h.title);
        o.addProperty("log_exposure_stamp", "mv-" + id + "-" + s.now());
        long uses = 0;
        for (Store.Creation c : s.creations.values()) if (!c.deleted && id.equals(c.mvId)) uses++;
        o.addProperty("use_count", uses);
        return o;
    }
}
