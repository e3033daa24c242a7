/*
 * Stub: one small working replacement, on 127.0.0.1, for the three servers that NetworkManager
 * calls and that cannot be reached here: the news site's posts API, the podcast search API and the
 * mailing-list form. It serves the data files in stubs/data (posts.json, podcasts.json and the
 * pictures they name; "{host}" in them stands for this server's address).
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Every request enters handle(), which dispatches on the path: the posts and podcast searches
 * filter their JSON and cut it through page(), a POST to the mailing path goes to subscribe(), and
 * any other path is read as a file under data. Subscriptions live only in memory while the server
 * runs.
 */
public final class StubServers {
    public static final String POSTS_PATH = "/rest/v1.1/sites/newsportal.example/";
    public static final String PODCASTS_PATH = "/v1/podcasts/search";
    public static final String MAILING_PATH = "/subscribe/post";

    private final HttpServer server;
    private final File data;
    private final JsonArray posts;
    private final JsonArray podcasts;
    private final Set<String> subscribed = new HashSet<>();
    public final String origin;

    private StubServers(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        posts = read("posts.json");
        podcasts = read("podcasts.json");
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-servers");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts the replacement servers on a free port of 127.0.0.1, serving the files in data. */
    public static StubServers start(File data) throws IOException {
        return new StubServers(data);
    }

    /** Points the app's server settings (NetworkManager's addresses) at this replacement. */
    public StubServers useInApp() {
        System.setProperty("apptractor.posts_url", origin + POSTS_PATH);
        System.setProperty("apptractor.podcasts_url",
                origin + PODCASTS_PATH + "?format=json&query=newsportal&limit=1000&offset=0");
        System.setProperty("apptractor.mailing_url", origin + MAILING_PATH + "?u=user&id=list");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{host}", origin)).getAsJsonArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals(POSTS_PATH + "posts/")) {
                reply(exchange, 200, "application/json", posts(query));
            } else if (path.equals(PODCASTS_PATH)) {
                reply(exchange, 200, "application/json", podcasts(query));
            } else if (path.equals(MAILING_PATH) && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, 200, "text/html; charset=utf-8", subscribe(form(body).get("EMAIL")));
            } else {
                File file = new File(data, path);
                if (file.isFile()) {
                    reply(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", "not found");
                }
            }
        } catch (ParseException e) {
            reply(exchange, 400, "text/plain", "bad date: " + e.getMessage());
        }
    }

    /** Newest first, filtered by tag slug and by dates after and before, at most number posts. */
    private String posts(Map<String, String> query) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String tag = query.get("tag");
        Long after = query.containsKey("after") ? format.parse(query.get("after")).getTime() : null;
        Long before = query.containsKey("before") ? format.parse(query.get("before")).getTime() : null;
        int number = query.containsKey("number") ? Integer.parseInt(query.get("number")) : 20;
        JsonArray found = new JsonArray();
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            long date = format.parse(post.get("date").getAsString()).getTime();
            if ((after != null && date <= after) || (before != null && date >= before)) {
                continue;
            }
            if (tag == null || hasTag(post, tag)) {
                found.add(post);
            }
        }
        // Pages always start at the first match, so an offset or page parameter is ignored here,
        // unlike the posts API this imitates, which skips that many posts.
        return page(found, 0, number, "found", "posts");
    }

    private static boolean hasTag(JsonObject post, String slug) {
        for (Map.Entry<String, JsonElement> tag : post.getAsJsonObject("tags").entrySet()) {
            if (tag.getValue().getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return true;
            }
        }
        return false;
    }

    /** The podcasts whose name, lead, description or page mention query, from offset, at most limit. */
    private String podcasts(Map<String, String> query) {
        String search = query.containsKey("query") ? query.get("query").toLowerCase(Locale.ROOT) : "";
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        JsonArray found = new JsonArray();
        for (JsonElement element : podcasts) {
            JsonObject podcast = element.getAsJsonObject();
            String text = podcast.get("name").getAsString() + " " + podcast.get("lead").getAsString() + " "
                    + podcast.get("descr").getAsString() + " " + podcast.get("url").getAsString();
            if (text.toLowerCase(Locale.ROOT).contains(search)) {
                found.add(podcast);
            }
        }
        return page(found, offset, limit, "total", "podcast");
    }

    /** The reply: how many matched, under countKey, and at most limit of them from offset. */
    private static String page(JsonArray found, int offset, int limit, String countKey, String listKey) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            page.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty(countKey, found.size());
        result.add(listKey, page);
        return new Gson().toJson(result);
    }

    /** A new, well-formed address is subscribed; a bad or known one gets the form's error status. */
    private synchronized String subscribe(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "<html><body><div class=\"formstatus error\">Адрес почты указан неверно.</div></body></html>";
        }
        if (!subscribed.add(email.toLowerCase(Locale.ROOT))) {
            return "<html><body><div class=\"formstatus error\">" + email + " уже подписан.</div></body></html>";
        }
        // Only this page is returned, and no mail with the link it mentions is sent.
        return "<html><body><h2>Почти готово</h2><p>Подтвердите адрес " + email
                + " по ссылке из письма.</p></body></html>";
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
