// Stand-in for the NetEase MAM collector (mam.example): record batches, diagnose and the client address.
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The NetEase MAM collector (mam.example): record batches {"type","items":[…]} posted to data (http,
 * trace, block) and diagnose (diagnose only), each needing the agent's X-MAM-ProductKey header; the
 * client address as the collector sees it.
 */
final class MamApi extends ApiBase {
    MamApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("data", r -> records(r, false));
        route("diagnose", r -> records(r, true));
        route("api/config/getClientIp", this::clientIp);
    }

    Resp records(Req r, boolean diagnose) {
        if (!"POST".equals(r.method)) throw bad("POST expected");
        String key = r.header("X-MAM-ProductKey");
        if (key == null || key.isEmpty()) throw bad("missing X-MAM-ProductKey");
        JsonObject body = r.json();
        String type = body.has("type") ? body.get("type").getAsString() : "";
        if (type.isEmpty() || diagnose != "diagnose".equals(type)) throw bad("record type " + type + " not taken here");
        if (!body.has("items") || !body.get("items").isJsonArray()) throw bad("items expected");
        JsonArray items = body.getAsJsonArray("items");
        for (JsonElement e : items) {
            if (!e.isJsonObject()) throw bad("an item is not an object");
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("_kind", "mam:" + type);
            d.addProperty("_product", key);
            d.addProperty("_device", String.valueOf(r.header("X-MAM-DeviceId")));
            d.addProperty("_time", s.now());
            s.reports.add(d);
        }
        s.statsEventCounts.merge("mam:" + type, (long) items.size(), Long::sum);
        JsonObject out = new JsonObject();
        out.addProperty("accepted", items.size());
        return Resp.ok(out);
    }

    /** {"result": the address the request came from}, as the agent's ClientIpCache reads it. */
    Resp clientIp(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("result", r.ex.getRemoteAddress().getAddress().getHostAddress());
        return Resp.json(200, out);
    }
}
