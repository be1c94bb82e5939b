// Stand-in for the app's REST backend, which can't be had here: a small in-memory server for local tests.
// It answers the calls of com.cynevia.im.util.ApiService (Retrofit 1.9, form-encoded POSTs, JSON answers),
// creates XMPP accounts on the test Prosody (in-band registration, Smack 3.2.1) and hands out the S3Proxy keys.
// Run: java -cp "$(cat target/stubs.cp)" stubs/backend/Backend.java [PORT [STATEFILE [CORPORATE_JSON]]]
// Env: XMPP_HOST (127.0.0.1), XMPP_PORT (5222), S3_ACCESS_KEY (AKIDTEST), S3_SECRET_KEY (SECRETTEST).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {
    static final String DOMAIN = "chatapp";
    static final String DEFAULT_STATUS = "Hey there! I am using Cynevia";
    static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    static class Account {
        int id;
        String phone, name = "", statusMessage = DEFAULT_STATUS, picture = "", password; // password == null: not registered
        String category = "user", website = "", profileUrl = "";
    }

    static class Invite {
        String number, name;
        Invite(String number, String name) { this.number = number; this.name = name; }
    }

    static class State {
        int nextId = 1;
        Map<String, Account> users = new LinkedHashMap<>();          // phone -> account
        Map<String, String> codes = new HashMap<>();                 // phone -> last verification code
        Map<String, Set<String>> follows = new HashMap<>();          // follower phone -> followed phones
        Map<String, List<Invite>> invites = new LinkedHashMap<>();   // inviter phone -> invited contacts
    }

    static State state = new State();
    static Path stateFile;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8089");
        stateFile = Paths.get(args.length > 1 ? args[1] : "target/backend-state.json");
        Path corporateFile = Paths.get(args.length > 2 ? args[2] : "stubs/backend/corporate.json");
        if (Files.exists(stateFile)) state = GSON.fromJson(Files.readString(stateFile), State.class);
        JsonObject corporate = new JsonParser().parse(Files.readString(corporateFile)).getAsJsonObject();
        for (JsonElement e : corporate.getAsJsonArray("accounts")) {
            JsonObject c = e.getAsJsonObject();
            Account a = account(str(c, "phone"));
            a.name = str(c, "name");
            a.category = str(c, "category");
            a.website = str(c, "website");
            a.profileUrl = a.website;
            a.statusMessage = str(c, "status_message");
            a.picture = str(c, "profile_picture_url");
            if (a.password == null) a.password = newPassword();
        }
        for (Account a : state.users.values()) {   // (re)create the XMPP accounts of everyone known, e.g. the corporates
            if (a.password != null) {
                String err = registerXmpp(a.phone, a.password);
                if (err != null) System.err.println("XMPP account " + a.phone + ": " + err);
            }
        }
        save();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("backend listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        Map<String, Object> out = new LinkedHashMap<>();
        int code = 200;
        try {
            switch (route) {
                case "POST /verification": verification(p, out); break;
                case "POST /authenticate": authenticate(p, out); break;
                case "POST /contacts": contacts(p, out); break;
                case "GET /profile": getProfile(p, out); break;
                case "POST /profile": updateProfile(p, out); break;
                case "POST /invite": invite(p, out); break;
                case "GET /invites": invites(p, out); break;
                case "POST /follow": follow(p, out); break;
                case "GET /trending": trending(p, out); break;
                default: code = 404; out.put("status", "error"); out.put("msg", "No such endpoint: " + route);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500; out.clear(); out.put("status", "error"); out.put("msg", String.valueOf(e));
        }
        System.out.println(route + " " + p + " -> " + code);
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void verification(Map<String, String> p, Map<String, Object> out) throws IOException {
        String number = p.getOrDefault("number", "");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        state.codes.put(number, code);
        save();
        out.put("code", code);
        out.put("msg", "Verification code sent to " + number);
    }

    static void authenticate(Map<String, String> p, Map<String, Object> out) throws IOException {
        String number = p.getOrDefault("username", "");
        String code = p.get("code");
        if (code == null || !code.equals(state.codes.get(number))) {
            out.put("status", "error");
            out.put("msg", "Invalid verification code");
            return;
        }
        Account a = account(number);
        if (!p.getOrDefault("name", "").isEmpty()) a.name = p.get("name");
        if (a.password == null) a.password = newPassword();
        String err = registerXmpp(number, a.password);
        save();
        if (err != null) {
            out.put("status", "error");
            out.put("msg", "Could not create the chat account: " + err);
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        for (String k : new String[]{"username", "name", "cellmodel", "cellos", "cellserial", "cellbuild"}) {
            params.put(k, p.getOrDefault(k, ""));
        }
        out.put("status", "success");
        out.put("params", params);
        out.put("amazon_access_key", env("S3_ACCESS_KEY", "AKIDTEST"));
        out.put("amazon_secret_key", env("S3_SECRET_KEY", "SECRETTEST"));
        out.put("name", a.name);
        out.put("password", a.password);
        out.put("primaryId", String.valueOf(a.id));
        out.put("profile_image", a.picture);
        out.put("status_message", a.statusMessage);
        out.put("msg", "Welcome " + a.name);
    }

    static void contacts(Map<String, String> p, Map<String, Object> out) {
        String asker = bare(p.get("jid"));
        List<Object> list = new ArrayList<>();
        for (String n : p.getOrDefault("numbers", "").split(",")) {
            Account a = state.users.get(n.trim());
            if (a != null && a.password != null) list.add(userJson(a, asker));
        }
        out.put("contacts", list);
    }

    static void getProfile(Map<String, String> p, Map<String, Object> out) {
        Account a = state.users.get(p.getOrDefault("number", ""));
        out.put("profile_image", a == null || a.picture.isEmpty() ? null : a.picture); // no picture: absent
        out.put("contacts", a == null ? List.of() : List.of(userJson(a, null)));
    }

    static void updateProfile(Map<String, String> p, Map<String, Object> out) throws IOException {
        Account a = account(p.getOrDefault("number", ""));
        if (p.containsKey("name")) a.name = p.get("name");
        if (p.containsKey("status_message")) a.statusMessage = p.get("status_message");
        if (p.containsKey("profile_image")) a.picture = p.get("profile_image");
        save();
        out.put("status", "success");
        out.put("profile_image", a.picture);
        out.put("contacts", List.of(userJson(a, null)));
    }

    static void invite(Map<String, String> p, Map<String, Object> out) throws IOException {
        String[] numbers = p.getOrDefault("numbers", "").split(",");
        String[] names = p.getOrDefault("names", "").split(",");
        List<Invite> list = state.invites.computeIfAbsent(p.getOrDefault("number", ""), k -> new ArrayList<>());
        int count = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].trim().isEmpty()) continue;
            list.add(new Invite(numbers[i].trim(), i < names.length ? names[i].trim() : ""));
            count++;
        }
        save();
        out.put("status", "success");
        out.put("msg", "Invited " + count + " contacts");
    }

    static void invites(Map<String, String> p, Map<String, Object> out) {
        out.put("invites", state.invites.getOrDefault(p.getOrDefault("number", ""), List.of()));
    }

    static void follow(Map<String, String> p, Map<String, Object> out) throws IOException {
        String target = bare(p.get("username"));
        Set<String> followed = state.follows.computeIfAbsent(bare(p.get("follower")), k -> new LinkedHashSet<>());
        if ("unfollow".equals(p.get("action"))) followed.remove(target); else followed.add(target);
        save();
        boolean now = followed.contains(target);
        out.put("status", "success");
        out.put("follow", now);
        out.put("username", target);
        out.put("msg", (now ? "Following " : "Not following ") + target);
    }

    static void trending(Map<String, String> p, Map<String, Object> out) {
        String asker = bare(p.get("jid"));
        List<Object> list = new ArrayList<>();
        for (Account a : state.users.values()) if (!"user".equals(a.category)) list.add(userJson(a, asker));
        out.put("contacts", list);
    }

    // ---- helpers ----

    static Map<String, Object> userJson(Account a, String asker) {
        int followers = 0;
        for (Set<String> s : state.follows.values()) if (s.contains(a.phone)) followers++;
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("name", a.name);
        u.put("phone", a.phone);
        u.put("status_message", a.statusMessage == null ? "" : a.statusMessage);
        u.put("profile_picture_url", a.picture == null ? "" : a.picture);
        u.put("category", a.category);
        u.put("profile_url", a.profileUrl);
        u.put("website", a.website);
        // The status field is true only when the asker follows this account, where the asker is
        // the part of the JID before the @. Contacts and trending pass an asker, while both
        // profile routes pass null, so status is always false there.
        u.put("status", asker != null && state.follows.getOrDefault(asker, Set.of()).contains(a.phone));
        u.put("app_status", true);
        u.put("sim", false);
        u.put("primary_id", a.id);
        u.put("followers", followers);
        return u;
    }

    static Account account(String phone) {
        Account a = state.users.get(phone);
        if (a == null) {
            a = new Account();
            a.id = state.nextId++;
            a.phone = phone;
            state.users.put(phone, a);
        }
        return a;
    }

    /** In-band registration of phone@chatapp; null when the account exists afterwards, else the error. */
    static String registerXmpp(String phone, String password) {
        ConnectionConfiguration cfg = new ConnectionConfiguration(env("XMPP_HOST", "127.0.0.1"),
                Integer.parseInt(env("XMPP_PORT", "5222")), DOMAIN);
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        cfg.setSASLAuthenticationEnabled(false);
        cfg.setReconnectionAllowed(false);
        XMPPConnection conn = new XMPPConnection(cfg);
        try {
            conn.connect();
            conn.getAccountManager().createAccount(phone, password);
            return null;
        } catch (XMPPException e) {
            if (e.getXMPPError() != null && "conflict".equals(e.getXMPPError().getCondition())) return null; // already there
            return String.valueOf(e);
        } finally {
            conn.disconnect();
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String bare(String jid) {
        if (jid == null) return "";
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static String newPassword() {
        return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
    }

    static String env(String k, String def) {
        String v = System.getenv(k);
        return v == null || v.isEmpty() ? def : v;
    }

    static void save() throws IOException {
        if (stateFile.getParent() != null) Files.createDirectories(stateFile.getParent());
        Files.writeString(stateFile, GSON.toJson(state));
    }
}
