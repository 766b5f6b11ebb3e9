// Stands in for the app's backend: a small HTTP server on 127.0.0.1 (JDK HttpServer + gson) that answers
// the app's requests from seed JSON and per-instance state, serves placeholder images and the update file.
// Run alone: java -cp <classes>:<gson jar> stubserver.StubServer [port]   (default port 8642)
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each request is normalised into a lower-case route with repeated and trailing slashes removed,
 * and routes are tried in order. Routes under img/ that end in .png get a generated image, cached
 * per route in this instance, and only the route for the newest version's update file gets the
 * update bytes. All other routes go to Api with parameters merged from the query string and the
 * body. A JSON body overrides the query only for its primitive fields, a multipart body adds none,
 * and the token header is passed along.
 */
public class StubServer {
    static final String APK = "apk/pricebook-";

    private final HttpServer http;
    private final Api api;
    private final Map<String, byte[]> images = new HashMap<>();

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        this.api = new Api(new Catalog(baseUrl()));
    }

    /** Starts a fresh instance with clean state on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer s = new StubServer(http);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** The visit logs stored so far (index/visit_log), for tests: the app never reads them back. */
    public java.util.List<JsonObject> visits() { return api.visits(); }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Stub backend listening on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // A request-target like //goods/getSearch parses as an authority, so put it back into the path.
            URI uri = ex.getRequestURI();
            String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) raw = "/" + uri.getRawAuthority() + raw;
            String path = URLDecoder.decode(raw.replaceAll("/+", "/"), StandardCharsets.UTF_8);
            String route = (path.startsWith("/") ? path.substring(1) : path).toLowerCase(Locale.ROOT);
            if (route.endsWith("/")) route = route.substring(0, route.length() - 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (route.startsWith("img/") && route.endsWith(".png")) {
                send(ex, "image/png", images.computeIfAbsent(route, StubServer::png));
                return;
            }
            if (route.equals(APK + api.newest() + ".apk")) {
                send(ex, "application/vnd.android.package-archive", apk());
                return;
            }
            Map<String, String> params = new HashMap<>();
            form(uri.getRawQuery(), params);
            JsonObject json = new JsonObject();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            if (type.contains("json") || text.startsWith("{")) {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet())
                        if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
            } else if (!type.contains("multipart")) {
                form(text, params);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            send(ex, "application/json;charset=UTF-8",
                    api.call(route, params, json, token).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small solid placeholder image whose colour follows from its name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The update file: a few placeholder bytes standing in for the newest APK. */
    static byte[] apk() { return "Placeholder update file served by the stub backend.\n".getBytes(StandardCharsets.UTF_8); }
}
