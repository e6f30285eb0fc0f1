/*
 * Routes are tried in the order they were registered: dispatch strips /api/1.0/ (or only the
 * leading slash for /dev/ paths), splits the rest on "/" and takes the first route whose verb and
 * segment count match, capturing {name} segments as path variables that Req.str reads first. Each
 * handler runs after checkToken inside a lock on the store, so handlers never run at the same time
 * against it, and the JSON it returns is sent with status 200. An ApiError is answered with its
 * own code in the error envelope; any other RuntimeException is printed and answered as 400. The
 * plain and TLS servers share this dispatch and route list, so every route answers on both ports.
 */
package com.lanbera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's REST backend (the paths of retrofit.API under /api/1.0/), on the JDK's
 * HTTP server with Gson. State lives in {@link Store}, seeded from one JSON file; each answer is
 * computed from the request and that state. Also serves the media the data points at
 * (/media/..., drawn on the fly), its web pages (/pages/...) and uploaded files (/files/...), and,
 * on a second port over TLS (Branch's SDK takes only an https address), Branch's link service
 * under /api/1.0/branch/.
 */
public class BackendServer {

    static final String ROOT = "/api/1.0/";

    interface Handler {
        JsonElement handle(Req r) throws IOException;
    }

    /** An answer other than success: its HTTP code and message. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final String verb;
        final String[] parts;
        final Handler handler;

        Route(String verb, String path, Handler handler) {
            this.verb = verb;
            this.parts = path.split("/");
            this.handler = handler;
        }
    }

    final Store store;
    private final HttpServer server;
    private final HttpsServer tls;
    private final List<Route> routes = new ArrayList<>();

    public BackendServer(int port, String seedPath) throws IOException {
        server = Http.localServer(port);
        store = new Store(seedPath, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        server.createContext("/", this::dispatch);
        tls = Http.localTlsServer(0);
        tls.createContext("/", this::dispatch);
        AccountRoutes.register(this);
        ContentRoutes.register(this);
        CoinRoutes.register(this);
        ServiceRoutes.register(this);
        BranchRoutes.register(this);
    }

    public void start() {
        server.start();
        tls.start();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
    }

    /** The address Branch's SDK takes for its service (https, ends in "/api/1.0/branch/"). */
    public String getBranchUrl() {
        return "https://127.0.0.1:" + tls.getAddress().getPort() + ROOT + "branch/";
    }

    /** The base URL the app's REST clients take (ends in "/api/1.0/"). */
    public String getBaseUrl() {
        return store.base + ROOT.substring(1);
    }

    /** Every OTP mail and SMS "sent" so far, oldest first. */
    public List<String> getOutbox() {
        return store.outbox;
    }

    /** The last OTP sent to a mobile number or an e-mail address, or null. */
    public String lastOtp(String mobileOrEmail) {
        return store.lastOtp(mobileOrEmail);
    }

    void get(String path, Handler handler) {
        routes.add(new Route("GET", path, handler));
    }

    void post(String path, Handler handler) {
        routes.add(new Route("POST", path, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/media/") || path.startsWith("/files/") || path.startsWith("/pages/")) {
                sendFile(exchange, path);
                return;
            }
            // Agora's channel-status service ("/dev/v1/channel/user/...") is served at the root.
            if (!path.startsWith(ROOT) && !path.startsWith("/dev/")) {
                throw new ApiError(404, "Not found");
            }
            String[] parts = path.substring(path.startsWith(ROOT) ? ROOT.length() : 1).split("/");
            for (Route route : routes) {
                Map<String, String> vars = match(route, exchange.getRequestMethod(), parts);
                if (vars != null) {
                    Req req = new Req(store, exchange, vars);
                    JsonElement answer;
                    synchronized (store) {
                        req.checkToken();
                        answer = route.handler.handle(req);
                    }
                    log(exchange, 200);
                    Http.send(exchange, 200, answer.toString());
                    return;
                }
            }
            throw new ApiError(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
        } catch (ApiError e) {
            log(exchange, e.code);
            Http.send(exchange, e.code, error(e.code, e.getMessage()).toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            log(exchange, 400);
            Http.send(exchange, 400, error(400, "Invalid request: " + e).toString());
        }
    }

    private static Map<String, String> match(Route route, String verb, String[] parts) {
        if (!route.verb.equals(verb) || route.parts.length != parts.length) {
            return null;
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (route.parts[i].startsWith("{")) {
                vars.put(route.parts[i].substring(1, route.parts[i].length() - 1), Http.pathSegment(parts[i]));
            } else if (!route.parts[i].equals(parts[i])) {
                return null;
            }
        }
        return vars;
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        String name = Http.pathSegment(path.substring(path.indexOf('/', 1) + 1));
        Store.Upload file;
        synchronized (store) {
            file = path.startsWith("/files/") ? store.files.get(name)
                    : path.startsWith("/pages/") ? store.page(name) : store.media(name);
        }
        if (file == null) {
            throw new ApiError(404, "No such file");
        }
        exchange.getResponseHeaders().set("Content-Type", file.contentType);
        exchange.sendResponseHeaders(200, file.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.bytes);
        }
    }

    private static void log(HttpExchange exchange, int code) {
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
    }

    // Envelopes shared by the handlers.

    static JsonObject ok(String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status_code", 200);
        body.addProperty("error", false);
        body.addProperty("message", message);
        body.add("data", data);
        return body;
    }

    static JsonObject error(int code, String message) {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        body.addProperty("status_code", code);
        body.addProperty("error", true);
        body.add("error_messages", messages);
        body.addProperty("message", message);
        return body;
    }

    /**
     * One page of items as {list, <pagingKey>}. The paging object reports the number of pages
     * both as last_page and as total (callers test either against the page they asked for), at
     * least 1, and the page it is.
     */
    static JsonObject page(List<? extends JsonElement> items, int page, int perPage, String listKey, String pagingKey) {
        int per = perPage > 0 ? perPage : 10;
        int pages = Math.max(1, (items.size() + per - 1) / per);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * per); i < Math.min(items.size(), page * per); i++) {
            list.add(items.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("current_page", page);
        paging.addProperty("per_page", per);
        paging.addProperty("last_page", pages);
        paging.addProperty("total", pages);
        JsonObject data = new JsonObject();
        data.add(listKey, list);
        data.add(pagingKey, paging);
        return data;
    }

    /** One request: path variables, query, body fields (JSON, form or multipart) and token. */
    static class Req {
        final Store store;
        final Map<String, String> vars;
        final Map<String, String> query;
        final JsonObject body = new JsonObject();
        final Map<String, Store.Upload> uploads = new HashMap<>();
        final String token;

        Req(Store store, HttpExchange exchange, Map<String, String> vars) throws IOException {
            this.store = store;
            this.vars = vars;
            this.query = Http.parseForm(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            this.token = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = Http.readAll(exchange.getRequestBody());
            if (raw.length == 0 || type == null) {
                return;
            }
            if (type.startsWith("application/json")) {
                JsonElement json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    json.getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                Http.parseForm(new String(raw, StandardCharsets.UTF_8)).forEach(body::addProperty);
            } else if (type.startsWith("multipart/")) {
                parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        private void parseMultipart(byte[] raw, String boundary) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = attribute(headers, "name");
                if (name == null) {
                    continue;
                }
                if (attribute(headers, "filename") != null) {
                    java.util.regex.Matcher m = java.util.regex.Pattern
                            .compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                    String contentType = m.find() && m.group(1).startsWith("image/") ? m.group(1) : "image/jpeg";
                    uploads.put(name, new Store.Upload(contentType, content.getBytes(StandardCharsets.ISO_8859_1)));
                } else {
                    body.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        /** A sent token must be one the server issued. */
        void checkToken() {
            if (!token.isEmpty() && store.byToken(token) == null) {
                throw new ApiError(401, "Your session has expired. Please login again.");
            }
        }

        /** The signed-in customer; 401 without a token. */
        Store.Account user() {
            Store.Account account = store.byToken(token);
            if (account == null) {
                throw new ApiError(401, "Please login to continue.");
            }
            return account;
        }

        /** A field from the path, the body or the query, else "". */
        String str(String key) {
            if (vars.containsKey(key)) {
                return vars.get(key);
            }
            JsonElement value = body.get(key);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return query.getOrDefault(key, "");
        }

        /** A field that must be present. */
        String need(String key) {
            String value = str(key).trim();
            if (value.isEmpty()) {
                throw new ApiError(422, "The " + key.replace('_', ' ') + " field is required.");
            }
            return value;
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String seed = args.length > 1 ? args[1] : "stubs/backend-seed.json";
        BackendServer server = new BackendServer(port, seed);
        server.start();
        System.out.println("Backend stand-in at " + server.getBaseUrl());
    }
}
