// Stands in for the app's backend, which can't be had: an in-memory server with socket.io on port 8070
// (netty-socketio, engine.io 3) for the "request_data" / "received_data" protocol, HTTP on port 80
// (JDK HttpServer) for the upload, registration, report, upvote, notification and image paths, and
// HTTPS on port 443 for the same paths and the fonts, with the key the build makes (target/backend.p12).
// It starts from stubs/seed.json (or -Dbackend.seed=...). Run alone with main(), or from tests with ensureStarted().
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class BackendStandIn {

    public static final int SOCKET_PORT = 8070, HTTP_PORT = 80, HTTPS_PORT = 443;
    static final String IMAGES = "http://www.backend.example/images/";
    static final String FONT_DIR = "/node/node_modules/nano/";
    static final Pattern YOUTUBE = Pattern.compile("https?://(?:www\\.|m\\.)?youtube\\.com/watch\\?v=[\\w-]+");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static BackendStandIn instance;

    private SocketIOServer socket;
    private HttpServer http;
    private HttpsServer https;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<String> contacts = new ArrayList<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final List<Map<String, Object>> posts = new ArrayList<>(), comments = new ArrayList<>();
    /** "post:101" or "comment:501" to uid to vote value ("1" up, "2" down, "0" none). */
    private final Map<String, Map<String, String>> votes = new HashMap<>();
    private final List<Map<String, Object>> beeps = new ArrayList<>(), requests = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> history = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Double> ratios = new HashMap<>();
    private final List<String> reported = new ArrayList<>();
    private final Map<String, String> registrations = new HashMap<>();
    private long nextId, nextUid;

    /** Starts both servers once (per class loader) from the seed; a port already taken is left to whoever holds it. */
    public static synchronized BackendStandIn ensureStarted() {
        if (instance == null) {
            instance = new BackendStandIn();
            instance.reset();
            instance.start();
        }
        return instance;
    }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("backend stand-in: socket.io on port " + SOCKET_PORT + ", http on port " + HTTP_PORT + ", https on port " + HTTPS_PORT);
    }

    /** Drops everything kept and loads the seed again. */
    public synchronized void reset() {
        users.clear(); contacts.clear(); follows.clear(); posts.clear(); comments.clear(); votes.clear(); beeps.clear();
        requests.clear(); history.clear(); images.clear(); ratios.clear(); reported.clear(); registrations.clear();
        nextId = 0; nextUid = 0;
        Map<String, Object> seed;
        try {
            seed = JSON.readValue(new File(System.getProperty("backend.seed", "stubs/seed.json")), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
        System.setProperty("java.awt.headless", "true");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("images")).entrySet()) {
            List<Object> spec = (List<Object>) e.getValue();
            image(e.getKey(), (Integer) spec.get(0), (Integer) spec.get(1), Integer.parseInt((String) spec.get(2), 16));
        }
        for (Map<String, Object> user : (List<Map<String, Object>>) seed.get("users")) {
            users.put(s(user, "uid"), new LinkedHashMap<>(user));
            nextUid = Math.max(nextUid, Long.parseLong(s(user, "uid")));
        }
        contacts.addAll((List<String>) seed.get("contacts"));
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("follows")).entrySet()) {
            follows.put(e.getKey(), new HashSet<>((List<String>) e.getValue()));
        }
        long now = System.currentTimeMillis() / 1000;
        for (String kind : new String[] { "posts", "comments" }) {
            for (Map<String, Object> p : (List<Map<String, Object>>) seed.get(kind)) {
                Map<String, Object> user = users.get(s(p, "profile_id"));
                Map<String, Object> item = item(s(p, "id"), s(p, "profile_id"), s(p, "title"),
                        p.containsKey("image") ? IMAGES + p.get("image") : "", "", s(p, "video_url"),
                        now - ((Number) p.get("ago")).longValue(), s(user, "city"), s(user, "lat"), s(user, "lon"));
                item.put("upvote", s(p, "upvote"));
                item.put("score", s(p, "upvote"));
                if (p.containsKey("post_id")) {
                    item.put("post_id", p.get("post_id"));
                    comments.add(item);
                } else {
                    posts.add(item);
                }
                nextId = Math.max(nextId, Long.parseLong(s(p, "id")));
            }
        }
    }

    private void start() {
        Configuration config = new Configuration();
        config.setHostname(bindAddress());
        config.setPort(SOCKET_PORT);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("login", Object.class, (client, data, ack) -> client.set("uid",
                String.valueOf(data).replaceAll("^.*uid:\\s*([^}]*)}.*$", "$1").trim()));
        server.addEventListener("request_data", Map.class, (client, data, ack) -> {
            for (Map<String, Object> answer : request((Map<String, Object>) data, client.has("uid") ? (String) client.get("uid") : "")) {
                client.sendEvent("received_data", answer);
            }
        });
        try {
            server.start();
            socket = server;
        } catch (Exception e) {
            System.err.println("backend stand-in: socket.io port " + SOCKET_PORT + " not taken: " + e);
        }
        try {
            http = HttpServer.create(new InetSocketAddress(bindAddress(), HTTP_PORT), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        } catch (IOException e) {
            System.err.println("backend stand-in: http port " + HTTP_PORT + " not taken: " + e);
        }
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend.p12"))) {
            // the same file the app's JVM trusts
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(bindAddress(), HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (IOException | GeneralSecurityException e) {
            System.err.println("backend stand-in: https port " + HTTPS_PORT + " not taken: " + e);
        }
    }

    /** Listens where the hosts setting (-Djdk.net.hosts.file) points the app's host names, 127.0.0.1 in stubs/hosts. */
    private static String bindAddress() {
        try {
            return InetAddress.getByName("www.feedserver.example").getHostAddress();
        } catch (IOException e) {
            return "0.0.0.0";
        }
    }

    public synchronized void stop() {
        if (socket != null) socket.stop();
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        socket = null;
        http = null;
        https = null;
        instance = null;
    }

    // ---- for tests ----

    /** Keeps a new post by uid as create_post would and returns it. */
    public synchronized Map<String, Object> addPost(String uid, String text, String imageUrl) {
        Map<String, Object> q = new HashMap<>();
        q.put("post", text);
        q.put("image", imageUrl);
        List<Map<String, Object>> out = new ArrayList<>();
        create(q, uid, out);
        return posts.get(posts.size() - 1);
    }

    public synchronized List<Map<String, Object>> posts() { return new ArrayList<>(posts); }

    public synchronized List<Map<String, Object>> comments() { return new ArrayList<>(comments); }

    /** Every request_data payload of this type ("new_post", "create_post", ...) in order of arrival. */
    public synchronized List<Map<String, Object>> requests(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> q : requests) if (type.equals(q.get("type"))) list.add(q);
        return list;
    }

    /** Post ids reported through monitor1.php. */
    public synchronized List<String> reported() { return new ArrayList<>(reported); }

    /** Client number to registration id, from storeclientregistration. */
    public synchronized Map<String, String> registrations() { return new HashMap<>(registrations); }

    public synchronized List<Map<String, Object>> beeps() { return new ArrayList<>(beeps); }

    public synchronized Set<String> follows(String uid) { return new HashSet<>(followsOf(uid)); }

    /** Bytes served under http://www.backend.example/images/name (seed or uploaded), or null. */
    public synchronized byte[] image(String name) { return images.get(name); }

    // ---- socket.io: request_data ----

    synchronized List<Map<String, Object>> request(Map<String, Object> q, String loginUid) {
        requests.add(q);
        String uid = s(q, "uid");
        if (uid.isEmpty() || "0".equals(uid)) uid = loginUid;
        List<Map<String, Object>> out = new ArrayList<>();
        switch (s(q, "type")) {
        case "new_post": case "new_post1":
            feed(q, uid, out);
            break;
        case "create_post": case "dispatch_data":
            create(q, uid, out);
            break;
        case "add_upvote":
            Map<String, Object> vote = vote(s(q, "content_type"), s(q, "id"), uid, s(q, "value"));
            if (vote != null) out.add(vote);
            break;
        case "follow_user":
            if ("0".equals(s(q, "value"))) followsOf(uid).remove(s(q, "profile_id"));
            else if (followsOf(uid).add(s(q, "profile_id"))) addHistory(uid, 1, "Followed " + s(users.get(s(q, "profile_id")), "name"));
            break;
        case "get_userinfo":
            out.add(userInfo(uid));
            // fall through: the history comes with the user's info
        case "activity_user":
            out.add(msg("activity", "history", "data", history.getOrDefault(uid, Collections.emptyList())));
            break;
        case "new_user":
            out.add(msg("user", "new_user", "client_id", newUser(s(q, "imei"))));
            break;
        case "get_contacts":
            out.add(msg("contacts", "update_contacts", "data", contactsOf(uid)));
            break;
        case "send_beep":
            out.add(beep(uid.isEmpty() ? s(q, "beep_id") : uid, s(q, "to_id")));
            break;
        case "suggest": case "ssearch_user":
            out.add(suggest(s(q, "search_string"), q.containsKey("search_type") ? s(q, "search_type") : "profile"));
            break;
        case "invite_friends":
            addHistory(uid, 20, "Invited friends");
            break;
        default:
            break; // kept only (update_beep_used, ...)
        }
        return out;
    }

    /** Up to "count" posts of the asked type_content with ids after "after" / before "before", newest first, then their comments. */
    private void feed(Map<String, Object> q, String uid, List<Map<String, Object>> out) {
        long after = num(q, "after", Long.MIN_VALUE), before = num(q, "before", Long.MAX_VALUE);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            long id = Long.parseLong(s(p, "id"));
            if (id > after && id < before && inScope(p, s(q, "type_content"), uid, q)) found.add(p);
        }
        // a page right after a given anchor is the oldest ones after it; otherwise the newest
        boolean forward = after > 0 && !q.containsKey("before");
        found.sort((a, b) -> Long.compare(Long.parseLong(s(b, "id")), Long.parseLong(s(a, "id"))) * (forward ? -1 : 1));
        found = new ArrayList<>(found.subList(0, Math.min(found.size(), (int) num(q, "count", 20))));
        if (forward) Collections.reverse(found);
        List<Object> data = new ArrayList<>(), commentData = new ArrayList<>();
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> p : found) {
            p.put("views", String.valueOf(num(p, "views", 0) + 1));
            data.add(view(p, "post", uid));
            ids.add(p.get("id"));
        }
        for (Map<String, Object> c : comments) if (ids.contains(c.get("post_id"))) commentData.add(view(c, "comment", uid));
        Map<String, Object> answer = msg("post", "add_posts", "data", data);
        answer.put("type_content", s(q, "type_content"));
        out.add(answer);
        if (!commentData.isEmpty()) out.add(msg("post", "add_comments", "data", commentData));
    }

    private boolean inScope(Map<String, Object> p, String scope, String uid, Map<String, Object> q) {
        switch (scope) {
        case "trending":
            return num(p, "upvote", 0) >= 3;
        case "local":
            if (!s(q, "locality").isEmpty()) return s(q, "locality").equalsIgnoreCase(s(p, "locality"));
            double lat = dbl(q, "latitude"), lon = dbl(q, "longitude");
            double dx = (lon - dbl(p, "longitude")) * Math.cos(Math.toRadians(lat)), dy = lat - dbl(p, "latitude");
            return (lat != 0 || lon != 0) && !s(p, "latitude").isEmpty() && Math.sqrt(dx * dx + dy * dy) * 111.2 < 50;
        case "social":
            return uid.equals(s(p, "profile_id")) || followsOf(uid).contains(s(p, "profile_id"));
        default:
            return true;
        }
    }

    /** A new post, or a comment when content_type is "comment"; answered with add_posts / add_comments. */
    private void create(Map<String, Object> q, String uid, List<Map<String, Object>> out) {
        String text = s(q, "post");
        Matcher video = YOUTUBE.matcher(text);
        Map<String, Object> item = item(String.valueOf(++nextId), uid, text, s(q, "image"), s(q, "delta"),
                video.find() ? video.group() : "", System.currentTimeMillis() / 1000,
                s(q, "locality"), s(q, "latitude"), s(q, "longitude"));
        // name and profile_id name the person the post is addressed to (a suggestion picked in compose)
        item.put("user_name", s(q, "name"));
        item.put("user_id", s(q, "profile_id"));
        boolean comment = "comment".equals(s(q, "content_type"));
        if (comment) {
            item.put("post_id", s(q, "post_id"));
            comments.add(item);
        } else {
            posts.add(item);
        }
        addHistory(uid, comment ? 5 : 10, comment ? "Commented: " + text : "Posted: " + text);
        out.add(msg("post", comment ? "add_comments" : "add_posts", "data", Collections.singletonList(view(item, comment ? "comment" : "post", uid))));
    }

    private Map<String, Object> vote(String type, String id, String uid, String value) {
        Map<String, Object> item = null;
        for (Map<String, Object> p : "comment".equals(type) ? comments : posts) if (id.equals(p.get("id"))) item = p;
        if (item == null) return null;
        Map<String, String> byUser = votes.computeIfAbsent(type + ":" + id, k -> new HashMap<>());
        String old = byUser.put(uid, value);
        for (String[] change : new String[][] { { old, "-1" }, { value, "1" } }) {
            String key = "1".equals(change[0]) ? "upvote" : "2".equals(change[0]) ? "downvote" : null;
            if (key != null) item.put(key, String.valueOf(num(item, key, 0) + Integer.parseInt(change[1])));
        }
        item.put("score", String.valueOf(num(item, "upvote", 0) - num(item, "downvote", 0)));
        if ("1".equals(value)) addHistory(uid, 1, "Upvoted " + s(item, "title"));
        Map<String, Object> answer = msg("post", "update_upvote", "content_type", type);
        for (String key : new String[] { "id", "upvote", "downvote", "score" }) answer.put(key, item.get(key));
        return answer;
    }

    private Map<String, Object> userInfo(String uid) {
        int posted = 0, commented = 0, upvotes = 0, commentsGot = 0, beeped = 0, invites = 0;
        Set<Object> mine = new HashSet<>();
        for (Map<String, Object> p : posts) {
            if (uid.equals(p.get("profile_id"))) { posted++; upvotes += num(p, "upvote", 0); mine.add(p.get("id")); }
        }
        for (Map<String, Object> c : comments) {
            if (uid.equals(c.get("profile_id"))) commented++;
            else if (mine.contains(c.get("post_id"))) commentsGot++;
        }
        for (Map<String, Object> b : beeps) if (uid.equals(b.get("from"))) beeped++;
        for (Map<String, Object> q : requests) if ("invite_friends".equals(q.get("type")) && uid.equals(s(q, "uid"))) invites++;
        Map<String, Object> counters = new LinkedHashMap<>();
        counters.put("invites_points", String.valueOf(invites * 20));
        counters.put("upvotes_points", String.valueOf(upvotes));
        counters.put("comments_points", String.valueOf(commentsGot * 5));
        counters.put("beeps_created", String.valueOf(beeped));
        counters.put("comments_created", String.valueOf(commented));
        counters.put("post_created", String.valueOf(posted));
        Map<String, Object> answer = msg("user", "user_info", "client_id", uid.isEmpty() ? null : uid);
        answer.put("data", counters);
        return answer;
    }

    private String newUser(String imei) {
        for (Map<String, Object> u : users.values()) if (!imei.isEmpty() && imei.equals(u.get("imei"))) return s(u, "uid");
        Map<String, Object> u = new LinkedHashMap<>();
        String uid = String.valueOf(++nextUid);
        u.put("uid", uid);
        u.put("name", "Guest " + uid);
        u.put("imei", imei);
        users.put(uid, u);
        return uid;
    }

    private List<Object> contactsOf(String uid) {
        List<Object> list = new ArrayList<>();
        for (String c : contacts) {
            if (c.equals(uid) || !users.containsKey(c)) continue;
            Map<String, Object> contact = new LinkedHashMap<>(), user = users.get(c);
            contact.put("uid", Integer.parseInt(c));
            contact.put("name", user.get("name"));
            contact.put("profile_image", user.containsKey("image") ? IMAGES + user.get("image") : "");
            int times = 0;
            for (Map<String, Object> b : beeps) {
                if (uid.equals(b.get("from")) && c.equals(b.get("to"))) {
                    times++;
                    contact.put("last_beeped_time", b.get("time"));
                    contact.put("status", b.get("status"));
                }
            }
            contact.put("beeped_times", times);
            list.add(contact);
        }
        return list;
    }

    private Map<String, Object> beep(String from, String to) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("from", from);
        b.put("to", to);
        b.put("time", (int) (System.currentTimeMillis() / 1000));
        b.put("status", "Beep delivered");
        beeps.add(b);
        addHistory(from, 2, "Beeped " + s(users.get(to), "name"));
        Map<String, Object> answer = msg("contacts", "update_send_status", "uid_update", to);
        answer.put("status", b.get("status"));
        return answer;
    }

    private Map<String, Object> suggest(String prefix, String searchType) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            if ((" " + s(u, "name").toLowerCase()).contains(" " + prefix.toLowerCase())) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", u.get("name"));
                m.put("id", u.get("uid"));
                found.add(m);
            }
        }
        Map<String, Object> answer = msg("suggest", "suggest", "search_query", prefix);
        answer.put(searchType, found);
        return answer;
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "text/plain";
        Map<String, String> form = params(x.getRequestURI().getRawQuery());
        if ("POST".equals(x.getRequestMethod())) form.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        synchronized (this) {
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                body = images.get(path.substring(8));
                String ext = path.substring(path.lastIndexOf('.') + 1);
                type = "image/" + ("jpg".equals(ext) ? "jpeg" : ext);
            } else if (x instanceof HttpsExchange && (path.equals(FONT_DIR + "Web_Head_Test_exp.ttf") || path.equals(FONT_DIR + "WEB_Intro_Test_ship.ttf"))) {
                body = Files.readAllBytes(new File(System.getProperty("backend.font", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).toPath());
                type = "font/ttf";
            } else if (path.endsWith("/storeimage2")) {
                // the image comes base64 in a form field; the answer is its address
                String name = "up" + (images.size() + 1) + "." + form.getOrDefault("ext", "jpeg");
                images.put(name, Base64.getMimeDecoder().decode(form.getOrDefault("image", "")));
                body = (IMAGES + name).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/storeclientregistration")) {
                // A registration without an id is refused (value 1); the app takes only 0 as success.
                String regId = form.getOrDefault("reg_id", "");
                boolean ok = !regId.isEmpty() && !"null".equals(regId);
                if (ok) registrations.put(form.get("client_no"), regId);
                body = ("<response><value>" + (ok ? 0 : 1) + "</value></response>").getBytes(StandardCharsets.UTF_8);
                type = "text/xml";
            } else if (path.endsWith("/monitor1.php")) {
                reported.add(form.get("post_id"));
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/updateupvotes")) {
                List<Object> list = new ArrayList<>();
                for (String id : form.getOrDefault("post_id", "").split(",")) {
                    for (Map<String, Object> p : posts) {
                        if (id.equals(p.get("id"))) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("post", id);
                            m.put("upvote", p.get("upvote"));
                            m.put("score", p.get("score"));
                            list.add(m);
                        }
                    }
                }
                body = JSON.writeValueAsBytes(list);
                type = "application/json";
            } else if (path.endsWith("/getnotification")) {
                body = JSON.writeValueAsBytes(notification());
                type = "application/json";
            } else {
                body = null;
            }
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The newest post, in the feed-item shape ServerApi.parsePost reads. */
    private Map<String, Object> notification() {
        List<Object> data = new ArrayList<>();
        if (!posts.isEmpty()) {
            Map<String, Object> p = posts.get(posts.size() - 1), n = new LinkedHashMap<>(), from = new LinkedHashMap<>(), source = new LinkedHashMap<>();
            from.put("title", p.get("name"));
            from.put("logo", p.get("profile_image"));
            source.put("from", from);
            source.put("logo", p.get("profile_image"));
            n.put("id", p.get("id"));
            n.put("title", "New from " + p.get("name"));
            n.put("description", p.get("title"));
            n.put("image", p.get("image"));
            n.put("layout", p.get("layout"));
            n.put("score", p.get("score"));
            n.put("videoLink", p.get("video_url"));
            n.put("link", "http://www.backend.example/post/" + p.get("id"));
            n.put("source", source);
            n.put("tags_swipe", Collections.singletonMap("tag", s(p, "locality")));
            data.add(n);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        answer.put("paging", new LinkedHashMap<>());
        return answer;
    }

    // ---- helpers ----

    private Map<String, Object> item(String id, String uid, String text, String image, String delta, String video,
            long created, String city, String lat, String lon) {
        Map<String, Object> m = new LinkedHashMap<>(), user = users.get(uid);
        Double ratio = image.startsWith(IMAGES) ? ratios.get(image.substring(IMAGES.length())) : null;
        m.put("id", id);
        m.put("title", text);
        m.put("image", image);
        m.put("delta", !delta.isEmpty() ? delta : ratio != null ? String.format("%.3f", ratio) : "");
        m.put("video_url", video);
        m.put("layout", video.isEmpty() ? "51" : "52");
        m.put("profile_id", uid);
        m.put("name", s(user, "name"));
        m.put("profile_image", user != null && user.containsKey("image") ? IMAGES + user.get("image") : "");
        m.put("locality", city);
        m.put("latitude", lat);
        m.put("longitude", lon);
        m.put("created_at", String.valueOf(created));
        for (String key : new String[] { "upvote", "downvote", "score", "views" }) m.put(key, "0");
        for (String key : new String[] { "headline", "secondary_url", "sharer_name", "user_id", "user_name", "beep_id" }) m.put(key, "");
        if (user != null) m.put("secondary_url", uid);
        return m;
    }

    /** A copy with the asking user's vote, follow and the author's follower count. */
    private Map<String, Object> view(Map<String, Object> item, String type, String uid) {
        Map<String, Object> v = new LinkedHashMap<>(item);
        String author = s(item, "profile_id");
        v.put("upvoted_me", votes.getOrDefault(type + ":" + item.get("id"), Collections.emptyMap()).getOrDefault(uid, "0"));
        v.put("follow_id", followsOf(uid).contains(author) ? author : null);
        int followers = 0;
        for (Set<String> f : follows.values()) if (f.contains(author)) followers++;
        v.put("follows", String.valueOf(followers));
        return v;
    }

    private void image(String name, int width, int height, int rgb) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.put(name, out.toByteArray());
        ratios.put(name, width * 1.0 / height);
    }

    private void addHistory(String uid, int points, String description) {
        List<Map<String, Object>> list = history.computeIfAbsent(uid, k -> new ArrayList<>());
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", String.valueOf(list.size() + 1));
        h.put("points", String.valueOf(points));
        h.put("pubdate", String.valueOf(System.currentTimeMillis() / 1000));
        h.put("description", description);
        list.add(0, h);
    }

    private Set<String> followsOf(String uid) {
        return follows.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private static Map<String, Object> msg(String target, String actionType, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("target", target);
        m.put("action_type", actionType);
        m.put(key, value);
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String s(Map<String, ?> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long num(Map<String, ?> m, String key, long otherwise) {
        try {
            return Long.parseLong(s(m, key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double dbl(Map<String, ?> m, String key) {
        try {
            return Double.parseDouble(s(m, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
