// Stand-in for the app's backend: one request as its endpoints read it (original host, path, query, body).
package com.lannetro.status.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One incoming request: the original backend host (X-Backend-Host), the path without leading
 * slashes, the query, the headers and the body (JSON, form or raw bytes).
 */
final class Req {
    final String method;
    final String backendHost;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final HttpExchange ex;
    final byte[] body;
    private JsonObject json;
    private boolean jsonParsed;
    private Map<String, String> form;
    private Multipart multipart;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        String host = ex.getRequestHeaders().getFirst("X-Backend-Host");
        this.backendHost = host == null ? "" : host.toLowerCase();
        String raw = ex.getRequestURI().getRawPath();
        // callers sometimes join HOST + "/path", giving a doubled slash
        while (raw.startsWith("/")) raw = raw.substring(1);
        while (raw.contains("//")) raw = raw.replace("//", "/");
        if (raw.endsWith("/")) raw = raw.substring(0, raw.length() - 1);
        this.path = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        parseQuery(ex.getRequestURI().getRawQuery(), query);
        this.body = readAll(ex.getRequestBody());
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // keep the raw text when it is not valid percent-encoding
            }
            into.putIfAbsent(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String contentType() {
        String ct = header("Content-Type");
        return ct == null ? "" : ct.toLowerCase();
    }

    /** The JSON body, or an empty object when the body is not a JSON object. */
    JsonObject json() {
        if (!jsonParsed) {
            jsonParsed = true;
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e != null && e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON
            }
            if (json == null) json = new JsonObject();
        }
        return json;
    }

    Map<String, String> form() {
        if (form == null) {
            form = new LinkedHashMap<>();
            if (contentType().startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), form);
            } else if (contentType().startsWith("multipart/")) {
                form.putAll(multipart().fields);
            }
        }
        return form;
    }

    Multipart multipart() {
        if (multipart == null) multipart = Multipart.parse(contentType(), body);
        return multipart;
    }

    /**
     * A parameter from the JSON body, a form body or the query, first found wins (the app puts
     * its own user id in the query and the target in the body under the same name).
     */
    String param(String name) {
        JsonElement e = json().get(name);
        if (e != null && !e.isJsonNull()) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String v = form().get(name);
        if (v != null) return v;
        return query.get(name);
    }

    String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    long longParam(String name, long def) {
        String v = param(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    /** The user token: query "token", JSON/form "token", or a "token" header. */
    String token() {
        String t = param("token");
        if (t == null || t.isEmpty()) t = header("token");
        return t == null ? "" : t.trim();
    }

    /** The device JSON the app sends in X-Trassnet-Client. */
    JsonObject client() {
        String c = header("X-Trassnet-Client");
        if (c == null) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(c);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    String deviceId() {
        JsonObject c = client();
        for (String k : new String[]{"deviceid", "gaid", "imei"}) {
            if (c.has(k) && !c.get(k).isJsonNull() && !c.get(k).getAsString().isEmpty()) return c.get(k).getAsString();
        }
        return "";
    }

    /** Base URL under which this server is reached, used for the file links it hands out. */
    String baseUrl() {
        String h = header("Host");
        if (h == null || h.isEmpty()) h = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + h;
    }

    List<String> headerAll(String name) {
        return ex.getRequestHeaders().get(name);
    }
}
