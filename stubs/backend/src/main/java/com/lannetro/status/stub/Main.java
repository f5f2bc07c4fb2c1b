// Stand-in for the app's backend servers: the loopback HTTP server that hands each request to its endpoint group.
package com.lannetro.status.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend servers. Listens on 127.0.0.1 only.
 * <pre>
 *   java -jar target/backend-stub-1.2.2.jar PORT [--seed FILE] [--data DIR] [--quiet]
 * </pre>
 * PORT 0 takes any free port; the chosen port is printed as "backend-stub listening on
 * http://127.0.0.1:PORT". The app sends each backend request here with the original host in the
 * X-Backend-Host header and the path and query unchanged.
 */
public final class Main {
    final Store store;
    final Map<String, ApiBase.Handler> routes = new LinkedHashMap<>();
    final boolean quiet;
    HttpServer server;
    final SocialApi social;

    Main(Store store, boolean quiet) {
        this.store = store;
        this.quiet = quiet;
        Views views = new Views(store);
        new StartApi(store, views, routes);
        new UserApi(store, views, routes);
        new CreateApi(store, views, routes);
        new PlayApi(store, views, routes);
        new MiscApi(store, views, routes);
        new DiscoverApi(store, views, routes);
        new ExtraApi(store, views, routes);
        new MamApi(store, views, routes);
        new StubApi(store, views, routes);
        social = new SocialApi(store, views, routes);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Main PORT [--seed FILE] [--data DIR] [--quiet]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String seedPath = null;
        String dataDir = null;
        boolean quiet = false;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--seed":
                    seedPath = args[++i];
                    break;
                case "--data":
                    dataDir = args[++i];
                    break;
                case "--quiet":
                    quiet = true;
                    break;
                default:
                    System.err.println("unknown argument " + args[i]);
                    System.exit(2);
            }
        }
        Main m = start(port, seedPath, dataDir, quiet);
        System.out.println("backend-stub listening on http://127.0.0.1:" + m.port());
        System.out.flush();
    }

    /** Starts a server; also used by tests in the same JVM. */
    public static Main start(int port, String seedPath, String dataDir, boolean quiet) throws IOException {
        JsonObject seed = readSeed(seedPath);
        Path data = dataDir != null ? Files.createDirectories(Paths.get(dataDir)) : Files.createTempDirectory("backend-stub");
        Store store = new Store(seed, data);
        Seeder.load(store);
        Main m = new Main(store, quiet);
        m.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        m.server.createContext("/", m::handle);
        m.server.setExecutor(Executors.newFixedThreadPool(8));
        m.server.start();
        return m;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    static JsonObject readSeed(String seedPath) throws IOException {
        String text;
        if (seedPath != null) {
            text = Files.readString(Paths.get(seedPath), StandardCharsets.UTF_8);
        } else if (Files.exists(Paths.get("seed.json"))) {
            text = Files.readString(Paths.get("seed.json"), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = Main.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IOException("seed.json not found (give --seed FILE)");
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw new IOException("seed file is not a JSON object");
        return e.getAsJsonObject();
    }

    void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = null;
        try {
            req = new Req(ex);
            StubApi.log(store, req);
            resp = dispatch(req);
        } catch (Resp.ApiError e) {
            resp = Resp.err(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = Resp.envelope(-1, "stand-in error: " + e, null);
            resp = Resp.json(500, o);
        }
        byte[] body = resp.body;
        if (req != null && resp.contentType.startsWith("application/json")) {
            // relative file links become links to this server, as the request reached it
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.contains("\"/files/")) {
                text = text.replace("\"/files/", "\"" + req.baseUrl() + "/files/");
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        }
        if (!quiet && req != null && !req.path.startsWith("files/")) {
            System.out.println("[backend-stub] " + req.method + " " + req.backendHost + "/" + req.path + " -> " + resp.status
                    + (resp.contentType.startsWith("application/json") ? " " + codeOf(body) : ""));
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        if (resp.status == 302 || req != null && "HEAD".equals(req.method)) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        ex.close();
    }

    static String codeOf(byte[] body) {
        String t = new String(body, 0, Math.min(body.length, 40), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"code\":(-?\\d+)").matcher(t);
        return m.find() ? "code=" + m.group(1) : "";
    }

    Resp dispatch(Req r) throws Exception {
        if (r.path.startsWith("files/")) return serveFile(r, r.path.substring(6));
        synchronized (store) {
            Resp shortLink = shortLink(r);
            if (shortLink != null) return shortLink;
            if (SocialApi.handles(r)) return social.dispatch(r);
            ApiBase.Handler h = routes.get(r.path);
            if (h == null) {
                JsonObject o = Resp.envelope(404, "no such endpoint: " + r.path, null);
                return Resp.json(404, o);
            }
            Resp answer = h.handle(r);
            int lose = store.lostAnswers.getOrDefault(r.path, 0);
            if (lose <= 0) return answer;
            store.lostAnswers.put(r.path, lose - 1);
            return Resp.json(502, Resp.envelope(502, "answer lost on its way back", null));
        }
    }

    /** A short link followed on the short-link host: a redirect to the long url. */
    Resp shortLink(Req r) {
        String base = Store.str(store.seedObject("shortLinks"), "base", "https://s.video.example");
        String host = base.replaceFirst("^[a-z]+://", "").replaceAll("/.*$", "");
        String code = null;
        if (!r.backendHost.isEmpty() && r.backendHost.equals(host) && !r.path.contains("/")) code = r.path;
        if (r.path.startsWith("s/")) code = r.path.substring(2);
        if (code == null) return null;
        String url = store.urlByShort.get(code);
        if (url == null) return null;
        return Resp.bytes(302, "text/plain", new byte[0]).header("Location", url);
    }

    /** Stored files, with single byte ranges for players. */
    Resp serveFile(Req r, String name) throws IOException {
        Store.StoredFile f;
        synchronized (store) {
            f = store.filesByName.get(name);
        }
        if (f == null || !Files.exists(f.path)) return Resp.json(404, Resp.envelope(404, "no such file", null));
        long size = Files.size(f.path);
        String range = r.header("Range");
        long start = 0;
        long end = size - 1;
        int status = 200;
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
            if (m.find()) {
                if (!m.group(1).isEmpty()) start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(size - 1, Long.parseLong(m.group(2)));
                if (m.group(1).isEmpty() && !m.group(2).isEmpty()) {
                    start = Math.max(0, size - Long.parseLong(m.group(2)));
                    end = size - 1;
                }
                if (start > end || start >= size) {
                    return Resp.bytes(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + size);
                }
                status = 206;
            }
        }
        byte[] data = new byte[(int) (end - start + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(f.path.toFile(), "r")) {
            raf.seek(start);
            raf.readFully(data);
        }
        Resp resp = Resp.bytes(status, f.contentType, data).header("Accept-Ranges", "bytes").header("ETag", "\"" + f.md5 + "\"");
        if (status == 206) resp.header("Content-Range", "bytes " + start + "-" + end + "/" + size);
        return resp;
    }
}
