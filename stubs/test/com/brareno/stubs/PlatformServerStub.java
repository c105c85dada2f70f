package com.brareno.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Brareno platform's API server, which is not rebuilt here. A small in-memory
 * HTTP server on 127.0.0.1 (plain http) that answers the SDK's REST calls (com.brareno.core) with
 * its envelope {"result_code":"000","value":...,"error_params":{...}}, keeps members, tokens,
 * friends, friend requests, messages, scores, achievements, storage, SNS tokens, payments and
 * purchases, and serves the apps, leaderboards, achievements, notices, banners, products and
 * areas of its data file platform.json, and the terms pages /eula/{service|location|payment} from its
 * terms. Payments are never made here: a member's payment exists only after a test records one
 * (recordPayment), as the payment page stand-in does when a test sets it paid. Started by the start and the tests; the SDK finds it through the brareno.server
 * setting.
 */
public final class PlatformServerStub {

    public static final String SETTING = "brareno.server";
    static final String STOP_KEY = "brareno.server.stop";
    /** Stops this copy's server; while it is the one under STOP_KEY, this copy serves. */
    private static Runnable stopper;
    static final String DATA_FILE = "stubs/test/com/brareno/stubs/platform.json";
    static final String OK = "000";
    static final long DAY = 24L * 60 * 60 * 1000;

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static String base;
    private static volatile long delayMs = 0;

    private static JsonObject data;
    private static long nextId = 1000;
    private static final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    private static final Map<String, Long> tokens = new HashMap<String, Long>();
    private static final Map<String, Long> udids = new HashMap<String, Long>();
    private static final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
    /** receiver -> requesters, in order */
    private static final Map<Long, Map<Long, Long>> friendRequests = new HashMap<Long, Map<Long, Long>>();
    private static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    /** each: board_srl, member_id, score, time */
    private static final List<long[]> scores = new ArrayList<long[]>();
    /** member -> achievement id -> "unlock" | "done" */
    private static final Map<Long, Map<Long, String>> achieved = new HashMap<Long, Map<Long, String>>();
    private static final Map<Long, Map<String, String>> storage = new HashMap<Long, Map<String, String>>();
    /** member -> sns_cd -> token */
    private static final Map<Long, Map<String, String>> snsTokens = new HashMap<Long, Map<String, String>>();
    private static final List<String> resetMails = new ArrayList<String>();
    /** member -> "sns_cd:content" posted */
    private static final Map<Long, List<String>> snsPosts = new HashMap<Long, List<String>>();
    private static final List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> purchases = new ArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> vaAccounts = new ArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> vaHistory = new ArrayList<Map<String, Object>>();
    private static final Map<Long, byte[]> images = new HashMap<Long, byte[]>();

    static final class Member {
        long id;
        String email, nickname, passwd, feeling = "", profileImgUrl;
        boolean anonymous, adult, payInfo;
        long crtDt = System.currentTimeMillis(), loginDt;
        Set<Long> apps = new LinkedHashSet<Long>();
    }

    static final class ApiError extends RuntimeException {
        final String code;
        final Map<String, String> params = new HashMap<String, String>();

        ApiError(String code) {
            super(code);
            this.code = code;
        }
    }

    private PlatformServerStub() {
    }

    /**
     * Starts the server once; binds the port of the setting, or any free port (and sets the
     * setting) when it is unset. Returns the base URL.
     */
    public static synchronized String start() {
        if (server != null && System.getProperties().get(STOP_KEY) == stopper) {
            return base;
        }
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String setting = System.getProperty(SETTING);
            int port = setting == null ? 0 : URI.create(setting).getPort();
            // Each Robolectric sandbox loads its own copy of this class: a copy started in another
            // sandbox holds the port, so it is stopped and this copy serves from now on.
            Object other = System.getProperties().get(STOP_KEY);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            try {
                HttpHandler gateway = (HttpHandler) Class.forName("com.brareno.stubs.PaymentGatewayStub")
                        .getConstructor().newInstance();
                for (String page : new String[] { "/paygate/", "/mbill/", "/mcash/", "/m/" }) {
                    server.createContext(page, gateway);
                }
            } catch (ClassNotFoundException e) {
                // no payment page stand-in in this build
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            final HttpServer mine = server;
            stopper = new Runnable() {
                @Override
                public void run() {
                    mine.stop(0);
                }
            };
            System.getProperties().put(STOP_KEY, stopper);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            data = JsonParser.parseString(data.toString().replace("\"/images/", "\"" + base + "/images/")).getAsJsonObject();
            if (setting == null) {
                System.setProperty(SETTING, base);
            }
            return base;
        } catch (Exception e) {
            throw new IllegalStateException("platform server stand-in failed to start", e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Readers and switches for tests

    /** The member with this e-mail, as the server sends it, or null. */
    public static synchronized Map<String, Object> memberByEmail(String email) {
        Member m = byEmail(email);
        return m == null ? null : member(m);
    }

    /** The e-mail addresses that asked for a password reset. */
    public static synchronized List<String> resetMails() {
        return new ArrayList<String>(resetMails);
    }

    /** sns_cd -> access token the member registered. */
    public static synchronized Map<String, String> snsTokens(long memberId) {
        return new HashMap<String, String>(map(snsTokens, memberId));
    }

    /** What the member posted to SNS, each "sns_cd:content". */
    public static synchronized List<String> snsPosts(long memberId) {
        return new ArrayList<String>(list(snsPosts, memberId));
    }

    public static synchronized List<Map<String, Object>> payments() {
        return new ArrayList<Map<String, Object>>(payments);
    }

    /** Scores posted to a board, best first: member id, score. */
    public static synchronized List<long[]> ranking(long boardSrl) {
        List<long[]> list = new ArrayList<long[]>();
        for (long[] r : rank(boardSrl, 0, null)) {
            list.add(new long[] { r[0], r[1] });
        }
        return list;
    }

    /** Makes every access token given so far invalid (the client gets the token error 120). */
    public static synchronized void expireTokens() {
        tokens.clear();
    }

    /** Makes the next replies wait this long (0: no wait). */
    public static void delayReplies(long ms) {
        delayMs = ms;
    }

    /**
     * Records a paid payment of the member with this token (the payment page stand-in calls it
     * when a test set the payment paid): a payment, a purchase the member can consume, and stored
     * pay info. Returns the product's JSON, or null when the token or product is unknown.
     */
    public static synchronized String recordPayment(String accessToken, String productType, long productId, String tid) {
        Long memberId = tokens.get(accessToken);
        JsonObject product = product(productId);
        if (memberId == null || product == null) {
            return null;
        }
        pay(members.get(memberId), product, tid, productType);
        return product.toString();
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    static void serve(HttpExchange ex) throws IOException {
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/images/")) {
                byte[] image = image(path.substring("/images/".length()));
                reply(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            if (path.startsWith("/eula/")) {
                JsonElement terms = data.getAsJsonObject("terms").get(path.substring("/eula/".length()));
                String page = terms == null ? "" : "<html><body><p>" + terms.getAsString() + "</p></body></html>";
                reply(ex, terms == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text;
            if (path.equals("/oauth/access_token")) {
                text = twitterToken(params);
                if (text == null) {
                    reply(ex, 401, "text/plain", new byte[0]);
                    return;
                }
            } else {
                text = GSON.toJson(envelope(path, params, body));
            }
            reply(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    static synchronized Map<String, Object> envelope(String path, Map<String, String> params, byte[] body) {
        try {
            Object value = path.equals("/composite") ? composite(params) : route(path, params, body);
            return obj("result_code", OK, "value", value, "error_params", new HashMap<String, String>());
        } catch (ApiError e) {
            return obj("result_code", e.code, "error_params", e.params);
        }
    }

    /** Each item of the batch is dispatched by its path (whatever its method), with the batch's token. */
    private static Map<String, Object> composite(Map<String, String> params) {
        Map<String, Object> results = new LinkedHashMap<String, Object>();
        for (JsonElement e : JsonParser.parseString(params.get("reqs")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Map<String, String> itemParams = new HashMap<String, String>();
            if (item.has("params") && item.get("params").isJsonObject()) {
                for (Map.Entry<String, JsonElement> p : item.getAsJsonObject("params").entrySet()) {
                    itemParams.put(p.getKey(), p.getValue().isJsonNull() ? "" : p.getValue().getAsString());
                }
            }
            if (params.containsKey("access_token")) {
                itemParams.put("access_token", params.get("access_token"));
            }
            results.put(item.get("req_id").getAsString(), envelope(item.get("req_path").getAsString(), itemParams, new byte[0]));
        }
        return results;
    }

    // ------------------------------------------------------------------------------------------
    // Endpoints

    static Object route(String path, Map<String, String> p, byte[] body) {
        String[] s = path.substring(1).split("/");
        int n = s.length;
        switch (s[0]) {
            case "accounts":
                return accounts(n > 2 ? s[1] + "/" + s[2] : s[1], p);
            case "apps":
                return n == 1 ? paging(appList(allApps()), p) : apps(s, p);
            case "members":
                return membersApi(s, p, body);
            case "friends":
                return friendsApi(s, p);
            case "frnd_reqs":
                return friendRequestsApi(s, p);
            case "msgs":
                return messagesApi(s, p);
            case "externs":
                return externs(s, p);
            case "miscs":
                return miscs(s, p);
            case "storage":
                return storageApi(s, p);
            case "product":
                return products(s);
            case "inapp":
                return inapp(s, p);
            case "pay":
                return payApi(s, p);
            case "vaccount":
                return vaccount(s, p);
            case "mop":
                throw new ApiError("2004"); // no mobile payment is ever made here
            case "tenpay":
                me(p);
                return UUID.randomUUID().toString().replace("-", "");
            case "gamepayauth":
                return gamePayAuth(n > 1 ? s[1] : "", p);
            default:
                throw new ApiError("400");
        }
    }

    static Object accounts(String action, Map<String, String> p) {
        switch (action) {
            case "auto_login": {
                long appId = app(p).get("app_id").getAsLong();
                Long id = p.get("check_token") == null ? null : tokens.get(p.get("check_token"));
                if (id == null) {
                    id = udids.get(p.get("udid"));
                    if (id != null && !members.get(id).anonymous) {
                        // the device's member has an account, but no valid token: ask for its password
                        ApiError needPassword = new ApiError("112");
                        Member m = members.get(id);
                        needPassword.params.put("email", m.email);
                        needPassword.params.put("nickname", m.nickname);
                        needPassword.params.put("profile_img_url", m.profileImgUrl);
                        throw needPassword;
                    }
                }
                Member m = id == null ? null : members.get(id);
                if (m == null) {
                    m = newMember(null, null, null);
                    m.anonymous = true;
                    m.nickname = "Guest" + m.id;
                }
                udids.put(p.get("udid"), m.id);
                return login(m, appId);
            }
            case "login":
            case "merge": {
                long appId = app(p).get("app_id").getAsLong();
                Member m = checkPasswd(byEmail(p.get("email")), p.get("passwd"));
                Long guest = udids.get(p.get("udid"));
                if (guest != null && guest != m.id && members.get(guest).anonymous) {
                    if (action.equals("login")) {
                        // the device plays as a guest: the client must ask to merge it first
                        ApiError mergeRequired = new ApiError("116");
                        List<Object> apps = new ArrayList<Object>();
                        for (long id : members.get(guest).apps) {
                            apps.add(appJson(appById(id)));
                        }
                        mergeRequired.params.put("apps", GSON.toJson(apps));
                        throw mergeRequired;
                    }
                    merge(members.remove(guest), m);
                }
                udids.put(p.get("udid"), m.id);
                return login(m, appId);
            }
            case "register": {
                long appId = app(p).get("app_id").getAsLong();
                Member dup = byEmail(p.get("email"));
                if (dup != null) {
                    throw new ApiError(dup.passwd.equals(p.get("passwd")) ? "140" : "201");
                }
                if (!valid("email", p.get("email")) || !valid("nickname", p.get("nickname")) || empty(p.get("passwd"))) {
                    throw new ApiError("121");
                }
                // the device's guest, if any, is the one that becomes a member: its own nickname is no clash
                Member guest = members.get(udids.get(p.get("udid")));
                guest = guest != null && guest.anonymous ? guest : null;
                Member taken = byNickname(p.get("nickname"));
                if (taken != null && taken != guest) {
                    throw new ApiError("202");
                }
                Member m = guest != null ? guest : newMember(null, null, null);
                m.email = p.get("email");
                m.nickname = p.get("nickname");
                m.passwd = p.get("passwd");
                m.anonymous = false;
                udids.put(p.get("udid"), m.id);
                return login(m, appId);
            }
            case "adult_auth": {
                Member m = me(p);
                if (empty(p.get("name")) || !String.valueOf(p.get("ssn1")).matches("\\d{6}")
                        || !String.valueOf(p.get("ssn2")).matches("\\d{7}")) {
                    throw new ApiError("113");
                }
                m.adult = true;
                return login(m, m.apps.isEmpty() ? 0 : m.apps.iterator().next());
            }
            case "passwd/check":
                return me(p).passwd != null && me(p).passwd.equals(p.get("passwd"));
            case "nickname/check":
            case "email/check": {
                String attr = action.substring(0, action.indexOf('/'));
                String value = p.get(attr);
                if (!valid(attr, value)) {
                    return "INVALID";
                }
                return (attr.equals("email") ? byEmail(value) : byNickname(value)) != null ? "DUPLICATE" : "AVAILABLE";
            }
            case "nickname/update": {
                Member m = me(p);
                if (!valid("nickname", p.get("nickname"))) {
                    throw new ApiError("121");
                }
                if (byNickname(p.get("nickname")) != null) {
                    throw new ApiError("202");
                }
                m.nickname = p.get("nickname");
                return true;
            }
            case "email/update": {
                Member m = checkPasswd(me(p), p.get("passwd"));
                if (!valid("email", p.get("email"))) {
                    throw new ApiError("121");
                }
                if (byEmail(p.get("email")) != null) {
                    throw new ApiError("201");
                }
                m.email = p.get("email");
                return true;
            }
            case "passwd/update":
                checkPasswd(me(p), p.get("old_passwd")).passwd = p.get("passwd");
                return true;
            case "passwd/find":
                app(p);
                if (byEmail(p.get("email")) == null) {
                    throw new ApiError("200");
                }
                resetMails.add(p.get("email"));
                return true;
            case "feeling/update":
                me(p).feeling = p.get("feeling");
                return true;
            case "logout":
                me(p);
                tokens.remove(p.get("access_token"));
                return true;
            default:
                throw new ApiError("400");
        }
    }

    static Object apps(String[] s, Map<String, String> p) {
        long appId = Long.parseLong(s[1]);
        if (s.length == 2) {
            return appJson(appById(appId));
        }
        switch (s[2]) {
            case "notices":
                return paging(filter(data.getAsJsonArray("notices"), "app_id", appId), p);
            case "friends":
                if (s.length == 4) {
                    return compare(me(p), member(Long.parseLong(s[3])), appId);
                }
                List<Object> list = new ArrayList<Object>();
                for (Member f : friendsOf(me(p))) {
                    if (f.apps.contains(appId)) {
                        list.add(friend(f));
                    }
                }
                return paging(list, p);
            case "lbmenus": {
                List<Object> menus = new ArrayList<Object>();
                if (s[3].equals("@top")) {
                    int order = 0;
                    for (JsonElement b : filter(data.getAsJsonArray("leaderboards"), "app_id", appId)) {
                        long srl = b.getAsJsonObject().get("board_srl").getAsLong();
                        menus.add(obj("menu_name", b.getAsJsonObject().get("name").getAsString(), "menu_id", srl,
                                "app_id", appId, "list_order", order, "board_srl", srl, "use_geo", useGeo(srl), "leaf", true,
                                "default", order++ == 0, "parent_id", 0, "status_cd", "OK"));
                    }
                }
                return menus;
            }
            case "achievements":
                if (s.length == 5) {
                    return postAchievement(me(p), appId, Long.parseLong(s[3]), s[4]);
                }
                return achievements(optionalMe(p), appId);
            case "leaderboards":
                if (s.length == 4) {
                    return postScore(me(p), appId, Long.parseLong(s[3]), Long.parseLong(p.get("score")));
                }
                return scoresApi(p, appId, Long.parseLong(s[3]), s[5], s[6]);
            case "members":
                return memberAppInfo(s[3].equals("@self") ? me(p) : member(Long.parseLong(s[3])), appId, optionalMe(p));
            case "banners":
                return filter(data.getAsJsonArray("app_banners"), "app_id", appId);
            default:
                throw new ApiError("400");
        }
    }

    static Object membersApi(String[] s, Map<String, String> p, byte[] body) {
        Member me = me(p);
        if (s.length == 1) {
            List<Object> found = new ArrayList<Object>();
            String query = String.valueOf(p.get("query"));
            for (Member m : members.values()) {
                String value = "email".equals(p.get("field")) ? m.email : m.nickname;
                if (m != me && !m.anonymous && value != null && value.contains(query)) {
                    found.add(memberInfo(m));
                }
            }
            return paging(found, p);
        }
        if (s[1].equals("by_id")) {
            List<Object> list = new ArrayList<Object>();
            for (String id : String.valueOf(p.get("memberIds")).split("\\|")) {
                if (members.containsKey(Long.parseLong(id))) {
                    list.add(memberInfo(members.get(Long.parseLong(id))));
                }
            }
            return list;
        }
        Member m = s[1].equals("@self") ? me : member(Long.parseLong(s[1]));
        if (s.length == 2) {
            return memberInfo(m);
        }
        if (s[2].equals("image")) {
            if (m != me || body.length == 0) {
                throw new ApiError("200");
            }
            images.put(m.id, body);
            m.profileImgUrl = base + "/images/" + m.id + ".png";
            return true;
        }
        List<Object> apps = new ArrayList<Object>();
        for (long appId : m.apps) {
            apps.add(appJson(appById(appId)));
        }
        return paging(apps, p);
    }

    static Object friendsApi(String[] s, Map<String, String> p) {
        Member me = me(p);
        if (s.length == 1) {
            List<Object> list = new ArrayList<Object>();
            for (Member f : friendsOf(me)) {
                list.add(friend(f));
            }
            return paging(list, p);
        }
        Member f = member(Long.parseLong(s[1]));
        if (s.length == 2) {
            return obj("member", friend(f), "achv_summary", achvSummary(f, null));
        }
        switch (s[2]) {
            case "frnd_list": {
                List<Object> list = new ArrayList<Object>();
                for (Member ff : friendsOf(f)) {
                    list.add(friend(ff));
                }
                return paging(list, p);
            }
            case "apps": {
                List<Object> list = new ArrayList<Object>();
                for (long appId : f.apps) {
                    if (me.apps.contains(appId) == s[3].equals("@common")) {
                        list.add(appJson(appById(appId)));
                    }
                }
                return paging(list, p);
            }
            case "delete": {
                boolean was = set(friends, me.id).remove(f.id);
                set(friends, f.id).remove(me.id);
                return was;
            }
            default:
                throw new ApiError("400");
        }
    }

    static Object friendRequestsApi(String[] s, Map<String, String> p) {
        Member me = me(p);
        if (s[1].equals("send")) {
            Member to = member(Long.parseLong(s[2]));
            if (to == me || set(friends, me.id).contains(to.id)) {
                return false;
            }
            if (map(friendRequests, me.id).remove(to.id) != null) {
                befriend(me, to);
            } else {
                map(friendRequests, to.id).put(me.id, System.currentTimeMillis());
            }
            return true;
        }
        if (s.length == 2) {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<Long, Long> r : map(friendRequests, me.id).entrySet()) {
                Map<String, Object> req = basic(members.get(r.getKey()));
                req.putAll(obj("other_member_id", r.getKey(), "direction_cd", "R", "status_cd", "REQ", "crt_dt", r.getValue(),
                        "upd_dt", r.getValue()));
                list.add(req);
            }
            return paging(list, p);
        }
        Long from = Long.parseLong(s[2]);
        if (map(friendRequests, me.id).remove(from) == null) {
            return false;
        }
        if (s[3].equals("accept")) {
            befriend(me, member(from));
        }
        return true;
    }

    static Object messagesApi(String[] s, Map<String, String> p) {
        Member me = me(p);
        if (s.length == 1) {
            Map<Long, Map<String, Object>> byFriend = new LinkedHashMap<Long, Map<String, Object>>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Map<String, Object> msg = messages.get(i);
                long other = mine(msg, me);
                if (other > 0 && !byFriend.containsKey(other)) {
                    Map<String, Object> f = friend(members.get(other));
                    f.put("last_msg_dt", msg.get("crt_dt"));
                    f.put("new_msg_yn", unread(me, other) > 0 ? "Y" : "N");
                    byFriend.put(other, f);
                }
            }
            return paging(new ArrayList<Object>(byFriend.values()), p);
        }
        if (s.length == 3 && s[2].equals("cnt")) {
            return unread(me, s[1].equals("@all") ? 0 : Long.parseLong(s[1]));
        }
        Member f = member(Long.parseLong(s[1]));
        if (s.length == 3 && s[2].equals("send")) {
            long now = System.currentTimeMillis();
            Map<String, Object> sender = member(me); // sent from the app the sender plays now
            messages.add(obj("message_id", ++nextId, "member_id", me.id, "friend_member_id", f.id, "message_content",
                    p.get("content"), "open_yn", "N", "crt_dt", now, "upd_dt", now, "app_id", sender.get("recent_app_id"),
                    "app_title", sender.get("recent_app_title")));
            return true;
        }
        long before = "@last".equals(p.get("date")) || p.get("date") == null ? Long.MAX_VALUE : Long.parseLong(p.get("date"));
        Map<Long, List<Object>> days = new LinkedHashMap<Long, List<Object>>();
        for (Map<String, Object> msg : messages) {
            long time = (Long) msg.get("crt_dt");
            if (mine(msg, me) == f.id && time < before) {
                boolean received = msg.get("friend_member_id").equals(me.id);
                Map<String, Object> m = new LinkedHashMap<String, Object>(msg);
                m.put("direction_cd", received ? "R" : "S");
                m.put("member_id", me.id);
                m.put("friend_member_id", f.id);
                if (received) {
                    msg.put("open_yn", "Y");
                }
                long day = time - time % DAY;
                if (!days.containsKey(day)) {
                    days.put(day, new ArrayList<Object>());
                }
                days.get(day).add(m);
            }
        }
        List<Object> daily = new ArrayList<Object>();
        for (Map.Entry<Long, List<Object>> d : days.entrySet()) {
            daily.add(obj("date", d.getKey(), "list", d.getValue()));
        }
        return obj("list", daily, "friend_profile_img_url", f.profileImgUrl, "friend_nickname", f.nickname);
    }

    static Object externs(String[] s, Map<String, String> p) {
        Member me = me(p);
        Map<String, String> mine = map(snsTokens, me.id);
        if (s.length == 1) {
            return snsInfos(me);
        }
        String sns = s[1];
        switch (s.length > 3 ? "invite" : s[2]) {
            case "register":
                if (empty(p.get("extern_access_token"))) {
                    throw new ApiError("203");
                }
                mine.put(sns, p.get("extern_access_token"));
                return true;
            case "unregister":
                return mine.remove(sns) != null;
            case "publish":
                if (!mine.containsKey(sns)) {
                    throw new ApiError("203");
                }
                list(snsPosts, me.id).add(sns + ":" + p.get("content"));
                return true;
            case "pp_friends": {
                List<Object> list = new ArrayList<Object>();
                for (Member m : members.values()) {
                    Map<String, String> theirs = map(snsTokens, m.id);
                    boolean shared = sns.equals("@all") ? !Collections.disjoint(theirs.keySet(), mine.keySet())
                            : theirs.containsKey(sns) && mine.containsKey(sns);
                    if (m != me && shared) {
                        list.add(memberInfo(m));
                    }
                }
                return paging(list, p);
            }
            case "friends":
                return paging(new ArrayList<Object>(), p); // no SNS friend outside the platform here
            case "invite":
                if (!mine.containsKey(sns)) {
                    throw new ApiError("203");
                }
                return true;
            default:
                throw new ApiError("400");
        }
    }

    static Object miscs(String[] s, Map<String, String> p) {
        if (s[1].equals("banners")) {
            return filter(data.getAsJsonArray("banners"), "banner_type", s[3]);
        }
        List<Object> list = new ArrayList<Object>();
        for (JsonElement a : data.getAsJsonArray("areas")) {
            JsonObject area = a.getAsJsonObject();
            boolean county = area.get("county_srl").getAsLong() != 0;
            if (s.length == 2 ? !county : county && area.get("district_srl").getAsString().equals(s[2])) {
                list.add(area);
            }
        }
        return list;
    }

    static Object storageApi(String[] s, Map<String, String> p) {
        Map<String, String> mine = map(storage, me(p).id);
        switch (s[1]) {
            case "save":
                mine.put(s[2], p.get("data"));
                return true;
            case "read":
                if (!mine.containsKey(s[2])) {
                    throw new ApiError("200");
                }
                return obj("data", mine.get(s[2]));
            default:
                return new ArrayList<String>(mine.keySet());
        }
    }

    static Object products(String[] s) {
        long appId = Long.parseLong(s[2]);
        if (s.length == 4) {
            JsonObject product = product(Long.parseLong(s[3]));
            if (product == null || product.get("app_id").getAsLong() != appId) {
                throw new ApiError("2001");
            }
            return product;
        }
        List<Object> list = new ArrayList<Object>();
        for (JsonElement e : filter(data.getAsJsonArray("products"), "app_id", appId)) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("product_type").getAsString().equals(s[1])
                    && (s.length == 3 || product.get("product_category").getAsString().equals(s[4]))) {
                list.add(product);
            }
        }
        return list;
    }

    static Object inapp(String[] s, Map<String, String> p) {
        Member me = me(p);
        long appId = Long.parseLong(s[1]);
        switch (s[2]) {
            case "purchases": {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> log : purchases) {
                    if (log.get("member_id").equals(me.id) && log.get("app_id").equals(appId)
                            && ((Number) log.get("remain_count")).longValue() > 0) {
                        list.add(log);
                    }
                }
                return list;
            }
            case "transactions": {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> pay : payments) {
                    if (pay.get("member_id").equals(me.id) && pay.get("app_id").equals(appId)) {
                        list.add(pay);
                    }
                }
                return list;
            }
            case "transaction":
                for (Map<String, Object> log : purchases) {
                    if (log.get("member_id").equals(me.id) && log.get("buy_id").equals(Long.parseLong(s[4]))
                            && log.get("product_id").equals(Long.parseLong(s[3]))) {
                        long remain = ((Number) log.get("remain_count")).longValue();
                        if (remain <= 0) {
                            throw new ApiError("264");
                        }
                        log.put("remain_count", remain - 1);
                        log.put("upd_dt", System.currentTimeMillis());
                        return log;
                    }
                }
                throw new ApiError("2006");
            default:
                throw new ApiError("2004"); // a checkout without a payment is never paid here
        }
    }

    static Object payApi(String[] s, Map<String, String> p) {
        Member me = me(p);
        if (s[1].equals("payinfo")) {
            return obj("result", me.payInfo ? "EXIST" : "NOTEXIST", "pay_type", p.get("pay_type"), "quota_member", "N",
                    "quota_app", "N", "quota_pay_type", obj(String.valueOf(p.get("pay_type")), "N"), "quota_type",
                    new HashMap<String, String>(), "member", member(me));
        }
        if (s[1].equals("fp")) {
            String tid = p.get("tid") == null ? UUID.randomUUID().toString() : p.get("tid");
            return obj("tid", tid, "member_id", String.valueOf(me.id), "fingerprint",
                    Integer.toHexString((me.id + "|" + tid + "|" + (s.length > 3 ? s[3] : "")).hashCode()));
        }
        checkPasswd(me, p.get("passwd"));
        JsonObject product = product(Long.parseLong(s[2]));
        if (product == null) {
            throw new ApiError("2001");
        }
        if (!me.payInfo) {
            throw new ApiError("3000");
        }
        throw new ApiError("2004"); // billing is not rebuilt: a payment with the saved details is never paid here
    }

    static Object vaccount(String[] s, Map<String, String> p) {
        Member me = me(p);
        if (s[2].equals("user")) {
            return vaChange(account(me, Long.parseLong(s[1])), -1, p, p.get("reason"));
        }
        long appId = Long.parseLong(s[1]);
        if (s[2].equals("accounts") || s[2].equals("register")) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> acc : vaAccounts) {
                if (acc.get("member_id").equals(me.id) && acc.get("app_id").equals(appId)) {
                    list.add(acc);
                }
            }
            if (list.isEmpty() && s[2].equals("register")) {
                list.add(newAccount(me, appId));
            } else if (!list.isEmpty() && s[2].equals("register")) {
                throw new ApiError("151");
            }
            return list;
        }
        Map<String, Object> acc = account(me, Long.parseLong(s[3]));
        switch (s[4]) {
            case "history": {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> h : vaHistory) {
                    if (h.get("account_id").equals(acc.get("account_id"))) {
                        list.add(h);
                    }
                }
                p.put("start", s[5]);
                p.put("size", s[6]);
                return paging(list, p);
            }
            case "charge":
                return vaChange(acc, 1, p, p.get("reason"));
            default: {
                JsonObject product = product(Long.parseLong(s[5]));
                if (product == null || !product.has("cash_price")) {
                    throw new ApiError(product == null ? "2001" : "155");
                }
                int count = s[6].equals("checkouts") ? Integer.parseInt(p.get("amount")) : 1;
                long price = product.get("cash_price").getAsLong() * count;
                if (((Number) acc.get("amt_cash")).longValue() < price) {
                    throw new ApiError("157");
                }
                vaChange(acc, -1, obj2("cash", price), "buy " + product.get("product_id").getAsLong());
                List<Object> logs = new ArrayList<Object>();
                for (int i = 0; i < count; i++) {
                    logs.add(purchase(me, product));
                }
                return s[6].equals("checkouts") ? logs : logs.get(0);
            }
        }
    }

    static Object gamePayAuth(String action, Map<String, String> p) {
        Member me = me(p);
        for (Map<String, Object> pay : payments) {
            if (action.isEmpty() || !pay.get("member_id").equals(me.id) || !String.valueOf(pay.get("tid")).equals(p.get("tid"))) {
                continue;
            }
            if (action.equals("validate")) {
                pay.put("validated", true);
                return true;
            }
            return pay;
        }
        if (action.isEmpty()) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> pay : payments) {
                if (pay.get("member_id").equals(me.id) && !Boolean.TRUE.equals(pay.get("validated"))) {
                    list.add(pay);
                }
            }
            return list;
        }
        throw new ApiError("2006");
    }

    /** A token for the one account the Twitter stand-in knows (the SDK sends its id and password), else null. */
    static String twitterToken(Map<String, String> p) {
        // Twitter's own oauth/access_token exchanges a request token and its verifier, sent in a
        // signed request. Here only the fixed id and password pair passes, and there is no
        // signature check. The reply also carries no user_id, which Twitter's reply includes along
        // with screen_name.
        if (!System.getProperty("twitter.user", "tapsonic").equals(p.get("oauth_token"))
                || !System.getProperty("twitter.password", "tapsonic").equals(p.get("oauth_verifier"))) {
            return null;
        }
        return "oauth_token=" + UUID.randomUUID().toString().replace("-", "") + "&oauth_token_secret="
                + UUID.randomUUID().toString().replace("-", "") + "&screen_name=" + p.get("oauth_token");
    }

    // ------------------------------------------------------------------------------------------
    // Rules

    private static Map<String, Object> login(Member m, long appId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.id);
        m.loginDt = System.currentTimeMillis();
        if (appId > 0) {
            m.apps.add(appId);
        }
        JsonObject app = appId > 0 ? appById(appId) : null;
        boolean adultApp = app != null && "Y".equals(app.get("adult_auth_yn").getAsString());
        List<Object> apps = new ArrayList<Object>();
        for (long id : m.apps) {
            apps.add(appJson(appById(id)));
        }
        return obj("member", member(m), "extra_infos", new HashMap<String, String>(), "access_token", token,
                "require_adult_auth", adultApp && !m.adult, "apps", apps, "sns_infos", snsInfos(m), "show_email_verify", 0);
    }

    private static Member newMember(String email, String nickname, String passwd) {
        Member m = new Member();
        m.id = ++nextId;
        m.email = email;
        m.nickname = nickname;
        m.passwd = passwd;
        members.put(m.id, m);
        return m;
    }

    /** The guest's scores, achievements and purchases go to the account it is merged into. */
    private static void merge(Member guest, Member into) {
        for (long[] score : scores) {
            if (score[1] == guest.id) {
                score[1] = into.id;
            }
        }
        for (Map.Entry<Long, String> a : map(achieved, guest.id).entrySet()) {
            if (!"done".equals(map(achieved, into.id).get(a.getKey()))) {
                map(achieved, into.id).put(a.getKey(), a.getValue());
            }
        }
        for (Map<String, Object> log : purchases) {
            if (log.get("member_id").equals(guest.id)) {
                log.put("member_id", into.id);
            }
        }
        into.apps.addAll(guest.apps);
    }

    private static Member checkPasswd(Member m, String passwd) {
        if (m == null || m.passwd == null || !m.passwd.equals(passwd)) {
            throw new ApiError("110");
        }
        return m;
    }

    private static boolean valid(String attr, String value) {
        if (empty(value)) {
            return false;
        }
        return attr.equals("email") ? value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : value.length() >= 2 && value.length() <= 20;
    }

    private static Object postScore(Member me, long appId, long boardSrl, long score) {
        Map<String, Object> old = new LinkedHashMap<String, Object>();
        for (JsonElement e : data.getAsJsonArray("periods")) {
            JsonObject period = e.getAsJsonObject();
            long[] mine = find(rank(boardSrl, period.get("days").getAsInt(), null), me.id);
            old.put(period.get("period_name").getAsString(),
                    obj("score", mine == null ? 0L : mine[1], "ranking", mine == null ? 0L : mine[2]));
        }
        scores.add(new long[] { boardSrl, me.id, score, System.currentTimeMillis() });
        me.apps.add(appId);
        return obj("board_srl", boardSrl, "score", score, "old_scores", old);
    }

    /** Best score per member within the last days (0: all time), best first: member, score, rank. */
    private static List<long[]> rank(long boardSrl, int days, Set<Long> only) {
        long since = days == 0 ? 0 : System.currentTimeMillis() - days * DAY;
        Map<Long, Long> best = new HashMap<Long, Long>();
        for (long[] s : scores) {
            if (s[0] == boardSrl && s[3] >= since && (only == null || only.contains(s[1]))
                    && (!best.containsKey(s[1]) || best.get(s[1]) < s[2])) {
                best.put(s[1], s[2]);
            }
        }
        List<long[]> list = new ArrayList<long[]>();
        for (Map.Entry<Long, Long> b : best.entrySet()) {
            list.add(new long[] { b.getKey(), b.getValue(), 0 });
        }
        Collections.sort(list, (a, b) -> a[1] != b[1] ? Long.compare(b[1], a[1]) : Long.compare(a[0], b[0]));
        for (int i = 0; i < list.size(); i++) {
            list.get(i)[2] = i > 0 && list.get(i - 1)[1] == list.get(i)[1] ? list.get(i - 1)[2] : i + 1;
        }
        return list;
    }

    private static Object scoresApi(Map<String, String> p, long appId, long boardSrl, String periodSrl, String kind) {
        Member me = kind.startsWith("friends") ? me(p) : optionalMe(p);
        JsonObject period = period(periodSrl);
        Set<Long> only = null;
        if (kind.startsWith("friends")) {
            only = new LinkedHashSet<Long>(set(friends, me.id));
            only.add(me.id);
        }
        List<long[]> ranked = rank(boardSrl, period.get("days").getAsInt(), only);
        long[] mine = me == null ? null : find(ranked, me.id);
        if (kind.endsWith("_me")) {
            int size = p.get("size") == null ? 5 : Integer.parseInt(p.get("size"));
            int at = mine == null ? 0 : ranked.indexOf(mine);
            int from = Math.max(0, Math.min(at - size / 2, ranked.size() - size));
            List<Object> around = new ArrayList<Object>();
            for (long[] r : ranked.subList(from, Math.min(ranked.size(), from + size))) {
                around.add(ranker(r));
            }
            return around;
        }
        List<Object> rankers = new ArrayList<Object>();
        for (long[] r : ranked) {
            rankers.add(ranker(r));
        }
        List<Object> periods = new ArrayList<Object>();
        for (JsonElement e : data.getAsJsonArray("periods")) {
            JsonObject per = e.getAsJsonObject();
            periods.add(obj("period_name", per.get("period_name").getAsString(), "period_srl", per.get("period_srl").getAsLong(),
                    "default", per.get("period_srl").getAsLong() == 1));
        }
        // the board's standing periods: an unnamed event (a named one is a time-limited event)
        Map<String, Object> event = obj("event_name", "", "period", periods, "default", true, "evenr_srl", 1,
                "expired", false);
        Map<String, Object> board = obj("name", boardName(boardSrl), "default", true, "board_srl", boardSrl, "events",
                java.util.Arrays.asList(event), "use_geo_yn", useGeo(boardSrl) ? "Y" : "N", "families", new ArrayList<Object>());
        return obj("list", paging(rankers, p), "board", board, "unit", "", "period_srl", period.get("period_srl").getAsLong(),
                "board_srl", boardSrl, "event_srl", 1, "county", 0, "my_ranking", mine == null ? 0 : mine[2], "my_score",
                mine == null ? 0 : mine[1]);
    }

    private static Object postAchievement(Member me, long appId, long achvId, String status) {
        JsonObject achv = null;
        for (JsonElement e : filter(data.getAsJsonArray("achievements"), "app_id", appId)) {
            if (e.getAsJsonObject().get("achievement_id").getAsLong() == achvId) {
                achv = e.getAsJsonObject();
            }
        }
        if (achv == null || !(status.equals("unlock") || status.equals("done"))) {
            throw new ApiError("200");
        }
        if (!"done".equals(map(achieved, me.id).get(achvId))) {
            map(achieved, me.id).put(achvId, status);
        }
        return achievement(achv, me);
    }

    private static List<Object> achievements(Member me, long appId) {
        List<Object> list = new ArrayList<Object>();
        for (JsonElement e : filter(data.getAsJsonArray("achievements"), "app_id", appId)) {
            list.add(achievement(e.getAsJsonObject(), me));
        }
        return list;
    }

    private static Map<String, Object> achievement(JsonObject achv, Member me) {
        Map<String, Object> a = GSON.fromJson(achv, new TypeToken<Map<String, Object>>() {
        }.getType());
        String status = me == null ? null : map(achieved, me.id).get(achv.get("achievement_id").getAsLong());
        a.put("achievement_id", achv.get("achievement_id").getAsLong());
        a.put("app_id", achv.get("app_id").getAsLong());
        a.put("done_yn", "done".equals(status) ? "Y" : "N");
        a.put("unlock_yn", status != null ? "Y" : "N");
        a.put("lock_yn", status == null ? "Y" : "N");
        a.put("disable_yn", "N");
        return a;
    }

    private static Map<String, Object> achvSummary(Member m, Long appId) {
        long earned = 0, count = 0, total = 0, totalCount = 0;
        for (JsonElement e : data.getAsJsonArray("achievements")) {
            JsonObject a = e.getAsJsonObject();
            if (appId != null && a.get("app_id").getAsLong() != appId) {
                continue;
            }
            totalCount++;
            total += a.get("point").getAsLong();
            if ("done".equals(map(achieved, m.id).get(a.get("achievement_id").getAsLong()))) {
                count++;
                earned += a.get("point").getAsLong();
            }
        }
        return obj("member_id", m.id, "earned_point", earned, "achieved_count", count, "total_point", total, "total_count",
                totalCount);
    }

    private static Object memberAppInfo(Member m, long appId, Member me) {
        long board = firstBoard(appId);
        List<long[]> global = rank(board, 0, null);
        Set<Long> circle = new LinkedHashSet<Long>(set(friends, m.id));
        circle.add(m.id);
        List<long[]> friendly = rank(board, 0, circle);
        long[] g = find(global, m.id), f = find(friendly, m.id);
        return obj("member_id", m.id, "app_id", appId, "login_dt", m.loginDt, "last_login_dt", m.loginDt, "friend_cnt",
                set(friends, m.id).size(), "achv_summary", achvSummary(m, appId), "rank_summary", obj("member_id", m.id,
                        "score", g == null ? 0 : g[1], "friend_total", friendly.size(), "friend_rank", f == null ? 0 : f[2],
                        "global_total", global.size(), "global_rank", g == null ? 0 : g[2]), "push_notification_yn", "N");
    }

    private static Object compare(Member me, Member f, long appId) {
        long board = firstBoard(appId);
        List<long[]> ranked = rank(board, 0, null);
        long[] mine = find(ranked, me.id), theirs = find(ranked, f.id);
        List<Object> achvs = new ArrayList<Object>();
        for (Object o : achievements(me, appId)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> a = (Map<String, Object>) o;
            String status = map(achieved, f.id).get(((Number) a.get("achievement_id")).longValue());
            a.put("friend_done_yn", "done".equals(status) ? "Y" : "N");
            a.put("friend_unlock_yn", status != null ? "Y" : "N");
            achvs.add(a);
        }
        return obj("member_id", me.id, "member_nickname", me.nickname, "member_profile_img_url", me.profileImgUrl,
                "friend_id", f.id, "friend_nickname", f.nickname, "friend_profile_img_url", f.profileImgUrl, "rank_total",
                ranked.size(), "my_score", mine == null ? 0 : mine[1], "my_rank", mine == null ? 0 : mine[2], "friend_score",
                theirs == null ? 0 : theirs[1], "friend_rank", theirs == null ? 0 : theirs[2], "achvs", achvs);
    }

    private static void pay(Member m, JsonObject product, String tid, String productType) {
        long now = System.currentTimeMillis();
        m.payInfo = true;
        payments.add(obj("pay_id", ++nextId, "app_id", product.get("app_id").getAsLong(), "member_id", m.id, "product_id",
                product.get("product_id").getAsLong(), "product_type", productType, "tid", tid, "pay_currency",
                product.get("currency").getAsString(), "pay_amount", product.get("price_vat").getAsString(), "pay_status",
                "OK", "crt_dt", now, "upd_dt", now));
        if (product.get("product_type").getAsString().equals("vcash")) {
            Map<String, Object> acc = null;
            for (Map<String, Object> a : vaAccounts) {
                if (a.get("member_id").equals(m.id) && a.get("app_id").equals(product.get("app_id").getAsLong())) {
                    acc = a;
                }
            }
            vaChange(acc != null ? acc : newAccount(m, product.get("app_id").getAsLong()), 1,
                    obj2("cash", product.get("cash").getAsLong()), "charge " + product.get("product_id").getAsLong());
        } else {
            purchase(m, product);
        }
    }

    private static Map<String, Object> purchase(Member m, JsonObject product) {
        long now = System.currentTimeMillis();
        Map<String, Object> log = obj("buy_id", ++nextId, "app_id", product.get("app_id").getAsLong(), "member_id", m.id,
                "product_id", product.get("product_id").getAsLong(), "remain_count",
                product.has("use_count") ? product.get("use_count").getAsLong() : 1L, "start_dt", now, "crt_dt", now,
                "upd_dt", now, "pay_id", nextId);
        purchases.add(log);
        return log;
    }

    private static Map<String, Object> newAccount(Member m, long appId) {
        Map<String, Object> acc = obj("account_id", ++nextId, "member_id", m.id, "app_id", appId, "app_cash_id", 1L,
                "app_cash_name", "gem", "type", "CASH", "amt_cash", 0L, "amt_point", 0L, "amt_mileage", 0L, "amt_total", 0L,
                "crt_dt", System.currentTimeMillis());
        vaAccounts.add(acc);
        return acc;
    }

    private static Map<String, Object> account(Member me, long accountId) {
        for (Map<String, Object> acc : vaAccounts) {
            if (acc.get("account_id").equals(accountId) && acc.get("member_id").equals(me.id)) {
                return acc;
            }
        }
        throw new ApiError("160");
    }

    private static Map<String, Object> vaChange(Map<String, Object> acc, int sign, Map<String, String> p, String reason) {
        long[] delta = new long[3];
        String[] keys = { "cash", "point", "mileage" };
        for (int i = 0; i < 3; i++) {
            delta[i] = sign * (empty(p.get(keys[i])) ? 0 : Long.parseLong(p.get(keys[i])));
            if (((Number) acc.get("amt_" + keys[i])).longValue() + delta[i] < 0) {
                throw new ApiError("157");
            }
        }
        long total = 0;
        for (int i = 0; i < 3; i++) {
            long amount = ((Number) acc.get("amt_" + keys[i])).longValue() + delta[i];
            acc.put("amt_" + keys[i], amount);
            total += amount;
        }
        acc.put("amt_total", total);
        acc.put("upd_dt", System.currentTimeMillis());
        vaHistory.add(obj("cash_account_history_id", ++nextId, "account_id", acc.get("account_id"), "app_id", acc.get("app_id"),
                "member_id", acc.get("member_id"), "cash", delta[0], "point", delta[1], "mileage", delta[2], "reason", reason,
                "is_canceled", "N", "crt_dt", System.currentTimeMillis()));
        return acc;
    }

    private static void befriend(Member a, Member b) {
        set(friends, a.id).add(b.id);
        set(friends, b.id).add(a.id);
    }

    private static long unread(Member me, long from) {
        long count = 0;
        for (Map<String, Object> msg : messages) {
            if (msg.get("friend_member_id").equals(me.id) && "N".equals(msg.get("open_yn"))
                    && (from == 0 || msg.get("member_id").equals(from))) {
                count++;
            }
        }
        return count;
    }

    /** The other party of a message that concerns me, or 0. */
    private static long mine(Map<String, Object> msg, Member me) {
        if (msg.get("member_id").equals(me.id)) {
            return (Long) msg.get("friend_member_id");
        }
        return msg.get("friend_member_id").equals(me.id) ? (Long) msg.get("member_id") : 0;
    }

    // ------------------------------------------------------------------------------------------
    // Lookups and JSON shapes

    private static Member me(Map<String, String> p) {
        Long id = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
        if (id == null || !members.containsKey(id)) {
            throw new ApiError("120");
        }
        return members.get(id);
    }

    private static Member optionalMe(Map<String, String> p) {
        Long id = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
        return id == null ? null : members.get(id);
    }

    private static Member member(long id) {
        if (!members.containsKey(id)) {
            throw new ApiError("200");
        }
        return members.get(id);
    }

    private static Member byEmail(String email) {
        for (Member m : members.values()) {
            if (m.email != null && m.email.equalsIgnoreCase(String.valueOf(email))) {
                return m;
            }
        }
        return null;
    }

    private static Member byNickname(String nickname) {
        for (Member m : members.values()) {
            if (m.nickname != null && m.nickname.equalsIgnoreCase(String.valueOf(nickname))) {
                return m;
            }
        }
        return null;
    }

    private static List<Member> friendsOf(Member m) {
        List<Member> list = new ArrayList<Member>();
        for (long id : set(friends, m.id)) {
            list.add(members.get(id));
        }
        return list;
    }

    /** The app of the request's app_id (APP_AUTH): an unknown app is refused (100). */
    private static JsonObject app(Map<String, String> p) {
        try {
            return appById(Long.parseLong(p.get("app_id")));
        } catch (NumberFormatException e) {
            throw new ApiError("100");
        }
    }

    private static JsonObject appById(long appId) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("app_id").getAsLong() == appId) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError("100");
    }

    private static List<Object> allApps() {
        List<Object> list = new ArrayList<Object>();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<Object> appList(List<Object> apps) {
        List<Object> list = new ArrayList<Object>();
        for (Object app : apps) {
            list.add(appJson((JsonObject) app));
        }
        return list;
    }

    private static Map<String, Object> appJson(JsonObject app) {
        Map<String, Object> json = GSON.fromJson(app, new TypeToken<Map<String, Object>>() {
        }.getType());
        json.remove("app_key");
        json.remove("app_secret");
        json.put("app_id", app.get("app_id").getAsLong());
        json.put("release_dt", app.get("release_dt").getAsLong());
        long total = 0;
        for (Member m : members.values()) {
            total += m.apps.contains(app.get("app_id").getAsLong()) ? 1 : 0;
        }
        json.put("total_members", total);
        return json;
    }

    private static JsonObject product(long productId) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("product_id").getAsLong() == productId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject period(String periodSrl) {
        for (JsonElement e : data.getAsJsonArray("periods")) {
            if (e.getAsJsonObject().get("period_srl").getAsString().equals(periodSrl)) {
                return e.getAsJsonObject();
            }
        }
        return data.getAsJsonArray("periods").get(0).getAsJsonObject(); // @default
    }

    private static long firstBoard(long appId) {
        JsonArray boards = filter(data.getAsJsonArray("leaderboards"), "app_id", appId);
        return boards.size() == 0 ? 0 : boards.get(0).getAsJsonObject().get("board_srl").getAsLong();
    }

    private static String boardName(long boardSrl) {
        for (JsonElement e : data.getAsJsonArray("leaderboards")) {
            if (e.getAsJsonObject().get("board_srl").getAsLong() == boardSrl) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "Board " + boardSrl; // a board the game names by its own id
    }

    private static boolean useGeo(long boardSrl) {
        for (JsonElement e : data.getAsJsonArray("leaderboards")) {
            JsonObject board = e.getAsJsonObject();
            if (board.get("board_srl").getAsLong() == boardSrl) {
                return board.has("use_geo") && board.get("use_geo").getAsBoolean();
            }
        }
        return false;
    }

    private static long[] find(List<long[]> ranked, long memberId) {
        for (long[] r : ranked) {
            if (r[0] == memberId) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> basic(Member m) {
        return obj("member_id", m.id, "nickname", m.nickname, "profile_img_url", m.profileImgUrl);
    }

    private static Map<String, Object> member(Member m) {
        Map<String, Object> json = basic(m);
        long recent = m.apps.isEmpty() ? 0 : new ArrayList<Long>(m.apps).get(m.apps.size() - 1);
        json.putAll(obj("email", m.email, "is_email_auth", "Y", "anonymous_yn", m.anonymous ? "Y" : "N", "adult_auth_yn",
                m.adult ? "Y" : "N", "feeling", m.feeling, "recent_app_id", recent, "recent_app_title",
                recent == 0 ? null : appById(recent).get("app_title").getAsString(), "recent_login_dt", m.loginDt,
                "extra_infos", new HashMap<String, String>()));
        return json;
    }

    private static Map<String, Object> memberInfo(Member m) {
        Map<String, Object> json = member(m);
        json.remove("email");
        json.remove("extra_infos");
        json.put("summary", achvSummary(m, null));
        return json;
    }

    private static Map<String, Object> friend(Member m) {
        Map<String, Object> json = member(m);
        json.remove("extra_infos");
        json.put("status_cd", "OK");
        json.put("crt_dt", m.crtDt);
        return json;
    }

    private static Map<String, Object> ranker(long[] r) {
        Map<String, Object> json = basic(members.get(r[0]));
        json.put("score", r[1]);
        json.put("ranking", r[2]);
        return json;
    }

    private static Map<String, Object> snsInfos(Member m) {
        Map<String, Object> infos = new LinkedHashMap<String, Object>();
        for (String sns : map(snsTokens, m.id).keySet()) {
            infos.put(sns, obj("sns_cd", sns, "member_id", m.id, "status_cd", "OK", "mapped_yn", "Y", "sns_name", m.nickname));
        }
        return infos;
    }

    private static Map<String, Object> paging(Iterable<?> items, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (Object item : items) {
            list.add(item);
        }
        int start = p.get("start") == null ? 0 : (int) Long.parseLong(p.get("start"));
        int size = p.get("size") == null ? 20 : (int) Long.parseLong(p.get("size"));
        int from = Math.min(start, list.size());
        int to = Math.min(list.size(), from + size);
        return obj("list", new ArrayList<Object>(list.subList(from, to)), "start", start, "next", to, "total", list.size(),
                "more", to < list.size());
    }

    private static JsonArray filter(JsonArray array, String key, Object value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) {
                out.add(e);
            }
        }
        return out;
    }

    /** A member's uploaded profile image, or the banner picture (a plain solid PNG). */
    private static byte[] image(String name) {
        try {
            if (name.equals("banner.png")) {
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 50, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new java.awt.Color(0x2E6FD0));
                g.fillRect(0, 0, 320, 50);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
            return images.get(Long.parseLong(name.replace(".png", "")));
        } catch (NumberFormatException | IOException e) {
            return null;
        }
    }

    private static <K, V> Map<K, V> map(Map<Long, Map<K, V>> maps, long id) {
        if (!maps.containsKey(id)) {
            maps.put(id, new LinkedHashMap<K, V>());
        }
        return maps.get(id);
    }

    private static List<String> list(Map<Long, List<String>> lists, long id) {
        if (!lists.containsKey(id)) {
            lists.put(id, new ArrayList<String>());
        }
        return lists.get(id);
    }

    private static Set<Long> set(Map<Long, Set<Long>> sets, long id) {
        if (!sets.containsKey(id)) {
            sets.put(id, new LinkedHashSet<Long>());
        }
        return sets.get(id);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, String> obj2(String key, long value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, String.valueOf(value));
        return map;
    }
}
