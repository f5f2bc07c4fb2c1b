// Stand-in for the app's backend: its accounts, hashtags, creations, follows and comments loaded from the seed.
package com.lannetro.status.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Loads the seed file's accounts, hashtags, creations, follows and comments into the store. */
final class Seeder {
    private Seeder() {
    }

    static void load(Store s) throws IOException {
        Map<String, Store.User> byKey = new HashMap<>();
        for (JsonElement e : s.seedArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Store.User u = s.newUser(Store.str(o, "name", ""));
            u.sex = Store.str(o, "sex", "");
            u.bio = Store.str(o, "bio", "");
            u.birthday = Store.str(o, "birthday", "");
            u.userType = (int) Store.num(o, "user_type", 0);
            if (o.has("vstatus_id")) u.vstatusId = Store.str(o, "vstatus_id", u.vstatusId);
            if (o.has("email")) u.email = Store.str(o, "email", "").toLowerCase();
            if (o.has("phone")) {
                u.phone = Store.normPhone(Store.str(o, "phone", ""));
                u.pcc = Store.normPcc(Store.str(o, "pcc", ""));
            }
            // kept as the app sends a password: its MD5 (is_secret 1)
            if (o.has("password")) u.password = Store.md5Hex(Store.str(o, "password", "").getBytes(StandardCharsets.UTF_8));
            String color = Store.str(o, "avatar_color", "");
            if (!color.isEmpty()) {
                Store.StoredFile f = s.storeFile(Mv.png(Color.decode(color), 128, 128), "avatar-" + u.id + ".png", "image/png", u.id);
                u.avatarUrl = "/files/" + f.name; // made absolute per request, see Server
            }
            byKey.put(Store.str(o, "key", u.id), u);
        }
        for (JsonElement e : s.seedArray("follows")) {
            JsonObject o = e.getAsJsonObject();
            Store.User a = byKey.get(Store.str(o, "from", ""));
            Store.User b = byKey.get(Store.str(o, "to", ""));
            if (a != null && b != null) {
                a.following.add(b.id);
                a.followTimes.put(b.id, s.now());
                b.followers.add(a.id);
            }
        }
        for (JsonElement e : s.seedArray("hashtags")) {
            JsonObject o = e.getAsJsonObject();
            Store.Hashtag h = s.ensureHashtag(Store.str(o, "title", ""), "");
            if (h == null) continue;
            h.desc = Store.str(o, "description", "");
            Store.User creator = byKey.get(Store.str(o, "creator", ""));
            if (creator != null) h.creatorId = creator.id;
            String color = Store.str(o, "cover_color", "");
            if (!color.isEmpty()) {
                Store.StoredFile f = s.storeFile(Mv.png(Color.decode(color), 320, 180), "hashtag-" + h.id + ".png", "image/png", "");
                h.coverUrl = "/files/" + f.name;
            }
        }
        Map<String, Store.Creation> creations = new HashMap<>();
        long age = 0;
        for (JsonElement e : s.seedArray("creations")) {
            JsonObject o = e.getAsJsonObject();
            Store.User owner = byKey.get(Store.str(o, "user", ""));
            if (owner == null) continue;
            Store.Creation c = s.newCreation(owner.id);
            c.title = Store.str(o, "title", "");
            c.type = 1; // picture albums, so every seeded file is a real picture
            age += Store.num(o, "age_minutes", 60);
            c.created = s.now() - age * 60000L;
            int w = (int) Store.num(o, "width", 540);
            int h = (int) Store.num(o, "height", 960);
            c.width = w;
            c.height = h;
            int i = 0;
            for (JsonElement col : o.getAsJsonArray("pictures")) {
                Store.StoredFile f = s.storeFile(Mv.png(Color.decode(col.getAsString()), w / 4, h / 4),
                        "seed-" + c.id + "-" + (i++) + ".png", "image/png", owner.id);
                JsonObject p = new JsonObject();
                p.addProperty("pic_url", "/files/" + f.name);
                p.addProperty("md5", f.md5);
                p.addProperty("width", w);
                p.addProperty("height", h);
                c.pics.add(p);
            }
            c.coverUrl = c.pics.isEmpty() ? "" : c.pics.get(0).get("pic_url").getAsString();
            if (o.has("hashtags")) {
                for (JsonElement t : o.getAsJsonArray("hashtags")) {
                    Store.Hashtag tag = s.ensureHashtag(t.getAsString(), owner.id);
                    if (tag != null) c.hashtagIds.add(tag.id);
                }
            }
            c.views = Store.num(o, "views", 0);
            c.shares = Store.num(o, "shares", 0);
            if (o.has("liked_by")) {
                for (JsonElement k : o.getAsJsonArray("liked_by")) {
                    Store.User u = byKey.get(k.getAsString());
                    if (u != null) {
                        c.likes.put(u.id, c.created + 1000);
                        u.liked.put(c.id, c.created + 1000);
                    }
                }
            }
            creations.put(Store.str(o, "key", c.id), c);
        }
        for (JsonElement e : s.seedArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Store.Creation c = creations.get(Store.str(o, "creation", ""));
            Store.User u = byKey.get(Store.str(o, "user", ""));
            if (c == null || u == null) continue;
            Store.Comment m = new Store.Comment();
            m.id = String.valueOf(s.nextCommentId++);
            m.creationId = c.id;
            m.userId = u.id;
            m.content = Store.str(o, "content", "");
            m.created = c.created + 60000L * (s.comments.size() + 1);
            s.comments.put(m.id, m);
        }
        for (JsonElement e : s.seedArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            String color = Store.str(b, "color", "");
            if (!color.isEmpty()) {
                Store.StoredFile f = s.storeFile(Mv.png(Color.decode(color), 720, 240), "banner-" + Store.str(b, "bannerId", "0") + ".png", "image/png", "");
                b.addProperty("_image", f.name);
            }
        }
        Mv.build(s);
    }
}
