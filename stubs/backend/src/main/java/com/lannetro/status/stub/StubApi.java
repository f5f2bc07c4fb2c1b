// Stand-in for the app's backend: the stand-in's own test hooks (issued codes, state, clock, request log).
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Test hooks, not part of the app's backend: read an issued verification code (a test plays the
 * phone or mailbox), see the counts held, move the clock forward to expire tokens and codes, lose
 * the next answers to a path (the request is handled, the phone gets a 502).
 */
final class StubApi extends ApiBase {
    StubApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("_stub/code", this::code);
        route("_stub/state", this::state);
        route("_stub/clock", this::clock);
        route("_stub/lose", r -> {
            s.lostAnswers.put(r.param("path", ""), r.intParam("count", 1));
            return Resp.ok(new JsonObject());
        });
        route("_stub/reports", r -> Resp.ok(arr(s.reports, o -> o)));
        route("_stub/requests", r -> Resp.ok(arr(s.requests, o -> o)));
    }

    /** Keeps the last 500 requests (method, host, path, query, headers) for _stub/requests. */
    static void log(Store s, Req r) {
        if (r.path.startsWith("_stub/") || r.path.startsWith("files/")) return;
        JsonObject o = new JsonObject();
        o.addProperty("method", r.method);
        o.addProperty("host", r.backendHost);
        o.addProperty("path", r.path);
        o.addProperty("query", r.ex.getRequestURI().getRawQuery());
        o.addProperty("length", r.body.length);
        JsonObject h = new JsonObject();
        for (Map.Entry<String, java.util.List<String>> e : r.ex.getRequestHeaders().entrySet()) h.addProperty(e.getKey(), String.join(",", e.getValue()));
        o.add("headers", h);
        synchronized (s) {
            s.requests.add(o);
            if (s.requests.size() > 500) s.requests.remove(0);
        }
    }

    /** ?phone=&pcc= or ?email= : the code last sent there and not yet used. */
    Resp code(Req r) {
        String email = r.param("email", "");
        String key = email.isEmpty() ? UserApi.smsKey(r.param("pcc", ""), r.param("phone", "")) : UserApi.emailKey(email);
        Store.CodeRecord rec = s.codes.get(key);
        if (rec == null || rec.code == null) return Resp.err(Codes.WRONG_CODE, "no code pending for " + key);
        JsonObject d = new JsonObject();
        d.addProperty("code", rec.code);
        d.addProperty("issued", rec.issued);
        return Resp.ok(d);
    }

    Resp state(Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("users", s.users.size());
        d.addProperty("tokens", s.tokens.size());
        d.addProperty("creations", s.creations.values().stream().filter(c -> !c.deleted).count());
        d.addProperty("comments", s.comments.values().stream().filter(c -> !c.deleted).count());
        d.addProperty("hashtags", s.hashtags.size());
        d.addProperty("notices", s.notices.size());
        d.addProperty("files", s.filesByMd5.size());
        d.addProperty("uploads_in_progress", s.uploads.size());
        d.addProperty("short_links", s.urlByShort.size());
        d.addProperty("devices", s.devices.size());
        d.addProperty("stats_batches", s.statsBatches);
        d.addProperty("stats_events", s.statsEvents);
        d.addProperty("stats_bytes", s.statsBytes);
        d.addProperty("reports", s.reports.size());
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, Long> e : s.statsEventCounts.entrySet()) counts.addProperty(e.getKey(), e.getValue());
        d.add("counters", counts);
        JsonArray users = new JsonArray();
        for (Store.User u : s.users.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.id);
            o.addProperty("name", u.name);
            o.addProperty("phone", u.phone);
            o.addProperty("email", u.email);
            o.addProperty("visitor", u.isVisitor());
            users.add(o);
        }
        d.add("user_list", users);
        d.addProperty("now", s.now());
        return Resp.ok(d);
    }

    Resp clock(Req r) {
        s.clockOffset += r.longParam("advance_ms", 0);
        JsonObject d = new JsonObject();
        d.addProperty("now", s.now());
        return Resp.ok(d);
    }
}
