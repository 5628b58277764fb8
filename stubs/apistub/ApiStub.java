package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST API (https://*.example/api-v15/...): a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1. Every call is a POST (form-encoded, or multipart for
 * pictures) to {@code <base><path>}; every reply is HTTP 200 with JSON {"status", "msg", "data"}
 * (+ "totalCount" on paged lists), shaped as the app's handlers read it. Everything is answered
 * from this server's own memory: one generic store of JSON-like maps, where what one call stores
 * the next reads. Status 402 for an unknown user_id (the app logs out), 409 for a duplicate where
 * the app handles one, 404 for an unknown id. Seeded: one demo user (demo@example.com / demo123)
 * and the catalogues (activities, countries, languages, BLE device types); nothing else.
 *
 * Paths that the app's code does not spell out, chosen here (request code: path, params):
 *   200 login (email, password): email or username; data = the user (user_id, username, email,
 *       auth_key, accept_privacy_policy "yes"/"no", news_letter, firstname, lastname, ...)
 *   201 register (username, email, password): data = the new user; 409 when email or username is taken
 *   233 social_login (email, username, social_id, login_type): finds or makes the user; data = the user
 *   259 check_privacy_policy (user_id): data = {accept_privacy_policy, news_letter}
 *   245 groups_create (user_id, name, description, sportid, users_id_list=[{user_id}], group_icon?)
 *   246 groups_detail (user_id, group_id): data = GroupInfo {group_id, name, is_admin, group_icon,
 *       group_original, description, sportid, sport_name, sport_url, members[], pending_invitation[]}
 *   248 groups_edit (user_id, group_id, name?, description?, sportid?, group_icon?): data = GroupInfo
 *   255 groups_activities (user_id, group_id, page_number): totalCount, data = sessions shared with the group
 *   257 groups_members (user_id, group_id, page_number): totalCount, data = GroupMember[]
 *   263 set_session_s3_path (session_id, path, battery_level): adds {path} to session_s3_path
 *   files/NAME (GET): pictures sent in multipart fields (their field then holds this URL), and a
 *       plain grey PNG for any other name (the icon and avatar URLs handed out point here).
 * Profile (222/205) uses get_profile and editprofile, which the code names; editprofile takes any
 * profile field (username, firstname, lastname, address, zip, city, country, gender, dob, initial,
 * prefered_activity, profile_pic). rosterList also takes operation=add (name, data=[{athlete, name}])
 * so a roster can be made; the app itself only gets and deletes rosters.
 *
 * Start: {@code java -cp target/classes apistub.ApiStub [port]} (default 8089) prints the base URL
 * and serves until stopped; tests call {@code ApiStub.start(0)} and {@code baseUrl()}.
 */
public class ApiStub {
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOYsGQdSYhhVMOohuGrAQAgTuIQC0gB3QAAAABJRU5ErkJggg==");
    static final String[] SESSION_KEYS = {"session_name", "imei", "sport_id", "date", "time", "startlist_id",
            "distance_id", "description", "source", "no_athletes", "is_session_open", "download", "iswatch",
            "BLE_DEVICE_TYPE", "isLive"};
    static final String[] SETTING_KEYS = {"time_format", "distance", "speed", "language", "BLE_DEVICE_TYPE",
            "full_screen_live", "full_screen_type", "news_letter"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-stub");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq;
    boolean log;

    private ApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        seed();
    }

    public static ApiStub start(int port) {
        try {
            ApiStub stub = new ApiStub(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api-v15/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        stub.log = true;
        System.out.println(stub.baseUrl());
    }

    // ---- store ----

    List<Map<String, Object>> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Rows of a table whose fields equal the given values (compared as text). */
    List<Map<String, Object>> all(String table, Object... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        rows:
        for (Map<String, Object> r : t(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!s(r.get((String) kv[i])).equals(s(kv[i + 1]))) continue rows;
            out.add(r);
        }
        return out;
    }

    Map<String, Object> one(String table, Object... kv) {
        List<Map<String, Object>> l = all(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static String s(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        String v = s(o).trim();
        return v.startsWith("[") ? (List<Object>) Json.parse(v) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    String file(String name) {
        return baseUrl() + "files/" + name;
    }

    static boolean has(Map<String, String> p, String k) {
        return p.get(k) != null;
    }

    // ---- replies ----

    static Map<String, Object> reply(int status, String msg, Object data) {
        return row("status", status, "msg", msg, "data", data);
    }

    static Map<String, Object> ok(String msg, Object data) {
        return reply(200, msg, data);
    }

    static Map<String, Object> fail(int status, String msg) {
        return reply(status, msg, new ArrayList<>());
    }

    /** Page of 20 when page_number is given (pages from 1), with totalCount = the whole list's size. */
    static Map<String, Object> paged(List<?> l, Map<String, String> p) {
        List<?> page = l;
        String n = p.get("page_number");
        if (n != null && !n.trim().isEmpty()) {
            int k = Math.max(1, Integer.parseInt(n.trim()));
            page = l.subList(Math.min(l.size(), (k - 1) * 20), Math.min(l.size(), k * 20));
        }
        Map<String, Object> r = ok(l.isEmpty() ? "No records found" : "Success", new ArrayList<>(page));
        r.put("totalCount", l.size());
        return r;
    }

    // ---- seed ----

    private void seed() {
        newUser("demo", "demo@example.com", "demo123").putAll(row("firstname", "Demo", "lastname", "User",
                "accept_privacy_policy", "yes"));
        String[][] sports = {{"1", "Swimming"}, {"2", "Running"}, {"3", "Cycling"}, {"4", "Rowing"}, {"18", "Student challenge"}};
        for (String[] a : sports) t("activities").add(row("activity_id", a[0], "icon", file("activity_" + a[0] + ".png"), "name", a[1]));
        String[] countries = {"Switzerland", "France", "Germany", "Italy", "United Kingdom", "United States"};
        for (int i = 0; i < countries.length; i++) t("countries").add(row("country_id", String.valueOf(i + 1), "name", countries[i]));
        String[][] languages = {{"en", "English"}, {"fr", "Français"}, {"de", "Deutsch"}, {"it", "Italiano"}};
        for (int i = 0; i < languages.length; i++)
            t("languages").add(row("languages_id", String.valueOf(i + 1), "key", languages[i][0], "translate_name", languages[i][1], "created_at", now()));
        String[][] devices = {{"relay", "Relay"}, {"fxchipBLE", "FxChip BLE"}, {"fxSwim", "FxSwim"}};
        for (int i = 0; i < devices.length; i++) t("devices").add(row("device_id", String.valueOf(i + 1), "key", devices[i][0], "name", devices[i][1]));
    }

    Map<String, Object> newUser(String username, String email, String password) {
        String uid = id();
        Map<String, Object> u = row("user_id", uid, "username", username, "email", email, "password", password,
                "firstname", "", "lastname", "", "address", "", "zip", "", "city", "", "country", "", "gender", "",
                "dob", "", "initial", "", "prefered_activity", "", "profile_pic", "", "accept_privacy_policy", "no",
                "news_letter", "no", "auth_key", "", "is_social_email_hide", "no", "loginType", "email",
                "android_version", "", "android_last_update", "");
        t("users").add(u);
        t("settings").add(row("settig_id", id(), "user_id", uid, "time_format", "24", "distance", "m", "speed", "m/s",
                "language", "en", "BLE_DEVICE_TYPE", "relay", "created_at", now(), "full_screen_live", "2",
                "full_screen_type", "1", "news_letter", "no"));
        return u;
    }

    Map<String, Object> userOut(Map<String, Object> u) {
        Map<String, Object> o = new LinkedHashMap<>(u);
        o.remove("password");
        o.put("profile_url", avatar(u));
        return o;
    }

    Map<String, Object> signIn(Map<String, Object> u, String msg) {
        u.put("auth_key", UUID.randomUUID().toString().replace("-", ""));
        return ok(msg, userOut(u));
    }

    String avatar(Map<String, Object> u) {
        return s(u.get("profile_pic")).isEmpty() ? file("avatar.png") : s(u.get("profile_pic"));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int at = path.indexOf("/api-v15/");
            String rest = at < 0 ? path.replaceFirst("^/", "") : path.substring(at + 9);
            String name = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
            String arg = rest.substring(name.length()).replaceFirst("^/", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (name.equals("files")) {
                byte[] f;
                synchronized (this) {
                    f = files.getOrDefault(arg, PNG);
                }
                send(ex, 200, f.length > 8 && f[1] == 'P' ? "image/png" : "application/octet-stream", f);
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, type, p);
            else form(new String(body, StandardCharsets.UTF_8), p);
            Map<String, Object> reply;
            try {
                reply = call(name, arg, p);
            } catch (RuntimeException e) {
                reply = fail(500, "Stand-in error: " + e);
            }
            if (log) System.out.println(name + (arg.isEmpty() ? "" : "/" + arg) + " " + p + " -> " + (reply == null ? 404 : reply.get("status")));
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    Json.write(reply == null ? fail(404, "Unknown endpoint " + name) : reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void form(String text, Map<String, String> p) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized void multipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4).replaceFirst("\r\n$", "");
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (name == null) continue;
            if (fileName != null && !fileName.isEmpty()) {
                String key = id() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
                p.put(name, file(key));
            } else {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- endpoints ----

    /** Answers one call; null for an unknown path. */
    synchronized Map<String, Object> call(String name, String arg, Map<String, String> p) {
        String uid = p.get("user_id");
        Map<String, Object> me = uid == null ? null : one("users", "user_id", uid);
        if (uid != null && !uid.trim().startsWith("[") && me == null) return fail(402, "Your session has expired, please sign in again");
        switch (name) {
            // -- account --
            case "login": {
                String email = p.getOrDefault("email", "");
                for (Map<String, Object> u : t("users")) {
                    if ((s(u.get("email")).equalsIgnoreCase(email) || s(u.get("username")).equalsIgnoreCase(email))
                            && s(u.get("password")).equals(p.get("password")) && !email.isEmpty())
                        return signIn(u, "Login successful");
                }
                return fail(401, "Invalid email or password");
            }
            case "register": {
                String username = p.getOrDefault("username", "").trim(), email = p.getOrDefault("email", "").trim();
                if (username.isEmpty() || email.isEmpty() || p.getOrDefault("password", "").isEmpty())
                    return fail(400, "Username, email and password are required");
                for (Map<String, Object> u : t("users")) {
                    if (s(u.get("email")).equalsIgnoreCase(email)) return fail(409, "This email is already registered");
                    if (s(u.get("username")).equalsIgnoreCase(username)) return fail(409, "This username is already taken");
                }
                return signIn(newUser(username, email, p.get("password")), "Registration successful");
            }
            case "social_login": {
                String email = p.getOrDefault("email", "").trim(), social = p.getOrDefault("social_id", "");
                Map<String, Object> u = null;
                for (Map<String, Object> x : t("users")) {
                    if ((!email.isEmpty() && s(x.get("email")).equalsIgnoreCase(email))
                            || (!social.isEmpty() && s(x.get("social_id")).equals(social))) u = x;
                }
                if (u == null) {
                    String username = p.getOrDefault("username", "");
                    if (!username.isEmpty() && one("users", "username", username) != null) username = username + (seq + 1);
                    u = newUser(username, email, "");
                    u.put("loginType", p.getOrDefault("login_type", "social"));
                    u.put("is_social_email_hide", email.isEmpty() ? "yes" : "no");
                }
                u.put("social_id", social);
                return signIn(u, "Login successful");
            }
            case "forgot":
                for (Map<String, Object> u : t("users")) {
                    if (s(u.get("email")).equalsIgnoreCase(p.getOrDefault("email", "").trim()))
                        return ok("A link to reset your password has been sent to " + u.get("email"), new ArrayList<>());
                }
                return fail(404, "No account uses this email");
            case "logout":
                me.put("auth_key", "");
                return ok("Logged out", new ArrayList<>());
            case "check_privacy_policy":
                return ok("Success", row("accept_privacy_policy", me.get("accept_privacy_policy"), "news_letter", me.get("news_letter")));
            case "privacy_policy_and_news_letter":
                if (has(p, "privacy_policy")) me.put("accept_privacy_policy", p.get("privacy_policy"));
                if (has(p, "news_letter")) {
                    me.put("news_letter", p.get("news_letter"));
                    one("settings", "user_id", uid).put("news_letter", p.get("news_letter"));
                }
                return ok("Privacy policy accepted", userOut(me));
            case "get_profile":
                return ok("Success", userOut(me));
            case "editprofile": {
                String username = p.get("username");
                if (username != null) {
                    if (username.trim().isEmpty()) return fail(400, "Username is required");
                    for (Map<String, Object> u : t("users"))
                        if (u != me && s(u.get("username")).equalsIgnoreCase(username.trim())) return fail(409, "This username is already taken");
                }
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (me.containsKey(e.getKey()) && !Set.of("user_id", "password", "auth_key", "email").contains(e.getKey()))
                        me.put(e.getKey(), e.getValue().trim());
                }
                return ok("Profile updated", userOut(me));
            }
            case "get_version":
                return ok("Success", row("android_version", me.get("android_version"), "android_last_update", me.get("android_last_update")));
            case "set_version":
                me.put("android_version", p.getOrDefault("android_version", ""));
                me.put("android_last_update", p.getOrDefault("android_last_update", now()));
                return ok("Version saved", new ArrayList<>());
            case "get_settings":
                return ok("Success", all("settings", "user_id", uid));
            case "set_settings": {
                Map<String, Object> st = one("settings", "user_id", uid);
                for (String k : SETTING_KEYS) if (has(p, k)) st.put(k, p.get(k));
                return ok("Settings saved", all("settings", "user_id", uid));
            }

            // -- catalogues --
            case "getActivity":
                return ok("Success", t("activities"));
            case "getCountry":
                return ok("Success", t("countries"));
            case "Getlanguage":
                return ok("Success", t("languages"));
            case "Get_ble_device_type":
                return ok("Success", t("devices"));

            // -- distance templates --
            case "get_destance_transmitter":
                return ok("Success", row("distance_between_transmitter", all("distances", "user_id", uid)));
            case "set_destance_between_transmitter": {
                String op = p.getOrDefault("operation", "add");
                Map<String, Object> d = op.equals("add") ? null : one("distances", "id", p.get("id"), "user_id", uid);
                if (op.equals("add")) t("distances").add(row("id", id(), "user_id", uid, "distance", p.getOrDefault("distance", ""),
                        "template", p.getOrDefault("template", ""), "created_at", now()));
                else if (d == null) return fail(404, "Template not found");
                else if (op.equals("delete")) t("distances").remove(d);
                else for (String k : new String[] {"distance", "template"}) if (has(p, k)) d.put(k, p.get(k));
                return ok(op.equals("delete") ? "Template deleted" : "Template saved",
                        row("distance_between_transmitter", all("distances", "user_id", uid)));
            }

            // -- start lists: rows {start_list_id, parent_id (0 for a list), entry_type, start_id, initial, user_id, created_at} --
            case "startlist": {
                String op = p.getOrDefault("operation", "get"), listId = p.getOrDefault("start_list_id", "0");
                if (op.equals("get")) return ok("Success", roots("startlists", "start_list_id", uid));
                if (op.equals("add")) {
                    Map<String, Object> root = listId.equals("0") || listId.isEmpty()
                            ? addList(uid, p.getOrDefault("start_id", ""), "", null) : one("startlists", "start_list_id", listId, "parent_id", 0);
                    if (root == null) return fail(404, "Start list not found");
                    addEntries(root, list(p.get("data")));
                    return ok("Start list saved", List.of(tree("startlists", "start_list_id", root)));
                }
                Map<String, Object> node = one("startlists", "start_list_id", listId);
                if (node == null) return fail(404, "Start list not found");
                if (op.equals("delete")) {
                    removeTree("startlists", "start_list_id", node);
                    return ok("Deleted", roots("startlists", "start_list_id", uid));
                }
                for (Object o : list(p.get("data"))) {
                    Map<String, Object> item = map(o), n = one("startlists", "start_list_id", item.getOrDefault("start_list_id", listId));
                    if (n == null) continue;
                    if (item.containsKey("start_id")) n.put("start_id", s(item.get("start_id")));
                    if (item.containsKey("initial")) n.put("initial", s(item.get("initial")));
                }
                Map<String, Object> root = s(node.get("parent_id")).equals("0") ? node : one("startlists", "start_list_id", node.get("parent_id"));
                return ok("Start list saved", List.of(tree("startlists", "start_list_id", root)));
            }
            case "startlist_offline": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(p.get("data")))
                    out.add(tree("startlists", "start_list_id", addList(uid, s(map(o).get("start_id")), s(map(o).get("initial")), list(map(o).get("list")))));
                return ok("Start list saved", out);
            }

            // -- rosters: rows {roster_list_id, parent_id (0 for a roster), athlete, name, attempt, user_id} --
            case "rosterList": {
                String op = p.getOrDefault("operation", "get");
                if (op.equals("add")) {
                    String rid = id();
                    t("rosters").add(row("roster_list_id", rid, "parent_id", 0, "athlete", "", "name", p.getOrDefault("name", ""), "attempt", 0, "user_id", uid));
                    for (Object o : list(p.get("data")))
                        t("rosters").add(row("roster_list_id", id(), "parent_id", Integer.parseInt(rid), "athlete", s(map(o).get("athlete")),
                                "name", s(map(o).get("name")), "attempt", 0, "user_id", uid));
                } else if (op.equals("delete")) {
                    Map<String, Object> r = one("rosters", "roster_list_id", p.get("roster_list_id"), "user_id", uid);
                    if (r == null) return fail(404, "Roster not found");
                    removeTree("rosters", "roster_list_id", r);
                }
                return ok(op.equals("delete") ? "Roster deleted" : "Success", roots("rosters", "roster_list_id", uid));
            }

            // -- sessions --
            case "create_session": {
                Map<String, Object> ses = newSession(uid);
                setFields(ses, new LinkedHashMap<>(p));
                ses.put("_roster", roster(p.get("roster_list_id")));
                if (!p.getOrDefault("run_name", "").isEmpty()) addRun(ses, p.get("run_name"), uid);
                return ok("Session created", List.of(sessionOut(ses, uid, true)));
            }
            case "sessionEdit": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                setFields(ses, new LinkedHashMap<>(p));
                if (has(p, "roster_list_id") && !p.get("roster_list_id").equals("0")) ses.put("_roster", roster(p.get("roster_list_id")));
                return ok("Session updated", List.of(sessionOut(ses, uid, true)));
            }
            case "get_sessions": {
                List<Map<String, Object>> l = visibleSessions(uid, null);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> ses : l) out.add(sessionOut(ses, uid, false));
                return paged(out, p);
            }
            case "get_sessions_details": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                return ses == null ? fail(404, "Session not found") : ok("Success", sessionOut(ses, uid, true));
            }
            case "sessionDelete": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                t("sessions").remove(ses);
                t("runs").removeAll(all("runs", "session_id", ses.get("session_id")));
                t("shares").removeAll(all("shares", "session_id", ses.get("session_id")));
                return ok("Session deleted", new ArrayList<>());
            }
            case "delete_session_frame": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                String frame = p.getOrDefault("frame_id", "all");
                if (frame.equals("all")) {
                    list(ses.get("frame")).clear();
                    list(ses.get("session_s3_path")).clear();
                } else {
                    list(ses.get("frame")).removeIf(f -> s(map(f).get("frame_id")).equals(frame));
                }
                return ok("Frames deleted", new ArrayList<>());
            }
            case "submit_frame_position":
            case "student_submit_frame_position": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                for (String k : new String[] {"is_session_open", "no_athletes", "isLive"}) if (has(p, k)) ses.put(k, p.get(k));
                int added = addFrames(ses, list(p.get("frame")), uid, null);
                return added == 0 ? fail(409, "Duplicate frame") : ok("Frames saved", new ArrayList<>());
            }
            case "sessionCreateFramesubmit_position":
            case "student_local_frame_submit":
                return upload(uid, list(p.get("data")));
            case "set_session_s3_path": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                List<Object> paths = list(ses.get("session_s3_path"));
                if (paths.stream().noneMatch(x -> s(map(x).get("path")).equals(p.get("path")))) paths.add(row("path", p.getOrDefault("path", "")));
                if (has(p, "battery_level")) ses.put("battery_level", p.get("battery_level"));
                return ok("Path saved", new ArrayList<>());
            }

            // -- runs and live flags --
            case "createRun": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                addRun(ses, p.getOrDefault("name", ""), uid);
                return ok("Run created", all("runs", "session_id", ses.get("session_id")));
            }
            case "getRun":
                return ok("Success", all("runs", "session_id", p.get("session_id")));
            case "setRunActive":
                for (Map<String, Object> r : all("runs", "session_id", p.get("session_id")))
                    r.put("isActive", s(r.get("runSession_id")).equals(p.get("runSession_id")) ? "yes" : "no");
                return ok("Run set active", new ArrayList<>());
            case "OnOffLive":
            case "setLiveSession": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                ses.put("isLive", p.getOrDefault("isLive", "yes"));
                if (has(p, "dateTime")) ses.put("live_at", p.get("dateTime"));
                return ok("Live state saved", new ArrayList<>());
            }

            // -- groups: groups {group_id, name, description, sportid, group_icon, group_original}, members {group_id, user_id, is_admin, is_accept} --
            case "groups_get": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> g : myGroups(uid)) {
                    if (!matches(p.get("search_name"), g.get("name"))) continue;
                    out.add(row("group_id", g.get("group_id"), "name", g.get("name"), "group_icon", g.get("group_icon"),
                            "is_admin", s(one("members", "group_id", g.get("group_id"), "user_id", uid).get("is_admin"))));
                }
                return paged(out, p);
            }
            case "groups_create": {
                String gid = id();
                Map<String, Object> g = row("group_id", gid, "name", p.getOrDefault("name", ""), "description", p.getOrDefault("description", ""),
                        "sportid", p.getOrDefault("sportid", ""), "group_icon", p.getOrDefault("group_icon", file("group.png")), "created_at", now());
                g.put("group_original", g.get("group_icon"));
                t("groups").add(g);
                t("members").add(row("group_id", gid, "user_id", uid, "is_admin", "yes", "is_accept", "yes"));
                invite(g, me, list(p.get("users_id_list")));
                return ok("Group created", groupInfo(g, uid));
            }
            case "groups_detail":
            case "groups_edit": {
                Map<String, Object> g = one("groups", "group_id", p.get("group_id"));
                if (g == null) return fail(404, "Group not found");
                if (name.equals("groups_edit")) {
                    for (String k : new String[] {"name", "description", "sportid", "group_icon"}) if (has(p, k)) g.put(k, p.get(k));
                    if (has(p, "group_icon")) g.put("group_original", p.get("group_icon"));
                }
                return ok(name.equals("groups_edit") ? "Group updated" : "Success", groupInfo(g, uid));
            }
            case "groups_members": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : all("members", "group_id", p.get("group_id"))) out.add(member(one("users", "user_id", m.get("user_id")), m));
                return paged(out, p);
            }
            case "groups_activities": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> ses : visibleSessions(null, p.get("group_id"))) out.add(sessionOut(ses, uid, false));
                return paged(out, p);
            }
            case "get_group_userlist":
            case "get_mix_group_and_users": {
                List<Object> out = new ArrayList<>();
                if (name.equals("get_mix_group_and_users")) {
                    for (Map<String, Object> g : myGroups(uid)) {
                        if (matches(p.get("search_name"), g.get("name")))
                            out.add(row("user_id", g.get("group_id"), "username", g.get("name"), "firstname", "", "lastname", "", "email", "",
                                    "profile_url", g.get("group_icon"), "is_admin", one("members", "group_id", g.get("group_id"), "user_id", uid).get("is_admin"),
                                    "is_group", true, "is_accept", "yes"));
                    }
                }
                for (Map<String, Object> u : t("users")) {
                    if (u != me && matches(p.get("search_name"), u.get("username") + " " + u.get("email") + " " + u.get("firstname") + " " + u.get("lastname")))
                        out.add(member(u, null));
                }
                return paged(out, p);
            }
            case "groups_add_members": {
                Map<String, Object> g = one("groups", "group_id", p.get("group_id"));
                if (g == null) return fail(404, "Group not found");
                invite(g, me, list(p.get("users_id_list")));
                return ok("Invitation sent", new ArrayList<>());
            }
            case "groups_exit": {
                Map<String, Object> m = one("members", "group_id", p.get("group_id"), "user_id", uid);
                if (m == null) return fail(404, "You are not a member of this group");
                t("members").remove(m);
                for (Object o : list(p.get("users_id_list"))) {
                    Map<String, Object> next = one("members", "group_id", p.get("group_id"), "user_id", map(o).get("user_id"));
                    if (next != null && s(m.get("is_admin")).equals("yes")) next.put("is_admin", "yes");
                }
                if (all("members", "group_id", p.get("group_id")).isEmpty()) t("groups").removeAll(all("groups", "group_id", p.get("group_id")));
                return ok("You left the group", new ArrayList<>());
            }
            case "groups_delete_members":
                for (Object o : list(uid)) t("members").removeAll(all("members", "group_id", p.get("group_id"), "user_id", map(o).get("user_id")));
                return ok("Member removed", new ArrayList<>());
            case "groups_accept":
            case "groups_reject": {
                Map<String, Object> m = one("members", "group_id", p.get("group_id"), "user_id", uid);
                if (m == null) return fail(404, "No invitation for this group");
                boolean accept = name.equals("groups_accept");
                if (accept) m.put("is_accept", "yes");
                else t("members").remove(m);
                for (Map<String, Object> n : all("notifications", "user_id", uid, "group_id", p.get("group_id"), "notification_for", "group"))
                    n.putAll(row("group_is_accept", accept ? "accepted" : "rejected", "is_read", "yes"));
                return ok(accept ? "You joined the group" : "Invitation declined", new ArrayList<>());
            }
            case "share_session": {
                Map<String, Object> ses = one("sessions", "session_id", p.get("session_id"));
                if (ses == null) return fail(404, "Session not found");
                for (Object o : list(p.get("share_group_id"))) {
                    Map<String, Object> target = map(o);
                    boolean group = target.containsKey("group_id");
                    String tid = s(target.get(group ? "group_id" : "user_id"));
                    if (one("shares", "session_id", ses.get("session_id"), group ? "group_id" : "user_id", tid) != null) continue;
                    t("shares").add(row("session_id", ses.get("session_id"), group ? "group_id" : "user_id", tid, "by", uid));
                    List<String> to = new ArrayList<>();
                    if (group) for (Map<String, Object> m : all("members", "group_id", tid, "is_accept", "yes")) to.add(s(m.get("user_id")));
                    else to.add(tid);
                    for (String u : to) {
                        if (!u.equals(uid)) notify(u, me, "shared", me.get("username") + " shared the session " + ses.get("session_name") + " with you",
                                "session_id", ses.get("session_id"));
                    }
                }
                return ok("Session shared", new ArrayList<>());
            }

            // -- notifications --
            case "notification_get": {
                List<Map<String, Object>> l = new ArrayList<>(all("notifications", "user_id", uid));
                l.sort((a, b) -> Integer.parseInt(s(b.get("push_notification_id"))) - Integer.parseInt(s(a.get("push_notification_id"))));
                return ok(l.isEmpty() ? "No notifications" : "Success", l);
            }
            case "get_unread_notification":
                return ok("Success", List.of(row("unread", String.valueOf(all("notifications", "user_id", uid, "is_read", "no").size()))));
            case "notification_read_unread":
            case "notification_delete":
                for (String nid : p.getOrDefault("push_notification_id", "").split(",")) {
                    for (Map<String, Object> n : all("notifications", "push_notification_id", nid.trim())) {
                        if (name.equals("notification_delete")) t("notifications").remove(n);
                        else n.put("is_read", "yes");
                    }
                }
                return ok(name.equals("notification_delete") ? "Notifications deleted" : "Success", new ArrayList<>());
            default:
                return null;
        }
    }

    // ---- helpers: trees (start lists, rosters) ----

    Map<String, Object> tree(String table, String idKey, Map<String, Object> node) {
        Map<String, Object> m = new LinkedHashMap<>(node);
        List<Object> kids = new ArrayList<>();
        for (Map<String, Object> r : all(table, "parent_id", node.get(idKey))) kids.add(tree(table, idKey, r));
        m.put("list", kids);
        return m;
    }

    List<Object> roots(String table, String idKey, String uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : all(table, "user_id", uid, "parent_id", 0)) out.add(tree(table, idKey, r));
        return out;
    }

    void removeTree(String table, String idKey, Map<String, Object> node) {
        for (Map<String, Object> r : all(table, "parent_id", node.get(idKey))) removeTree(table, idKey, r);
        t(table).remove(node);
    }

    Map<String, Object> addList(String uid, String name, String initial, List<Object> entries) {
        Map<String, Object> root = row("start_list_id", id(), "parent_id", 0, "entry_type", 0, "start_id", name, "initial", initial,
                "user_id", uid, "created_at", now());
        t("startlists").add(root);
        if (entries != null) addEntries(root, entries);
        return root;
    }

    /** Adds {start_id, initial} entries to a list; a chip id already in it is left as it is. */
    void addEntries(Map<String, Object> root, List<Object> entries) {
        for (Object o : entries) {
            String chip = s(map(o).get("start_id"));
            if (chip.isEmpty() || one("startlists", "parent_id", root.get("start_list_id"), "start_id", chip) != null) continue;
            t("startlists").add(row("start_list_id", id(), "parent_id", Integer.parseInt(s(root.get("start_list_id"))), "entry_type", 0,
                    "start_id", chip, "initial", s(map(o).get("initial")), "user_id", root.get("user_id"), "created_at", now()));
        }
    }

    /** A roster as it stands now (by id), or the roster object an upload carries; kept with the session. */
    Object roster(Object value) {
        if (value instanceof Map) return value;
        if (value instanceof List) return ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
        String v = s(value).trim();
        if (v.startsWith("[") || v.startsWith("{")) return roster(Json.parse(v));
        Map<String, Object> r = one("rosters", "roster_list_id", v);
        return r == null ? null : tree("rosters", "roster_list_id", r);
    }

    // ---- helpers: sessions ----

    Map<String, Object> newSession(String uid) {
        Map<String, Object> ses = row("session_id", id(), "user_id", uid, "session_name", "", "imei", "", "sport_id", "", "date", "",
                "time", "", "is_session_open", "open", "description", "", "source", "0", "no_athletes", "0", "download", false,
                "iswatch", "false", "IsOldUser", "no", "isLive", "no", "BLE_DEVICE_TYPE", "", "startlist_id", "0", "distance_id", "0",
                "frame", new ArrayList<>(), "session_s3_path", new ArrayList<>(), "_roster", null);
        t("sessions").add(ses);
        return ses;
    }

    static void setFields(Map<String, Object> ses, Map<String, ?> from) {
        for (String k : SESSION_KEYS) {
            if (!from.containsKey(k) || from.get(k) instanceof List || from.get(k) instanceof Map) continue;
            ses.put(k, k.equals("download") ? (Object) Boolean.parseBoolean(s(from.get(k))) : s(from.get(k)));
        }
    }

    void addRun(Map<String, Object> ses, String name, String uid) {
        t("runs").add(row("runSession_id", id(), "name", name, "session_id", ses.get("session_id"), "user_id", uid, "isActive", "no",
                "created_at", now()));
    }

    /** Adds frames not already stored (same content); returns how many were new. */
    int addFrames(Map<String, Object> ses, List<Object> frames, String uid, Map<String, String> runIds) {
        List<Object> have = list(ses.get("frame"));
        Set<String> keys = new HashSet<>();
        for (Object h : have) keys.add(frameKey(map(h)));
        int added = 0;
        for (Object f : frames) {
            Map<String, Object> m = new LinkedHashMap<>(map(f));
            if (runIds != null && runIds.containsKey(s(m.get("runSession_id")))) m.put("runSession_id", runIds.get(s(m.get("runSession_id"))));
            m.put("session_id", ses.get("session_id"));
            if (uid != null) m.put("user_id", uid);
            if (keys.add(frameKey(m))) {
                have.add(m);
                added++;
            }
        }
        return added;
    }

    static String frameKey(Map<String, Object> frame) {
        Map<String, Object> c = new TreeMap<>(frame);
        c.remove("session_id");
        c.remove("user_id");
        return Json.write(c);
    }

    /**
     * sessionCreateFramesubmit_position / student_local_frame_submit: data = [session with frame[],
     * run[], start_list_data[], roster_list_id]. Makes the session (or finds it by id; a session of
     * the same user, name, date and time is a duplicate: 409 with the same data), its runs, start
     * list and frames. data[i] = the session plus run = [{Vertual_runSession_id, runSession_id, ...}]
     * and startlist_data = [start list].
     */
    Map<String, Object> upload(String uid, List<Object> items) {
        List<Object> out = new ArrayList<>();
        boolean duplicate = false;
        for (Object o : items) {
            Map<String, Object> it = map(o);
            // the older watch uploader names its user inside the session only
            String owner = uid != null ? uid : s(it.get("user_id"));
            String sid = s(it.get("session_id"));
            Map<String, Object> ses = sid.isEmpty() ? null : one("sessions", "session_id", sid);
            if (ses == null) {
                ses = one("sessions", "user_id", owner, "session_name", s(it.get("session_name")), "date", s(it.get("date")), "time", s(it.get("time")));
                duplicate |= ses != null;
            }
            if (ses == null) ses = newSession(owner);
            setFields(ses, it);
            if (it.get("roster_list_id") != null && !s(it.get("roster_list_id")).equals("0")) ses.put("_roster", roster(it.get("roster_list_id")));
            List<Object> lists = new ArrayList<>();
            for (Object l : list(it.get("start_list_data"))) {
                Map<String, Object> root = addList(owner, s(map(l).get("start_id")), s(map(l).get("initial")), list(map(l).get("list")));
                if (lists.isEmpty()) ses.put("startlist_id", root.get("start_list_id"));
                lists.add(tree("startlists", "start_list_id", root));
            }
            Map<String, Object> current = one("startlists", "start_list_id", ses.get("startlist_id"));
            if (lists.isEmpty() && current != null) lists.add(tree("startlists", "start_list_id", current));
            Map<String, String> runIds = new HashMap<>();
            List<Object> runs = new ArrayList<>();
            for (Object r : list(it.get("run"))) {
                String virtual = s(map(r).get("runSession_id")), runName = s(map(r).get("name"));
                Map<String, Object> run = null;
                for (Map<String, Object> x : all("runs", "session_id", ses.get("session_id")))
                    if (s(x.get("runSession_id")).equals(virtual) || s(x.get("name")).equals(runName)) run = x;
                if (run == null) {
                    addRun(ses, runName, owner);
                    run = t("runs").get(t("runs").size() - 1);
                }
                runIds.put(virtual, s(run.get("runSession_id")));
                Map<String, Object> m = row("Vertual_runSession_id", virtual);
                m.putAll(run);
                runs.add(m);
            }
            addFrames(ses, list(it.get("frame")), owner, runIds);
            Map<String, Object> res = sessionOut(ses, owner, false);
            res.put("run", runs);
            res.put("startlist_data", lists);
            out.add(res);
        }
        return duplicate ? reply(409, "This session is already on the server", out) : ok("Session saved", out);
    }

    List<Map<String, Object>> myGroups(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all("members", "user_id", uid, "is_accept", "yes")) {
            Map<String, Object> g = one("groups", "group_id", m.get("group_id"));
            if (g != null) out.add(g);
        }
        return out;
    }

    /** The user's own sessions and those shared with the user or the user's groups (or, with a group id, those shared with that group); newest first. */
    List<Map<String, Object>> visibleSessions(String uid, String groupId) {
        Set<String> groups = new HashSet<>();
        if (groupId != null) groups.add(groupId);
        else for (Map<String, Object> g : myGroups(uid)) groups.add(s(g.get("group_id")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ses : t("sessions")) {
            boolean visible = groupId == null && s(ses.get("user_id")).equals(uid);
            for (Map<String, Object> sh : all("shares", "session_id", ses.get("session_id")))
                visible |= (groupId == null && s(sh.get("user_id")).equals(uid)) || groups.contains(s(sh.get("group_id")));
            if (visible) out.add(ses);
        }
        out.sort((a, b) -> (s(b.get("date")) + s(b.get("time")) + String.format("%9s", b.get("session_id")))
                .compareTo(s(a.get("date")) + s(a.get("time")) + String.format("%9s", a.get("session_id"))));
        return out;
    }

    /** A session as the app reads it (SessionInfo / get_sessions_details keys), seen by the viewer. */
    Map<String, Object> sessionOut(Map<String, Object> ses, String viewer, boolean withFrames) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ses.entrySet())
            if (!e.getKey().startsWith("_") && (withFrames || !e.getKey().equals("frame"))) o.put(e.getKey(), e.getValue());
        String sid = s(ses.get("session_id")), owner = s(ses.get("user_id"));
        Map<String, Object> u = one("users", "user_id", owner), sport = one("activities", "activity_id", ses.get("sport_id"));
        o.put("username", u == null ? "" : u.get("username"));
        o.put("sport_name", sport == null ? "" : sport.get("name"));
        o.put("sport_icon", sport == null ? file("activity.png") : sport.get("icon"));
        Map<String, Object> sl = one("startlists", "start_list_id", ses.get("startlist_id"), "parent_id", 0);
        o.put("startlist_id", sl == null ? null : tree("startlists", "start_list_id", sl));
        o.put("distance_id", one("distances", "id", ses.get("distance_id")));
        o.put("roster_list_id", ses.get("_roster"));
        o.put("run", all("runs", "session_id", sid));
        List<Object> frames = list(ses.get("frame"));
        o.put("frame_count", String.valueOf(frames.size()));
        Set<String> chips = new java.util.LinkedHashSet<>();
        for (Object f : frames) if (!s(map(f).get("InitialName")).isEmpty()) chips.add(s(map(f).get("InitialName")));
        o.put("existChipIdInitial", new ArrayList<>(chips));
        List<Object> users = new ArrayList<>(), groups = new ArrayList<>();
        for (Map<String, Object> sh : all("shares", "session_id", sid)) {
            Map<String, Object> x = sh.containsKey("group_id") ? one("groups", "group_id", sh.get("group_id")) : one("users", "user_id", sh.get("user_id"));
            if (x == null) continue;
            if (sh.containsKey("group_id")) groups.add(row("group_id", x.get("group_id"), "name", x.get("name"), "profile_url", x.get("group_icon")));
            else users.add(row("user_id", x.get("user_id"), "username", x.get("username"), "profile_url", avatar(x)));
        }
        o.put("shared_session_with_users_or_group", row("users", users, "group", groups));
        o.put("session_owner", !owner.equals(viewer) ? "received" : users.isEmpty() && groups.isEmpty() ? "owner" : "shared");
        return o;
    }

    // ---- helpers: groups, notifications ----

    Map<String, Object> member(Map<String, Object> u, Map<String, Object> m) {
        return row("user_id", u.get("user_id"), "username", u.get("username"), "firstname", u.get("firstname"), "lastname", u.get("lastname"),
                "email", u.get("email"), "profile_url", avatar(u), "is_admin", m == null ? "no" : m.get("is_admin"), "is_group", false,
                "is_accept", m == null ? "no" : m.get("is_accept"));
    }

    Map<String, Object> groupInfo(Map<String, Object> g, String viewer) {
        Map<String, Object> mine = one("members", "group_id", g.get("group_id"), "user_id", viewer);
        Map<String, Object> sport = one("activities", "activity_id", g.get("sportid"));
        List<Object> members = new ArrayList<>(), pending = new ArrayList<>();
        for (Map<String, Object> m : all("members", "group_id", g.get("group_id"))) {
            members.add(member(one("users", "user_id", m.get("user_id")), m));
            if (s(m.get("is_accept")).equals("pending")) pending.add(row("user_id", m.get("user_id")));
        }
        return row("group_id", g.get("group_id"), "name", g.get("name"), "is_admin", mine == null ? "no" : mine.get("is_admin"),
                "group_icon", g.get("group_icon"), "group_original", g.get("group_original"), "description", g.get("description"),
                "sportid", g.get("sportid"), "sport_name", sport == null ? "" : sport.get("name"),
                "sport_url", sport == null ? file("activity.png") : sport.get("icon"), "members", members, "pending_invitation", pending);
    }

    void invite(Map<String, Object> g, Map<String, Object> from, List<Object> users) {
        for (Object o : users) {
            String uid = s(map(o).get("user_id"));
            if (one("users", "user_id", uid) == null || one("members", "group_id", g.get("group_id"), "user_id", uid) != null) continue;
            t("members").add(row("group_id", g.get("group_id"), "user_id", uid, "is_admin", "no", "is_accept", "pending"));
            notify(uid, from, "group", from.get("username") + " invited you to the group " + g.get("name"),
                    "group_id", g.get("group_id"), "group_is_accept", "pending");
        }
    }

    void notify(String to, Map<String, Object> from, String type, String message, Object... extra) {
        Map<String, Object> n = row("push_notification_id", id(), "user_id", to, "username", from.get("username"), "Devicetype", "android",
                "Devicetokens", "", "message", message, "is_read", "no", "common_noti_id", "", "language", "en", "date_time", now(),
                "ios_url", "", "android_url", "", "group_id", "", "group_is_accept", "", "notification_for", type, "session_id", "",
                "icon", file("notification.png"));
        n.putAll(row(extra));
        t("notifications").add(n);
    }

    static boolean matches(String search, Object text) {
        return search == null || search.trim().isEmpty() || s(text).toLowerCase().contains(search.trim().toLowerCase());
    }
}
