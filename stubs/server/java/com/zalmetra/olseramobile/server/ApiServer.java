/*
 * Replacement for the store's API server, for tests and the start example. It answers the
 * app's POST http://127.0.0.1:<port>/<url_id>/<path> calls from the seed data in
 * server/seed.json and serves placeholder photos at GET /photos/<name>.png.
 */
package com.zalmetra.olseramobile.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * The HTTP frame: reads the url_id and path, parses the form or JSON body, checks the store's
 * token and hands the call to {@link Shop}. Every reply is 200 with JSON; a refused call gets
 * {"error": "..."}.
 */
public class ApiServer {

    /** The placeholder served for every photo: a grey 1x1 PNG. */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final Shop shop;

    private ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json");
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        shop = new Shop(seed, "http://127.0.0.1:" + port);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port with a fresh copy of the seed data. */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/photos/") && path.endsWith(".png")) {
                send(ex, "image/png", PHOTO);
                return;
            }
            String reply;
            try {
                reply = new Gson().toJson(call(path.substring(1), readBody(ex)));
            } catch (Shop.ApiError e) {
                reply = error(e.getMessage());
            } catch (RuntimeException e) {
                reply = error("Server error: " + e);
            }
            send(ex, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement call(String urlIdAndPath, JsonObject params) {
        int slash = urlIdAndPath.indexOf('/');
        if (slash < 0) {
            throw new Shop.ApiError("Unknown endpoint");
        }
        String urlId = urlIdAndPath.substring(0, slash);
        JsonObject store = shop.store(urlId);
        String token = Shop.str(params, "token");
        String accessToken = Shop.str(store, "access_token");
        if (token == null || !token.equals(accessToken) || !sha256(accessToken).equals(Shop.str(params, "enc_token"))) {
            throw new Shop.ApiError("Invalid token");
        }
        synchronized (shop) {
            return shop.call(store, urlIdAndPath.substring(slash + 1), params);
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    /** A JSON body is taken as is; a form body becomes string properties (first value wins). */
    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(b)) > 0) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.startsWith("{") || (type != null && type.contains("json"))) {
            JsonElement e = new JsonParser().parse(body.isEmpty() ? "{}" : body);
            if (!e.isJsonObject()) {
                throw new Shop.ApiError("Bad request body");
            }
            return e.getAsJsonObject();
        }
        JsonObject params = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!params.has(key)) {
                params.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
