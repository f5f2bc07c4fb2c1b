// Stand-in for the app's backend: what its endpoint groups share (routes, errors, paging, list answers).
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/** Shared helpers of the endpoint groups. */
abstract class ApiBase {
    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    final Store s;
    final Views v;
    private final Map<String, Handler> routes;

    ApiBase(Store s, Views v, Map<String, Handler> routes) {
        this.s = s;
        this.v = v;
        this.routes = routes;
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    /**
     * The caller, or null when no valid token came. Some of the app's calls carry no token; for
     * those the session is found from the device header: a live token issued to that device id
     * for the user id the header names.
     */
    Store.User me(Req r) {
        String t = r.token();
        if (!t.isEmpty()) return s.userByToken(t);
        String dev = r.deviceId();
        JsonObject c = r.client();
        String uid = c.has("user_id") ? c.get("user_id").getAsString() : "";
        if (dev.isEmpty() || uid.isEmpty()) return null;
        for (Store.Session ses : s.tokens.values()) {
            if (dev.equals(ses.device) && uid.equals(ses.userId) && ses.expires >= s.now()) return s.users.get(uid);
        }
        return null;
    }

    /** The caller; an unknown or expired token answers 110000, no token at all 110000 as well. */
    Store.User need(Req r) {
        String t = r.token();
        Store.User u = me(r);
        if (u == null) {
            throw new Resp.ApiError(Codes.TOKEN_EXPIRED, t.isEmpty() ? "login required" : "token expired");
        }
        return u;
    }

    /** Same check for the upload service, which answers 110003. */
    Store.User needUpload(Req r) {
        Store.User u = me(r);
        if (u == null) throw new Resp.ApiError(Codes.TOKEN_INVALID, "token invalid");
        return u;
    }

    static Resp.ApiError bad(String msg) {
        return new Resp.ApiError(Codes.SOMETHING_WRONG, msg);
    }

    static String required(Req r, String name) {
        String val = r.param(name);
        if (val == null || val.trim().isEmpty()) throw bad("missing " + name);
        return val.trim();
    }

    /**
     * One page of a list sorted newest first, by a time cursor: cursor 0 is the first page, any
     * other value returns the items older than it. An empty page past the first answers 110005.
     */
    static <T> List<T> pageByTime(List<T> sortedDesc, long cursor, int size, ToLongFunction<T> time) {
        List<T> out = new ArrayList<>();
        for (T t : sortedDesc) {
            if (cursor > 0 && time.applyAsLong(t) >= cursor) continue;
            out.add(t);
            if (out.size() >= size) break;
        }
        return out;
    }

    /** One page by number, first page = first. */
    static <T> List<T> pageByNumber(List<T> all, int page, int first, int size) {
        int from = Math.max(0, (page - first) * size);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static <T> JsonArray arr(List<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    /** A list answer; an empty page answers 110005 (the app stops paging on it). */
    static Resp list(JsonArray data, boolean hasNext) {
        if (data.size() == 0) return Resp.err(Codes.NO_MORE_DATA, "no more data");
        JsonObject o = Resp.envelope(0, "success", data);
        o.addProperty("has_next", hasNext);
        o.addProperty("totalCount", data.size());
        return Resp.json(200, o);
    }

    static Resp okWith(JsonElement data, String k, JsonElement extra) {
        JsonObject o = Resp.envelope(0, "success", data);
        o.add(k, extra);
        return Resp.json(200, o);
    }
}
