// Stand-in for the app's backend: one answer (status, headers, body in the app's code/msg/data envelope).
package com.lannetro.status.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One answer: HTTP status, headers and body. The app's envelope is {"code","msg","data"}. */
final class Resp {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] body = new byte[0];
    final Map<String, String> headers = new LinkedHashMap<>();

    static Resp json(int status, JsonObject obj) {
        Resp r = new Resp();
        r.status = status;
        r.body = GSON.toJson(obj).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** {"code":0,"msg":"success","data":data} */
    static Resp ok(JsonElement data) {
        return json(200, envelope(0, "success", data));
    }

    static Resp ok() {
        return ok(JsonNull.INSTANCE);
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** An app-level error: HTTP 200 with the app's own error code. */
    static Resp err(int code, String msg) {
        return json(200, envelope(code, msg, JsonNull.INSTANCE));
    }

    static Resp bytes(int status, String contentType, byte[] data) {
        Resp r = new Resp();
        r.status = status;
        r.contentType = contentType;
        r.body = data;
        return r;
    }

    Resp header(String k, String v) {
        headers.put(k, v);
        return this;
    }

    /** Thrown by handlers to answer with an app error code. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
