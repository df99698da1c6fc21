package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's API server, which can't be had. Serves the comics, chapters and authors of
 * the shipped catalogue.json in the shared URL format (see the project contract), the package
 * settings from its options, and plain one-colour PNG placeholders for covers and pages.
 * Every request URI and every reported chapter id is recorded for tests.
 */
public class MangaServer {
    /** The API path this server hands out as api_request and serves. */
    public static final String API_REQUEST = "api";
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("lastest_version", "1");
        DEFAULTS.put("alt_package", "");
        DEFAULTS.put("expire_date", "");
        DEFAULTS.put("delay_second", "0");
        DEFAULTS.put("show_ads_sudden", "0");
        DEFAULTS.put("click_count", "1");
    }

    private final int port;
    private final Map<String, String> options = new ConcurrentHashMap<>(DEFAULTS);
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final JsonArray comics;
    private final JsonArray authors;
    private HttpServer server;

    /** port 0 picks a free port; options override the package defaults (may be null). */
    public MangaServer(int port, Map<String, String> options) {
        this.port = port;
        if (options != null) this.options.putAll(options);
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                MangaServer.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        comics = catalogue.getAsJsonArray("comics");
        authors = catalogue.getAsJsonArray("authors");
    }

    public MangaServer(int port) {
        this(port, null);
    }

    /** Changes one package option, e.g. "lastest_version"; used by the next /package answer. */
    public void setOption(String key, String value) {
        options.put(key, value);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Request URIs (path and raw query) in arrival order. */
    public List<String> requests() {
        return requests;
    }

    /** Chapter ids reported through the chapter "report" request. */
    public List<String> reports() {
        return reports;
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        String path = ex.getRequestURI().getPath();
        List<String> a = new ArrayList<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0 && p.substring(0, i).equals("a")) {
                    a.add(URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                body = png(path.substring(8, path.length() - 4));
                type = "image/png";
            } else {
                JsonElement data = null;
                if (path.equals("/package")) data = packageData();
                else if (path.equals("/" + API_REQUEST)) data = api(a);
                else if (path.equals("/" + API_REQUEST + "/chapter")) data = chapter(a);
                if (data != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("msgNo", 1);
                    o.add("data", data);
                    body = new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            body = null; // a malformed request is answered like an unknown one
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private JsonObject packageData() {
        JsonObject o = new JsonObject();
        o.addProperty("domain", url());
        o.addProperty("api_request", API_REQUEST);
        for (String k : DEFAULTS.keySet()) {
            if (k.equals("alt_package") || k.equals("expire_date")) o.addProperty(k, options.get(k));
            else o.addProperty(k, Integer.parseInt(options.get(k)));
        }
        return o;
    }

    /** ("list", "", page, limit, "", "", "", keyword), ("item", comicId, page, limit), ("author", id). */
    private JsonElement api(List<String> a) {
        JsonArray all = new JsonArray();
        switch (arg(a, 0)) {
            case "list":
                for (JsonElement e : comics) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("search").getAsString().contains(arg(a, 7))) {
                        JsonObject copy = c.deepCopy();
                        copy.remove("chapters");
                        copy.remove("pages");
                        all.add(copy);
                    }
                }
                return page(all, arg(a, 2), arg(a, 3));
            case "item":
                JsonObject c = comic(arg(a, 1));
                for (int n = count(c); n >= 1; n--) all.add(chapter(c, n));
                return page(all, arg(a, 2), arg(a, 3));
            case "author":
                for (JsonElement e : authors) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(arg(a, 1))) return e;
                }
                return JsonNull.INSTANCE;
            default:
                return null;
        }
    }

    /** ("first", "", filmId), ("episode", number, filmId), ("chapter", chapId, filmId, dir), ("report", chapId). */
    private JsonElement chapter(List<String> a) {
        JsonArray out = new JsonArray();
        JsonObject c = comic(arg(a, 2));
        switch (arg(a, 0)) {
            case "first":
                if (count(c) > 0) out.add(chapter(c, 1));
                return out;
            case "episode":
                float f = Float.parseFloat(arg(a, 1));
                if (f == (int) f && f >= 1 && f <= count(c)) out.add(chapter(c, (int) f));
                return out;
            case "chapter":
                String dir = arg(a, 3);
                if (!dir.equals("next") && !dir.equals("prev")) return null;
                String prefix = arg(a, 2) + "-";
                if (c != null && arg(a, 1).startsWith(prefix)) {
                    int n = Integer.parseInt(arg(a, 1).substring(prefix.length())) + (dir.equals("next") ? 1 : -1);
                    if (n >= 1 && n <= count(c)) out.add(chapter(c, n));
                }
                return out;
            case "report":
                reports.add(arg(a, 1));
                JsonObject o = new JsonObject();
                o.addProperty("id", arg(a, 1));
                return o;
            default:
                return null;
        }
    }

    private static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : "";
    }

    /** 1-based page of size limit. */
    private static JsonArray page(JsonArray all, String page, String limit) {
        int size = Integer.parseInt(limit);
        int from = (Integer.parseInt(page) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) out.add(all.get(i));
        return out;
    }

    private JsonObject comic(String id) {
        for (JsonElement e : comics) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static int count(JsonObject comic) {
        return comic == null ? 0 : comic.get("chapters").getAsInt();
    }

    /** Chapter n of a comic; content lists its page image URLs, one per line. */
    private JsonObject chapter(JsonObject comic, int n) {
        String id = comic.get("id").getAsString();
        List<String> pages = new ArrayList<>();
        for (int p = 1; p <= comic.get("pages").getAsInt(); p++) {
            pages.add(url() + "/images/" + id + "-" + n + "-" + p + ".png");
        }
        JsonObject ch = new JsonObject();
        ch.addProperty("id", id + "-" + n);
        ch.addProperty("film_id", id);
        ch.addProperty("episode_no", String.valueOf(n));
        ch.addProperty("episode_name", "Chapter " + n);
        ch.addProperty("sort", n);
        ch.addProperty("content", String.join("\n", pages));
        return ch;
    }

    /** A 200x300 PNG in one colour whose hue comes from the name. */
    private static byte[] png(String name) throws IOException {
        int[] px = new int[200 * 300];
        Arrays.fill(px, Color.HSBtoRGB((name.hashCode() * 0x9E3779B9 >>> 16) / 65536f, 0.5f, 0.9f));
        BufferedImage img = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 200, 300, px, 0, 200);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Starts on port 8089 (or --port N); other --name value pairs set the package options. */
    public static void main(String[] args) throws IOException {
        int port = 8089;
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String key = args[i].replaceFirst("^--", "");
            if (key.equals("port")) port = Integer.parseInt(args[i + 1]);
            else opts.put(key, args[i + 1]);
        }
        MangaServer s = new MangaServer(port, opts);
        s.start();
        System.out.println(s.url());
    }
}
