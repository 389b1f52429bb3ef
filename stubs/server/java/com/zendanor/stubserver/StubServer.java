package com.zendanor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be had: a small working server on loopback. It keeps
 * its state in memory, seeded from seed.json, and answers the endpoints the app calls with the
 * envelope {code, msg, data} (code 0 is success). It also serves the chat server's endpoints
 * (port 18080) and the chat WebSocket. Run alone with the README's server command; tests start it
 * in-process.
 */
public class StubServer {
    public static final int API_PORT = 8090;
    public static final int WS_PORT = 8091;
    public static final int IM_PORT = 18080;

    /** A request as the routes see it. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final HttpExchange exchange;
        public final byte[] rawBody;
        public final JsonObject body;
        public final Integer tokenUserId;

        Req(HttpExchange exchange, byte[] rawBody, Integer tokenUserId) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.rawBody = rawBody;
            this.tokenUserId = tokenUserId;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    query.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
            JsonObject parsed = null;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (rawBody.length > 0 && (contentType == null || !contentType.startsWith("multipart"))) {
                try {
                    parsed = JsonParser.parseString(new String(rawBody, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not a JSON object
                }
            }
            this.body = parsed != null ? parsed : new JsonObject();
        }

        /** A parameter from the query, else from the JSON body; "" when absent. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int intParam(String name, int def) {
            String v = param(name);
            try {
                return v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The path part after the given prefix, split on "/". */
        public String[] pathAfter(String prefix) {
            return path.substring(prefix.length()).split("/");
        }
    }

    /** An answer with a non-zero code. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply sent as it is, not wrapped in the envelope. */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public interface Route {
        Object handle(Req req) throws IOException;
    }

    public final Gson gson = new Gson();
    public final Store store;
    /** token → user id. */
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Uploaded files by name, served under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Route> exact = new HashMap<>();
    private final List<Object[]> prefixes = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private ChatSocketServer chatSocket;
    Accounts accounts;
    Catalog catalog;
    Orders orders;
    Bargains bargains;

    public StubServer() {
        store = new Store(readSeed());
        new Accounts(this).register();
        new Catalog(this).register();
        new Shopping(this).register();
        new Shops(this).register();
        new Chats(this).register();
        new Orders(this).register();
        new Videos(this).register();
        new Mine(this).register();
        new Bargains(this).register();
        // The remote config that the app reads at its start: the bargain switch and the privacy time.
        route("GET /app_config.json", req -> store.object("appConfig"));
        route("GET /files/", req -> {
            String name = req.path.substring("/files/".length());
            byte[] bytes = files.get(name);
            if (bytes == null) {
                try (InputStream in = StubServer.class.getResourceAsStream("/files/" + name)) {
                    if (in == null) {
                        throw new ApiError(404, "no such file");
                    }
                    bytes = in.readAllBytes();
                }
            }
            return new Raw(name.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
        });
    }

    private static JsonObject readSeed() {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json cannot be read", e);
        }
    }

    /** Serves one method and path ("GET /webapp/user/info"); a path ending in "/" serves all below it. */
    public void route(String methodAndPath, Route route) {
        if (methodAndPath.endsWith("/")) {
            prefixes.add(new Object[]{methodAndPath, route});
        } else {
            exact.put(methodAndPath, route);
        }
    }

    public StubServer start() throws IOException {
        return start(API_PORT, WS_PORT, IM_PORT);
    }

    public StubServer start(int apiPort, int wsPort, int imPort) throws IOException {
        for (int port : new int[]{apiPort, imPort}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
        chatSocket = new ChatSocketServer(this, new InetSocketAddress("127.0.0.1", wsPort));
        chatSocket.startAndWait();
        return this;
    }

    public void stop() throws InterruptedException {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (chatSocket != null) {
            chatSocket.stop(1000);
        }
    }

    private Route find(String method, String path) {
        Route route = exact.get(method + " " + path);
        if (route != null) {
            return route;
        }
        for (Object[] p : prefixes) {
            if ((method + " " + path).startsWith((String) p[0])) {
                return (Route) p[1];
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Req req = new Req(exchange, raw, auth == null ? null : tokens.get(auth));
            Route route = find(req.method, req.path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no such endpoint: " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                if (auth != null && !auth.isEmpty() && req.tokenUserId == null) {
                    throw new ApiError(1005, "登录已过期,请重新登录");
                }
                Object data = route.handle(req);
                if (data instanceof Raw) {
                    send(exchange, 200, ((Raw) data).contentType, ((Raw) data).bytes);
                    return;
                }
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "success");
                // JSON data goes as it is, so its nulls stay (gson would drop them).
                envelope.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The user the request speaks for: its token's user, else the uId parameter. */
    public JsonObject user(Req req) {
        int uId = req.tokenUserId != null ? req.tokenUserId : req.intParam("uId", -1);
        JsonObject user = store.byId("users", "userId", uId);
        if (user == null) {
            throw new ApiError(1030, "用户不存在");
        }
        return user;
    }

    /** The last SMS code issued for the phone (sending it is a device's job; tests read it here). */
    public String smsCode(String phone) {
        return accounts.smsCodes.get(phone);
    }

    /** A list of JSON objects as the data of an answer. */
    public static JsonObject listOf(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("Stub server: API http://127.0.0.1:" + API_PORT + ", chat WebSocket ws://127.0.0.1:"
                + WS_PORT + ", chat server http://127.0.0.1:" + IM_PORT);
    }
}
