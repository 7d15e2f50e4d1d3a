// Stand-in for the event's REST server (not reachable from here), for runs and tests: it answers
// every RalfRequest route on this machine from its own store, seeded from stubs/sample-data.json,
// and changes the store on posts, puts and deletes. Start: java ... net.lanranor.stubserver.StubServer [port].
package net.lanranor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    public static final File SAMPLE_DATA = new File("stubs/sample-data.json");

    private final JsonObject mStore;
    private final HttpServer mServer;
    private long mClock;
    /** Uploaded pictures and lead backups, by their path on this server. */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every request answered ("METHOD path") and page sent ("sent kind count"), oldest first. */
    public final List<String> requests = new ArrayList<>();

    public StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Pictures of the sample data are this server's own addresses.
        String data = new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8).replace("{server}", url());
        mStore = JsonParser.parseString(data).getAsJsonObject();
        mClock = mStore.get("clock").getAsLong();
        mServer.createContext("/", this::handle);
    }

    public StubServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stub server at " + server.url());
    }

    // ---- The store

    public synchronized JsonObject event(String slug) {
        return mStore.getAsJsonObject("events").getAsJsonObject(slug);
    }

    public synchronized JsonArray collection(String slug, String name) {
        JsonObject event = event(slug);
        if (event == null) return new JsonArray();
        if (!event.has(name)) event.add(name, new JsonArray());
        return event.getAsJsonArray(name);
    }

    public synchronized JsonArray userList(String kind, String userId) {
        JsonObject lists = mStore.getAsJsonObject(kind);
        if (!lists.has(userId)) lists.add(userId, new JsonArray());
        return lists.getAsJsonArray(userId);
    }

    private JsonObject user(String key, String value) {
        for (JsonElement user : mStore.getAsJsonArray("users")) {
            JsonElement field = user.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) return user.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byId(JsonArray items, long id) {
        for (JsonElement item : items) if (item.getAsJsonObject().get("id").getAsLong() == id) return item.getAsJsonObject();
        return null;
    }

    private long mNextId = 5000;

    /** Adds or replaces an item, stamped with the server's clock so a sync after it brings it. */
    public synchronized JsonObject put(JsonArray items, JsonObject item) {
        if (!item.has("id") || item.get("id").getAsLong() == 0) item.addProperty("id", mNextId++);
        JsonObject old = byId(items, item.get("id").getAsLong());
        if (old != null) {
            for (Map.Entry<String, JsonElement> field : item.entrySet()) old.add(field.getKey(), field.getValue());
            item = old;
        } else {
            items.add(item);
        }
        item.addProperty("last_update", ++mClock);
        return item;
    }

    private synchronized void remove(JsonArray items, long id) {
        JsonObject item = byId(items, id);
        if (item != null) {
            item.addProperty("active", 0);
            item.addProperty("last_update", ++mClock);
        }
    }

    // ---- HTTP

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            query.merge(key, value, (a, b) -> a + "," + b);
        }
        return query;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        }
        exchange.close();
    }

    private static JsonArray ids(long... ids) {
        JsonArray array = new JsonArray();
        for (long id : ids) array.add(id);
        return array;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        synchronized (this) { requests.add(method + " " + path); }
        try {
            route(exchange, method, path.substring(1).split("/"), query(exchange),
                    String.valueOf(exchange.getRequestHeaders().getFirst("ralf-event")));
        } catch (RuntimeException e) {
            send(exchange, 500, new JsonPrimitive(String.valueOf(e)));
        }
    }

    private static final List<String> CONTENT = List.of("advertisement", "category", "company", "entry", "hyperlink", "notification",
            "ongoing", "person", "place", "product", "question", "subevent", "webview", "menu", "config");

    private void route(HttpExchange exchange, String method, String[] path, Map<String, String> query, String slug) throws IOException {
        String first = path[0];
        if (method.equals("GET") && CONTENT.contains(first) && path.length == 1) {
            page(exchange, collection(slug, first), query, first);
        } else if (first.equals("attendee")) {
            login(exchange, json(body(exchange)).getAsJsonObject(), path.length > 1, slug);
        } else if (first.equals("password")) {
            JsonObject recovery = json(body(exchange)).getAsJsonObject();
            boolean known = user("email", recovery.get("email").getAsString()) != null;
            send(exchange, known ? 200 : 404, new JsonPrimitive("sent"));
        } else if (method.equals("HEAD") && first.equals("bookmark")) {
            count(exchange, path[1], Long.parseLong(path[2]));
        } else if (method.equals("GET") && first.equals("images")) {
            picture(exchange, String.join("/", path));
        } else if (first.equals("upload")) {
            String url = keep(exchange, "images/" + UUID.randomUUID() + ".jpg");
            JsonObject upload = new JsonObject();
            upload.add("image", new JsonArray());
            upload.getAsJsonArray("image").add(url);
            upload.add("thumbnail", new JsonArray());
            upload.getAsJsonArray("thumbnail").add(url);
            send(exchange, 200, upload);
        } else if (first.equals("feedback") || first.equals("report")) {
            JsonObject message = json(body(exchange)).getAsJsonObject();
            send(exchange, 200, ids(put(collection(slug, first), message).get("id").getAsLong()));
        } else {
            authorized(exchange, method, path, query, slug);
        }
    }

    /** Keeps the file of a multipart upload (its first part) under a path; returns its address here. */
    private String keep(HttpExchange exchange, String path) throws IOException {
        byte[] body = body(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        files.put(path, java.util.Arrays.copyOfRange(body, start, end));
        return url() + "/" + path;
    }

    /** An uploaded picture, or one of the sample data's (files beside it). */
    private void picture(HttpExchange exchange, String path) throws IOException {
        File sample = new File(SAMPLE_DATA.getParentFile(), path);
        byte[] bytes = files.containsKey(path) ? files.get(path) : sample.isFile() ? Files.readAllBytes(sample.toPath()) : null;
        if (bytes == null) {
            send(exchange, 404, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        exchange.close();
    }

    /** Content changed since last_update, of a type, one page (1-based) of rpp; 404 past the end. */
    private void page(HttpExchange exchange, JsonArray items, Map<String, String> query, String name) throws IOException {
        String type = query.getOrDefault("type", "");
        long since = Long.parseLong(query.getOrDefault("last_update", "0"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int rpp = Integer.parseInt(query.getOrDefault("rpp", "0"));
        JsonArray changed = new JsonArray();
        long last = 0;
        synchronized (this) {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                long updated = item.has("last_update") ? item.get("last_update").getAsLong() : 1;
                last = Math.max(last, updated);
                boolean typed = type.isEmpty() || type.equals(name) || (item.has("type") && type.equals(item.get("type").getAsString()));
                if (typed && updated > since) changed.add(item);
            }
        }
        int from = rpp == 0 ? 0 : (page - 1) * rpp;
        int to = rpp == 0 ? changed.size() : Math.min(changed.size(), from + rpp);
        if (from >= to && (rpp > 0 || page > 1 || changed.size() == 0)) {
            send(exchange, 404, null);
            return;
        }
        JsonArray content = new JsonArray();
        for (int i = from; i < to; i++) content.add(changed.get(i));
        synchronized (this) { requests.add("sent " + name + " " + content.size()); }
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        answer.addProperty("last_update", last);
        send(exchange, 200, answer);
    }

    private JsonObject userResponse(JsonObject user, String slug) {
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        answer.add("pass_hash", user.get("pass_hash"));
        JsonObject person = byId(collection(slug, "person"), user.get("person").getAsLong());
        if (person != null) answer.add("person", person);
        return answer;
    }

    /** Login by e-mail (or exhibitor credential) and password, a sign-up, or a login by pass hash. */
    private void login(HttpExchange exchange, JsonObject body, boolean byPassHash, String slug) throws IOException {
        JsonObject event = event(slug);
        if (event == null) {
            send(exchange, 404, null);
            return;
        }
        String name = body.get("name").getAsString();
        JsonObject user = user("email", name);
        if (user == null) user = user("credential", name);
        if (byPassHash) {
            if (user == null || !user.get("pass_hash").getAsString().equals(body.get("pass_hash").getAsString())) {
                send(exchange, 401, null);
            } else if (outsider(event, user, name)) {
                send(exchange, 403, null);
            } else {
                send(exchange, 200, userResponse(user, slug));
            }
            return;
        }
        if (body.has("person")) {
            if (user != null) {
                send(exchange, 409, null);
                return;
            }
            if (outsider(event, null, name)) {
                send(exchange, 403, null);
                return;
            }
            user = signUp(body, slug);
        } else if (user == null || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
            JsonObject error = new JsonObject();
            if (!name.contains("@")) error.addProperty("errorCode", user == null ? "401.1" : "401.2");
            send(exchange, 401, error);
            return;
        } else if (outsider(event, user, name)) {
            send(exchange, 403, null);
            return;
        }
        send(exchange, 200, userResponse(user, slug));
    }

    /** A restricted event lets in only the users on its list (by id, or by the e-mail they sign up with). */
    private static boolean outsider(JsonObject event, JsonObject user, String name) {
        JsonArray allowed = event.getAsJsonArray("restricted_to");
        return allowed != null && !allowed.contains(new JsonPrimitive(name)) && (user == null || !allowed.contains(user.get("id")));
    }

    private synchronized JsonObject signUp(JsonObject body, String slug) {
        JsonObject person = body.getAsJsonObject("person").deepCopy();
        person.remove("id");
        person = put(collection(slug, "person"), person);
        JsonObject user = new JsonObject();
        user.addProperty("id", "u" + person.get("id").getAsLong());
        user.addProperty("email", body.get("name").getAsString());
        user.addProperty("password", body.get("password").getAsString());
        user.addProperty("pass_hash", UUID.randomUUID().toString());
        user.add("person", person.get("id"));
        mStore.getAsJsonArray("users").add(user);
        return user;
    }

    /** Likes, comments and RSVPs of an entity, over every user's bookmarks. */
    private void count(HttpExchange exchange, String mode, long id) throws IOException {
        Map<String, Integer> counts = new HashMap<>(Map.of("like", 0, "comment", 0, "rsvp", 0));
        synchronized (this) {
            for (Map.Entry<String, JsonElement> list : mStore.getAsJsonObject("bookmark").entrySet()) {
                for (JsonElement element : list.getValue().getAsJsonArray()) {
                    JsonObject bookmark = element.getAsJsonObject();
                    String type = bookmark.get("type").getAsString();
                    if (bookmark.get("mode").getAsString().equals(mode) && bookmark.get("link").getAsLong() == id
                            && (!bookmark.has("active") || bookmark.get("active").getAsInt() == 1) && counts.containsKey(type)) {
                        counts.merge(type, 1, Integer::sum);
                    }
                }
            }
        }
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            exchange.getResponseHeaders().set("ralf-count-" + count.getKey(), String.valueOf(count.getValue()));
        }
        send(exchange, 200, null);
    }

    /** The user's own marks, and everyone's likes and comments (they are public). */
    private synchronized JsonArray bookmarksFor(String userId) {
        JsonArray bookmarks = new JsonArray();
        for (Map.Entry<String, JsonElement> list : mStore.getAsJsonObject("bookmark").entrySet()) {
            for (JsonElement element : list.getValue().getAsJsonArray()) {
                String type = element.getAsJsonObject().get("type").getAsString();
                if (list.getKey().equals(userId) || type.equals("like") || type.equals("comment")) bookmarks.add(element);
            }
        }
        return bookmarks;
    }

    /** The routes of a logged-in user: the Authorization header is the user's pass hash. */
    private void authorized(HttpExchange exchange, String method, String[] path, Map<String, String> query, String slug) throws IOException {
        JsonObject user = user("pass_hash", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (user == null) {
            send(exchange, 401, null);
            return;
        }
        String userId = user.get("id").getAsString();
        long personId = user.get("person").getAsLong();
        String route = method + " " + String.join("/", path).replaceAll("/(u?\\d+)(?=/|$)", "/{}");
        List<Long> requested = new ArrayList<>();
        for (String id : query.getOrDefault("id", "").split(",")) if (!id.isEmpty()) requested.add(Long.parseLong(id));
        long[] requestedIds = requested.stream().mapToLong(Long::longValue).toArray();
        if (method.equals("POST") && path[0].equals("lead") && path[1].equals("backup")) {
            keep(exchange, "backup/" + userId + "/" + path[2]);
            send(exchange, 200, ids(1));
            return;
        }
        switch (route) {
            case "GET user/{}/lead": page(exchange, userList("lead", userId), query, "lead"); break;
            case "GET user/{}/mail": page(exchange, userList("mail", userId), query, "mail"); break;
            case "GET user/{}/bookmark": page(exchange, bookmarksFor(userId), query, "bookmark"); break;
            case "GET user/{}/blacklist": page(exchange, userList("blacklist", userId), query, "blacklist"); break;
            case "POST user/{}/blacklist":
            case "POST user/{}/bookmark": {
                String kind = path[2];
                JsonArray created = new JsonArray();
                for (JsonElement item : json(body(exchange)).getAsJsonArray()) {
                    JsonObject entry = item.getAsJsonObject();
                    entry.addProperty("from_person", personId);
                    created.add(put(userList(kind, userId), entry).get("id"));
                    JsonObject lead = kind.equals("bookmark") && entry.get("mode").getAsString().equals("lead")
                            && entry.get("type").getAsString().equals("rating") ? byId(userList("lead", userId), entry.get("link").getAsLong()) : null;
                    if (lead != null) {
                        // A lead's rating is the lead's own.
                        JsonObject rated = new JsonObject();
                        rated.add("id", lead.get("id"));
                        rated.addProperty("rating", entry.get("value").getAsInt());
                        put(userList("lead", userId), rated);
                    }
                }
                send(exchange, 200, created);
                break;
            }
            case "DELETE user/{}/blacklist":
            case "DELETE user/{}/bookmark":
            case "DELETE user/{}/mail":
            case "DELETE user/{}/lead":
                for (long id : requestedIds) remove(userList(path[2], userId), id);
                send(exchange, 200, ids(requestedIds));
                break;
            case "POST user/{}/mail/reply": {
                JsonObject reply = json(body(exchange)).getAsJsonObject();
                reply.addProperty("type", "meeting_response");
                reply.addProperty("createddate", System.currentTimeMillis() / 1000);
                JsonObject mail = put(userList("mail", userId), reply);
                JsonObject other = user("person", reply.get("person").getAsString());
                if (other != null) put(userList("mail", other.get("id").getAsString()), mail.deepCopy());
                send(exchange, 200, ids(mail.get("id").getAsLong()));
                break;
            }
            case "POST user/{}/team/person": {
                JsonObject member = json(body(exchange)).getAsJsonObject();
                JsonObject me = byId(collection(slug, "person"), personId);
                long team = me != null && me.has("team") ? me.get("team").getAsLong() : 0;
                // Only a team's member adds people, only to that team, and never changes their own team.
                if (team <= 0 || member.get("team").getAsLong() != team || member.get("id").getAsLong() == personId) {
                    send(exchange, 403, null);
                    break;
                }
                if (member.get("id").getAsLong() == 0) {
                    member.remove("id");
                    member.addProperty("name", member.get("email").getAsString());
                }
                send(exchange, 200, ids(put(collection(slug, "person"), member).get("id").getAsLong()));
                break;
            }
            case "DELETE user/{}/lead/{}/attachment": {
                JsonObject lead = byId(userList("lead", userId), Long.parseLong(path[3]));
                if (lead != null) {
                    lead.remove("attachment");
                    JsonObject changed = new JsonObject();
                    changed.add("id", lead.get("id"));
                    put(userList("lead", userId), changed);
                }
                send(exchange, lead != null ? 200 : 404, ids(Long.parseLong(path[3])));
                break;
            }
            case "PUT user/{}/lead/attachment": {
                JsonArray changed = new JsonArray();
                for (JsonElement item : json(body(exchange)).getAsJsonArray()) {
                    JsonObject attachment = item.getAsJsonObject();
                    if (byId(userList("lead", userId), attachment.get("id").getAsLong()) == null) continue;
                    changed.add(put(userList("lead", userId), attachment).get("id"));
                }
                send(exchange, 200, changed);
                break;
            }
            case "GET participant/{}/schedule": {
                JsonObject other = user("person", path[1]);
                JsonObject answer = new JsonObject();
                JsonArray content = new JsonArray();
                if (other != null) for (JsonElement mail : userList("mail", other.get("id").getAsString())) {
                    if (mail.getAsJsonObject().has("startdate")) content.add(mail);
                }
                answer.add("content", content);
                send(exchange, 200, answer);
                break;
            }
            case "PUT participant/{}": {
                JsonObject person = json(body(exchange)).getAsJsonObject();
                person.addProperty("id", personId);
                send(exchange, 200, put(collection(slug, "person"), person));
                break;
            }
            case "PUT participant/interest": {
                for (JsonElement interests : json(body(exchange)).getAsJsonArray()) {
                    JsonObject person = new JsonObject();
                    person.addProperty("id", personId);
                    person.add("categories", interests.getAsJsonObject().get("category"));
                    put(collection(slug, "person"), person);
                }
                send(exchange, 200, ids(personId));
                break;
            }
            case "POST participant/{}/photo": {
                JsonObject person = new JsonObject();
                person.addProperty("id", personId);
                person.addProperty("photo", keep(exchange, "images/" + UUID.randomUUID() + ".jpg"));
                put(collection(slug, "person"), person);
                JsonObject photo = new JsonObject();
                photo.add("thumbnail", person.get("photo"));
                send(exchange, 200, photo);
                break;
            }
            case "POST entry": {
                JsonObject post = json(body(exchange)).getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.add("info", post.get("info"));
                entry.add("image", post.get("image"));
                entry.addProperty("type", "person_post");
                entry.addProperty("from_person", personId);
                entry.addProperty("pub_date", System.currentTimeMillis() / 1000);
                send(exchange, 200, ids(put(collection(slug, "entry"), entry).get("id").getAsLong()));
                break;
            }
            case "POST question": {
                JsonObject question = json(body(exchange)).getAsJsonObject();
                question.addProperty("from_person", personId);
                question.addProperty("pub_date", System.currentTimeMillis() / 1000);
                send(exchange, 200, ids(put(collection(slug, "question"), question).get("id").getAsLong()));
                break;
            }
            case "DELETE entry":
            case "DELETE question":
                for (long id : requestedIds) remove(collection(slug, path[0]), id);
                send(exchange, 200, ids(requestedIds));
                break;
            default:
                send(exchange, 404, null);
        }
    }
}
