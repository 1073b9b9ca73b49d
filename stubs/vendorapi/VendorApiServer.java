/*
 * Stand-in for the vendor's web API that this app talks to. The real service cannot be reached
 * here; this small server keeps its state in memory and computes every answer from that state and
 * the request. HTTP, routing, JSON replies and sign-in tokens live in this file.
 */
package vendorapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VendorApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One endpoint: computes a reply from the request and the store. */
    interface Route {
        Reply handle(Request req) throws Exception;
    }

    /** Thrown by handlers when the request carries no valid token; answered with HTTP 401. */
    static final class Unauthorized extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Unauthorized() { super("Authorization has been denied for this request."); }
    }

    private final String baseUrl;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final byte[] tokenKey = new byte[32];

    private VendorApiServer(HttpServer http) {
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = new Store();
        new SecureRandom().nextBytes(tokenKey);
        AccountHandlers.register(this);
        CatalogueHandlers.register(this);
        ProductHandlers.register(this);
        RegistrationHandlers.register(this);
        MediaHandlers.register(this);
        SupportHandlers.register(this);
        TranslationHandlers.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static VendorApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            http.setExecutor(executor);
            VendorApiServer server = new VendorApiServer(http);
            http.createContext("/", server::exchange);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        VendorApiServer server = start(port);
        System.out.println(server.baseUrl());
    }

    /** Registers a handler for METHOD and the path after "/api/", matched without regard to case. */
    void route(String method, String path, Route route) {
        routes.put(method + " " + path.toLowerCase(Locale.ROOT), route);
    }

    /** Absolute URL under which the media store serves {@code name}. */
    String mediaUrl(String name) {
        // The app's String.toHttps() turns "http" into "https" in image URLs unless the text
        // already holds "https"; this server speaks plain HTTP, so the query names the scheme to
        // keep the URL as it is.
        return baseUrl + "/media/" + encodePath(name) + "?scheme=https";
    }

    private static String encodePath(String name) {
        StringBuilder out = new StringBuilder();
        for (String part : name.split("/", -1)) {
            if (out.length() > 0) out.append('/');
            try {
                out.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(this, ex);
            reply = dispatch(req);
        } catch (Unauthorized e) {
            reply = Reply.json(401, Reply.wrapper(401, e.getMessage(), false, null, null));
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | ClassCastException
                | UnsupportedOperationException e) {
            // a body or parameter of the wrong shape
            reply = Reply.json(400, Reply.wrapper(400, "Bad request: " + e.getMessage(), false, null, null));
        } catch (Exception e) {
            reply = Reply.json(500, Reply.wrapper(500, String.valueOf(e), false, null, null));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
        ex.close();
    }

    private Reply dispatch(Request req) throws Exception {
        String path = req.path;
        if (path.startsWith("/media/")) {
            return MediaHandlers.serve(req, path.substring("/media/".length()));
        }
        int at = path.indexOf("/api/");
        if (at < 0) {
            return Reply.json(404, Reply.wrapper(404, "No such resource: " + path, false, null, null));
        }
        String rest = path.substring(at + "/api/".length());
        while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        Route route = routes.get(req.method + " " + rest.toLowerCase(Locale.ROOT));
        if (route == null) {
            return Reply.json(404, Reply.wrapper(404, "No such endpoint: " + req.method + " " + rest, false, null, null));
        }
        synchronized (store) {
            return route.handle(req);
        }
    }

    // ---------------------------------------------------------------- tokens

    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    /** Issues a JWT-shaped token: payload holds exp, nameid and userinfo (the user as JSON text). */
    String issueToken(Store.User user) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", "HS256");
        header.put("typ", "JWT");
        long now = System.currentTimeMillis() / 1000L;
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("nameid", user.guid);
        payload.put("userinfo", GSON.toJson(AccountHandlers.userInfo(user)));
        payload.put("nbf", now);
        payload.put("exp", now + 7L * 24 * 3600);
        payload.put("iat", now);
        String unsigned = B64.encodeToString(GSON.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + B64.encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + B64.encodeToString(sign(unsigned));
    }

    /** The user a token stands for, or null when it is absent, forged, expired or unknown. */
    Store.User userOf(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] expected = sign(parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return null;
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000L) return null;
            synchronized (store) {
                return store.user(payload.get("nameid").getAsString());
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- request / reply

    /** One incoming request, with its query, body and signed-in user. */
    static final class Request {
        final VendorApiServer server;
        final Store store;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final com.sun.net.httpserver.Headers headers;
        final byte[] body;
        private JsonElement json;

        Request(VendorApiServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.store = server.store;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            this.headers = ex.getRequestHeaders();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    query.put(key.toLowerCase(Locale.ROOT), value);
                }
            }
            this.body = readAll(ex.getRequestBody());
        }

        /** Query parameter, looked up without regard to case; null when absent. */
        String param(String name) {
            return query.get(name.toLowerCase(Locale.ROOT));
        }

        /** The body as a JSON object (an empty object when there is no body). */
        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            }
            if (!json.isJsonObject()) throw new IllegalArgumentException("The body is not a JSON object");
            return json.getAsJsonObject();
        }

        /** The user of the Bearer token, or null. */
        Store.User user() {
            String auth = headers.getFirst("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
            return server.userOf(auth.substring(7).trim());
        }

        /** The user of the Bearer token; a missing or bad token ends the request with 401. */
        Store.User requireUser() {
            Store.User user = user();
            if (user == null) throw new Unauthorized();
            return user;
        }

        String mediaUrl(String name) {
            return server.mediaUrl(name);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** A computed reply: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Map<String, Object> wrapper(int code, String message, boolean success, Object content, String fcId) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("message", message);
            m.put("success", success);
            m.put("content", content);
            m.put("fcId", fcId);
            return m;
        }

        /** HTTP 200, success:true, with content. */
        static Reply ok(Object content) {
            return json(200, wrapper(200, "OK", true, content, null));
        }

        /** HTTP 200, success:true, with content and a message. */
        static Reply ok(String message, Object content) {
            return json(200, wrapper(200, message, true, content, null));
        }

        /** A logical failure: HTTP 200 with success:false. */
        static Reply fail(String message) {
            return json(200, wrapper(400, message, false, null, null));
        }

        static Reply fail(String message, Object content) {
            return json(200, wrapper(400, message, false, content, null));
        }

        static Reply bytes(String contentType, byte[] data) {
            return new Reply(200, contentType, data);
        }
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A string member of a JSON object, or null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
