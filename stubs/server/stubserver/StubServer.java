package stubserver;

import static stubserver.State.arr;
import static stubserver.State.obj;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backends (ServerUrls): REST calls over HTTP and the STOMP WebSocket
 * endpoint of the IM service on one loopback port, answering from the in-memory {@link State}.
 */
public class StubServer {
    static final String IM = "/snap-app-im/";
    static final int MAX_AGE = 7 * 24 * 3600;
    /** -Dstub.log=true prints each call the server takes. */
    static final boolean LOG = Boolean.getBoolean("stub.log");
    private static final Pattern SID = Pattern.compile("SID=(\\w+)");

    final State st = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Set<Conn>> conns = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong();
    private Http http = new Http(0);
    GroupRoutes groupRoutes;

    interface Route { Object handle(Req r) throws Exception; }

    /** One HTTP call: merged query/form parameters, the session user, the rest of the path after a prefix route. */
    static class Req {
        Map<String, String> p;
        String user, rest = "", base, sid;
        Map<String, String> files = new HashMap<>();
        String[] cookies;
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start(0, true);
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getListeningPort(); }

    public void stop() { http.stop(); }

    /** Stops, then serves again on the same port (a server that was down comes back). */
    public void restart() throws IOException {
        int port = http.getListeningPort();
        http.stop();
        http = new Http(port);
        http.start(0, true);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    private StubServer() {
        routes.put("/snap-user-org/tenant/list", this::tenants);
        routes.put("/co/version/lastest", this::version);
        routes.put(IM + "mobile/login/code", this::loginCode);
        routes.put(IM + "mobile/login", this::login);
        routes.put(IM + "mobile/logout", r -> { st.sessions.remove(r.sid); return ok(); });
        routes.put(IM + "mobile/session/continue", r -> { synchronized (st) { st.users.get(r.user).addProperty("sessionContinued", System.nanoTime()); } return ok(); });
        routes.put(IM + "refresh/all", this::refreshAll);
        routes.put(IM + "notification/confirm", r -> { synchronized (st) { st.users.get(r.user).remove("screenshotNotice"); } return ok(); });
        routes.put("/dangjian/mobile/user/obtain", this::userInfo);
        routes.put(IM + "user/obtain", this::userInfo);
        routes.put(IM + "user/msgsetting", r -> ok("data", st.settings(r.user)));
        routes.put(IM + "user/msgsetting/notification/", r -> setting(r, "notificationStatus"));
        routes.put(IM + "user/msgsetting/sound/", r -> setting(r, "sound"));
        routes.put(IM + "user/msgsetting/vibration/", r -> setting(r, "vibration"));
        routes.put(IM + "friend/all", this::friends);
        routes.put(IM + "friend/unread", this::friendUnread);
        routes.put(IM + "friend/setreadstate", this::friendRead);
        routes.put(IM + "group/apply/unread", this::applyUnread);
        routes.put(IM + "device/id/save", this::deviceSave);
        routes.put(IM + "team/members", this::teamMembers);
        routes.put(IM + "mobile/unpushed/single", r -> unpushed(r, false));
        routes.put(IM + "mobile/unpushed/group", r -> unpushed(r, true));
        routes.put(IM + "mobile/unpushed/remove", this::removeUnpushed);
        routes.put("/CloudPushANC/sysconfig/queryall", r -> st.seed.getAsJsonArray("sysconfig"));
        routes.put("/microinfo/rest/user/app/token", this::appToken);
        routes.put("/microinfo/mobile/index", this::homePage);
        routes.put("/microinfo/group/index", this::homePage);
        routes.put("/microinfo/home/index", this::homePage);
        routes.put("/co/microapp/list/dj", this::microApps);
        routes.put("/snap-user-org/register/index", this::registerPage);
        routes.put("/microinfo/rest/userAbility/report", this::knowledgePage);
        routes.put("/odata/djpt/read/history", this::historyPage);
        routes.put("/download/app.apk", this::download);
        ImRoutes.register(this);
        ImGroupRoutes.register(this);
        ContactRoutes.register(this);
        GroupRoutes.register(this);
        DiskRoutes.register(this);
        MeetingRoutes.register(this);
        AccountRoutes.register(this);
    }

    /** Adds a route; a path ending in "/" also takes the paths below it (Req.rest holds the rest). */
    void route(String path, Route r) { routes.put(path, r); }

    static final Set<String> PUBLIC = new java.util.HashSet<>(Arrays.asList("/snap-user-org/tenant/list", "/co/version/lastest",
            IM + "mobile/login/code", IM + "mobile/login", "/CloudPushANC/sysconfig/queryall", "/microinfo/mobile/index", "/microinfo/group/index", "/microinfo/home/index",
            "/snap-user-org/register/index", "/snap-user-org/tenant/movein"));

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("code", "0", "msg", "");
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject fail(String msg) { return obj("code", "1", "msg", msg); }

    // ---------------- HTTP routes ----------------

    private Object tenants(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject t : st.tenants.values()) a.add(obj("tenantId", str(t, "tenantId"), "tenantName", str(t, "tenantName")));
        return ok("data", a);
    }

    /** Answers a version only when the data holds a release other than the one the client runs. */
    private Object version(Req r) {
        JsonObject rel = st.seed.getAsJsonObject("release");
        return rel != null && !str(rel, "versionNum").equals(r.p("currentVersion")) ? ok("version", rel) : ok();
    }

    private Object loginCode(Req r) {
        String key = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString().substring(0, 16);
        st.loginKeys.put(key, secret);
        JsonObject o = ok("key", key);
        o.addProperty("", secret);
        return o;
    }

    private Object login(Req r) throws Exception {
        JsonObject u = st.findLogin(r.p("username"), r.p("tenantId"));
        String secret = st.loginKeys.remove(r.p("key"));
        String pwd = secret == null ? r.p("password") : decrypt(secret, r.p("password"));
        if (u == null || !pwd.equals(str(u, "password"))) return fail("用户名或密码错误");
        String uid = str(u, "userId"), lastDev = str(u, "devId");
        synchronized (st) { u.addProperty("devId", r.p("devId")); }
        String token = st.newSession(uid);
        push(uid, "/user/exchange/amq.direct/mobile-login-new", r.p("devId"));
        r.cookies = new String[] {cookie(token, "/"), cookie(token, IM.substring(0, IM.length() - 1))};
        JsonObject t = st.tenants.get(str(u, "tenantId"));
        JsonObject res = st.withDepts(st.profile(uid, uid));
        res.addProperty("tenantVersion", str(t, "tenantVersion"));
        res.add("microSnsAndInfo", obj("microInfoEnableStatus", "1", "microInfoId", str(t, "microInfoId"), "microInfoKey", str(t, "microInfoKey"),
                "microSnsEnableStatus", "1", "", "", "microSnsKey", str(t, "microSnsKey")));
        return ok("result", res, "devId", lastDev.isEmpty() ? r.p("devId") : lastDev);
    }

    static String cookie(String token, String path) {
        return "SID=" + token + "; Path=" + path + "; Max-Age=" + MAX_AGE + "; Expires="
                + java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusSeconds(MAX_AGE)) + "; HttpOnly";
    }

    /** Undoes PasswordEncryptor: AES/ECB/PKCS5 keyed by SHA-256(key)[0..16], Base64 text. */
    static String decrypt(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 0, 16, "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    /** The user's pending screenshot notice, the count of others' feeds published since the user last read the feeds, IM/disk permits. */
    private Object refreshAll(Req r) {
        JsonObject u = st.users.get(r.user), d = obj("imPermit", str(u, "imPermit"), "panPermit", str(u, "panPermit"));
        int n = 0;
        synchronized (st) {
            for (JsonObject f : groupRoutes.feeds)
                if (groupRoutes.visible(f, r.user) && !str(f, "userId").equals(r.user) && Long.parseLong(str(f, "createTime")) > (u.has("feedsSeen") ? u.get("feedsSeen").getAsLong() : 0)) n++;
        }
        d.addProperty("refresh_microblog_publish", n);
        if (u.has("screenshotNotice")) d.add("notification_screenshot", obj("msg", str(u, "screenshotNotice")));
        return ok("data", d.toString());
    }

    /** A user's state (tests set what the backend would hold, e.g. screenshotNotice, imPermit). */
    public JsonObject user(String id) { return st.users.get(id); }

    /** A release newer than the app (the update check then answers it); null versionNum withdraws it. */
    public void release(String versionNum, String updateType, String info) {
        if (versionNum == null) st.seed.remove("release");
        else st.seed.add("release", obj("versionNum", versionNum, "updateType", updateType, "updateInfo", info, "downloadUri", baseUrl() + "/download/app.apk"));
    }

    /** Runs a call as the user, the way the app's request would (tests: what another user does). */
    public String call(String user, String path, String... kv) throws Exception {
        Req r = new Req();
        r.p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.p.put(kv[i], kv[i + 1]);
        r.user = user;
        Route h = routes.get(path);
        for (int i = path.lastIndexOf('/'); h == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
            h = routes.get(path.substring(0, i + 1));
            r.rest = path.substring(i + 1);
        }
        return String.valueOf(h.handle(r));
    }

    private Object userInfo(Req r) {
        JsonObject p = st.profile(r.p("userId").isEmpty() ? r.user : r.p("userId"), r.user);
        return p == null ? fail("用户不存在") : ok("result", st.withDepts(p));
    }

    private Object setting(Req r, String key) {
        synchronized (st) { st.settings(r.user).addProperty(key, r.rest.equals("1") ? "1" : "0"); }
        return ok();
    }

    private Object friends(Req r) {
        JsonArray a = new JsonArray();
        synchronized (st) { for (JsonElement f : arr(st.users.get(r.user), "friends")) a.add(st.profile(f.getAsString(), r.user)); }
        return ok("friends", a);
    }

    private Object friendUnread(Req r) {
        JsonArray a = new JsonArray();
        synchronized (st) {
            for (JsonObject q : st.friendRequests)
                if (str(q, "friendId").equals(r.user) && !q.get("read").getAsBoolean())
                    a.add(obj("friendId", str(q, "senderId"), "friendName", str(st.users.get(str(q, "senderId")), "userName")));
        }
        return ok("result", a);
    }

    private Object friendRead(Req r) {
        synchronized (st) { for (JsonObject q : st.friendRequests) if (str(q, "friendId").equals(r.user)) q.addProperty("read", true); }
        return ok();
    }

    private Object applyUnread(Req r) {
        int n = 0;
        synchronized (st) {
            for (JsonObject a : ImRoutes.last.applies) n += str(st.groups.get(str(a, "groupId")), "creatorId").equals(r.user) && str(a, "status").equals("0") ? 1 : 0;
        }
        return ok("data", obj("count", n));
    }

    private Object deviceSave(Req r) {
        synchronized (st) { st.users.get(r.user).add("device", obj("deviceId", r.p("deviceId"), "deviceType", r.p("deviceType"), "maker", r.p("maker"))); }
        return ok();
    }

    private Object teamMembers(Req r) {
        JsonObject g = st.groups.get(r.p("teamId"));
        if (g == null) return fail("群组不存在");
        JsonArray a = new JsonArray();
        synchronized (st) { for (JsonElement m : arr(g, "members")) a.add(st.profile(m.getAsString(), r.user)); }
        return ok("data", a);
    }

    /** The user's messages not yet confirmed, with the recalls, deletes and clears made since the last fetch. */
    private Object unpushed(Req r, boolean group) {
        JsonObject c = st.changes(r.user, group);
        return ok("data", st.unpushed(r.user, group), "recall", c.get("recall"), "delete", c.get("delete"), "clear", c.get("clear"));
    }

    private Object removeUnpushed(Req r) {
        for (String pair : r.p("groupLastRecordIds").split(",")) {
            String gid = pair.split(":")[0];
            for (JsonElement m : st.unpushed(r.user, true)) if (str(m.getAsJsonObject(), "recipient").equals(gid)) st.confirm(str(m.getAsJsonObject(), "id"), r.user);
        }
        return ok();
    }

    private Object appToken(Req r) {
        if (!r.p("userId").equals(r.user)) return fail("用户不匹配");
        String t = UUID.randomUUID().toString().replace("-", "");
        st.appTokens.put(t, r.user);
        return ok("token", t);
    }

    /** The H5 home: the tenant's notices, greeting the user of the session or of the urlToken. */
    private Object homePage(Req r) {
        String uid = r.user != null ? r.user : st.appTokens.get(r.p("urlToken"));
        JsonObject u = uid == null ? null : st.users.get(uid);
        JsonObject t = st.tenants.get(u != null ? str(u, "tenantId") : st.tenants.keySet().iterator().next());
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + str(t, "tenantName") + "</title></head><body><h1>"
                + str(t, "tenantName") + "</h1>" + (u == null ? "" : "<p>" + str(u, "userName") + "</p>") + "<ul>");
        for (JsonElement a : st.seed.getAsJsonArray("articles")) b.append("<li><b>").append(str(a.getAsJsonObject(), "title")).append("</b> ").append(str(a.getAsJsonObject(), "content")).append("</li>");
        return b.append("</ul></body></html>").toString();
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** The H5 register page: the tenants a new user can join. */
    private Object registerPage(Req r) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject t : st.tenants.values()) b.append("<li>").append(str(t, "tenantName")).append("</li>");
        return page("注册", b.append("</ul>").toString());
    }

    /** The knowledge home of the user named by thirdId, for the user of the urlToken: name, post and department. */
    private Object knowledgePage(Req r) {
        JsonObject u = st.users.get(r.p("thirdId"));
        if (st.appTokens.get(r.p("urlToken")) == null || u == null) return fail("未登录");
        return page("知识家园", "<p>" + str(u, "userName") + " " + str(u, "pos") + "</p><p>" + str(u, "dept") + "</p>");
    }

    /** The session user's read history: the articles of the tenant's home page. */
    private Object historyPage(Req r) {
        StringBuilder b = new StringBuilder("<p>" + str(st.users.get(r.user), "userName") + "</p><ul>");
        for (JsonElement a : st.seed.getAsJsonArray("articles")) b.append("<li>").append(str(a.getAsJsonObject(), "title")).append("</li>");
        return page("最近阅读", b.append("</ul>").toString());
    }

    /** The release's package: a zip holding the release's description. */
    private Object download(Req r) throws IOException {
        JsonObject rel = st.seed.getAsJsonObject("release");
        if (rel == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no release");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            z.putNextEntry(new java.util.zip.ZipEntry("release.json"));
            z.write(rel.toString().getBytes("UTF-8"));
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/vnd.android.package-archive", new java.io.ByteArrayInputStream(out.toByteArray()), out.size());
    }

    private Object microApps(Req r) {
        JsonObject u = st.users.get(r.user), d = st.depts.get(str(u, "deptId"));
        JsonArray apps = new JsonArray(), mine = groupRoutes.owned(r.user);
        for (JsonElement e : st.seed.getAsJsonArray("apps")) {
            if (!State.has(mine, str(e.getAsJsonObject(), "appId"))) continue;
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("logo", r.base + str(a, "logo"));
            a.addProperty("redirectUri", r.base + str(a, "redirectUri"));
            a.addProperty("ownState", "1");
            apps.add(a);
        }
        JsonArray res = new JsonArray();
        res.add(obj("orgId", str(d, "deptId"), "orgName", str(d, "name"), "admin", false, "personal", false, "appList", apps));
        return ok("result", res);
    }

    // ---------------- HTTP plumbing ----------------

    private NanoHTTPD.Response serveHttp(NanoHTTPD.IHTTPSession s) {
        Req r = new Req();
        try {
            Map<String, String> files = new HashMap<>();
            String ct = s.getHeaders().get("content-type"); // multipart part headers (file names) are UTF-8, not NanoHTTPD's US-ASCII default
            if (ct != null && ct.startsWith("multipart/") && !ct.contains("charset")) s.getHeaders().put("content-type", ct + "; charset=UTF-8");
            if (s.getMethod() == NanoHTTPD.Method.POST && ct != null && ct.startsWith("application/json") && !ct.contains("charset")) {
                byte[] b = new byte[Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0"))];
                new java.io.DataInputStream(s.getInputStream()).readFully(b);
                files.put("postData", new String(b, java.nio.charset.StandardCharsets.UTF_8));
            } else if (s.getMethod() == NanoHTTPD.Method.POST || s.getMethod() == NanoHTTPD.Method.PUT) s.parseBody(files);
            r.p = new LinkedHashMap<>(s.getParms());
            r.files = files;
            for (Map.Entry<String, String> f : files.entrySet()) // a multipart text part with a Content-Type arrives as a temp file
                if (r.p.containsKey(f.getKey()) && r.p.get(f.getKey()) == null) r.p.put(f.getKey(), new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(f.getValue())), "UTF-8"));
            String json = files.get("postData");
            if (json != null && json.trim().startsWith("{"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
                    r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            r.sid = sidOf(s.getHeaders().get("cookie"));
            r.user = r.sid == null ? null : st.sessions.get(r.sid);
            r.base = "http://" + s.getHeaders().get("host");
            String path = s.getUri();
            if (LOG) System.out.println("stub: " + s.getMethod() + " " + path + " " + r.p + (r.user == null ? "" : " as " + r.user));
            Route h = routes.get(path);
            for (int i = path.lastIndexOf('/'); h == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
                h = routes.get(path.substring(0, i + 1));
                r.rest = path.substring(i + 1);
            }
            if (h == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
            if (r.user == null && !PUBLIC.contains(path))
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.UNAUTHORIZED, "application/json;charset=UTF-8", obj("code", "-1", "msg", "未登录").toString());
            Object out = h.handle(r);
            if (out instanceof NanoHTTPD.Response) return (NanoHTTPD.Response) out;
            boolean html = out instanceof String;
            NanoHTTPD.Response res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, html ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8", out.toString());
            if (r.cookies != null) {
                // NanoHTTPD keeps one value per header name: the second cookie goes under another letter case.
                res.addHeader("Set-Cookie", r.cookies[0]);
                res.addHeader("set-cookie", r.cookies[1]);
            }
            return res;
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    String userOf(String cookieHeader) {
        String sid = sidOf(cookieHeader);
        return sid == null ? null : st.sessions.get(sid);
    }

    String sidOf(String cookieHeader) {
        if (cookieHeader == null) return null;
        Matcher m = SID.matcher(cookieHeader);
        while (m.find()) if (st.sessions.containsKey(m.group(1))) return m.group(1);
        return null;
    }

    private class Http extends NanoWSD {
        Http(int port) { super("127.0.0.1", port); }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) { return new Conn(handshake); }

        @Override
        protected Response serveHttp(IHTTPSession session) { return StubServer.this.serveHttp(session); }
    }

    // ---------------- STOMP over WebSocket (SockJS raw framing: "o", a["..."]) ----------------

    private static final String SINGLE = "/user/exchange/amq.direct/mobile-messages", SECURITY = "/user/exchange/amq.direct/security-mobile-messages",
            GROUP_MSG = "/topic/discussiongroup-messages-", GROUP_CHANGE = "/topic/discussiongroup-change-";
    private static final Pattern HISTORY = Pattern.compile("/app/mobile-chat-records-(user|discussiongroup)-(.+)-(now|\\d+)"),
            CONFIRM = Pattern.compile("/app/remove-unpushed-(.+)-(single|group)"), RECENT_DELETE = Pattern.compile("/app/recent-delete-(.+)-([^-]+)-([^-]+)");

    private class Conn extends NanoWSD.WebSocket {
        final String user;
        final Map<String, String> subs = new ConcurrentHashMap<>();

        Conn(NanoHTTPD.IHTTPSession hs) {
            super(hs);
            user = userOf(hs.getHeaders().get("cookie"));
            if (LOG) System.out.println("stub: ws open " + hs.getUri() + " as " + user);
        }

        @Override
        protected void onOpen() { out("o"); }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean remote) {
            if (user != null && conns.containsKey(user)) conns.get(user).remove(this);
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame f) { }

        @Override
        protected void onException(IOException e) { onClose(null, null, true); }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame f) {
            String text = f.getTextPayload().trim();
            if (LOG) System.out.println("stub: ws <- " + text.replace('\n', '|'));
            if (text.startsWith("[")) for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) frame(e.getAsString());
            else frame(text);
        }

        void out(String s) {
            if (LOG) System.out.println("stub: ws -> " + s.replace('\n', '|'));
            try { send(s); } catch (IOException e) { onClose(null, null, true); }
        }

        void stomp(String frame) {
            JsonArray a = new JsonArray();
            a.add(frame + "\u0000");
            out("a" + a);
        }

        void message(String dest, String subId, Object data) {
            stomp("MESSAGE\ndestination:" + dest + "\nsubscription:" + subId + "\nmessage-id:" + seq.incrementAndGet()
                    + "\ncontent-type:application/json;charset=UTF-8\n\n" + (data instanceof String ? data : obj("code", "1", "data", data)));
        }

        void frame(String raw) {
            int end = raw.indexOf("\n\n");
            if (end < 0) return;
            String[] head = raw.substring(0, end).split("\n");
            String body = raw.substring(end + 2).replace("\u0000", "").trim();
            Map<String, String> h = new HashMap<>();
            for (int i = 1; i < head.length; i++) if (head[i].contains(":")) h.put(head[i].substring(0, head[i].indexOf(':')), head[i].substring(head[i].indexOf(':') + 1));
            String dest = h.getOrDefault("destination", "");
            switch (head[0].trim()) {
                case "CONNECT":
                    if (user == null) { stomp("ERROR\nmessage:unauthorized\n\n"); return; }
                    conns.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(this);
                    stomp("CONNECTED\nversion:1.1\nheart-beat:20000,20000\nuser-name:" + user + "\n\n");
                    break;
                case "SUBSCRIBE":
                    subs.put(dest, h.getOrDefault("id", ""));
                    if (dest.startsWith("/app/")) message(dest, subs.get(dest), request(dest));
                    break;
                case "UNSUBSCRIBE":
                    subs.values().remove(h.get("id"));
                    break;
                case "SEND":
                    chat(dest, h.get("recipients"), body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject());
                    break;
                default:
            }
        }

        /** Answer to a SUBSCRIBE of an /app/ destination (a request answered once). */
        Object request(String dest) {
            Matcher m;
            if (dest.equals("/app/panel-mobile-recent")) return obj("datas", st.recent(user));
            if (dest.equals("/app/discussiongroup-obtain")) {
                JsonArray a = new JsonArray();
                for (JsonObject g : st.groupsOf(user))
                    a.add(obj("id", str(g, "id"), "type", State.clientType(str(g, "type")), "name", str(g, "name"), "count", arr(g, "members").size(), "creatorId", str(g, "creatorId"), "avatar", str(g, "avatar")));
                return obj("datas", a);
            }
            if ((m = HISTORY.matcher(dest)).matches()) return obj("datas", st.history(user, m.group(2), m.group(1).equals("discussiongroup"), m.group(3)));
            if ((m = CONFIRM.matcher(dest)).matches()) st.confirm(m.group(1), user);
            if (dest.startsWith("/app/discussiongroup-member-obtain-")) return obj("datas", members(dest.substring(35)));
            if (dest.startsWith("/app/discussiongroup-quit-")) quit(dest.substring(26));
            if (dest.startsWith("/app/mobile-security-chat-open-")) ImRoutes.secret(StubServer.this, user, dest.substring(31), true);
            if (dest.startsWith("/app/mobile-security-chat-close-")) ImRoutes.secret(StubServer.this, user, dest.substring(32), false);
            if (dest.startsWith("/app/panel-ask-users-")) {
                String uid = dest.substring(21);
                JsonArray a = new JsonArray();
                a.add(obj("online", ImRoutes.online(StubServer.this, uid, user), "imPermit", str(st.users.get(uid), "imPermit")));
                return obj("datas", a);
            }
            return new JsonObject();
        }

        void quit(String gid) {
            JsonObject g = st.groups.get(gid);
            if (g == null) return;
            if (str(g, "creatorId").equals(user)) { // the creator's quit dissolves the group
                synchronized (st) { st.groups.remove(gid); }
                groupChange(gid, arr(g, "members"), "dissolved", gid);
                return;
            }
            synchronized (st) {
                JsonArray ms = arr(g, "members");
                for (int i = ms.size() - 1; i >= 0; i--) if (ms.get(i).getAsString().equals(user)) ms.remove(i);
            }
            membersChanged(gid, user);
        }

        void chat(String dest, String recipients, JsonObject b) { StubServer.this.chat(user, dest, recipients, b); }
    }

    /** The members of a group as its member list gives them. */
    JsonArray members(String gid) {
        JsonArray a = new JsonArray();
        JsonObject g = st.groups.get(gid);
        if (g != null) synchronized (st) {
            for (JsonElement e : arr(g, "members")) {
                JsonObject u = st.users.get(e.getAsString());
                a.add(obj("id", str(u, "userId"), "name", str(u, "userName"), "imPermit", str(u, "imPermit"), "pos", str(u, "pos")));
            }
        }
        return a;
    }

    /** Tells the group's members of a join (left blank) or of the member who left. */
    void membersChanged(String gid, String left) { groupChange(gid, arr(st.groups.get(gid), "members"), "user", left); }

    /** A group's change notice to the users: "user" (blank or the member who left), "dissolved" or "name" (the new name, also as name). */
    void groupChange(String gid, JsonArray to, String type, String value) {
        JsonObject change = obj("type", type, "value", value);
        if (type.equals("name")) change.addProperty("name", value);
        for (JsonElement e : to) push(e.getAsString(), GROUP_CHANGE + gid, change);
    }

    /** A STOMP SEND of user (also for tests: what another user sends reaches the app as a push). */
    public void chat(String user, String dest, String recipients, JsonObject b) {
        if (recipients == null) recipients = str(b, "recipients");
        String id = str(b, "id").isEmpty() ? str(b, "bizParam") : str(b, "id");
        JsonObject file = b.has("fileInfo") && b.get("fileInfo").isJsonObject() ? b.getAsJsonObject("fileInfo") : null;
        JsonArray refer = b.has("referUserIds") && b.get("referUserIds").isJsonArray() ? b.getAsJsonArray("referUserIds") : null;
        Matcher m;
        if (dest.equals("/app/chat") || dest.equals("/app/mobile-security-chat")) {
            boolean sec = dest.endsWith("security-chat");
            JsonObject msg = st.addMessage(id, user, recipients, sec ? "security" : "user", str(b, "msg"), file, refer);
            if (msg == null) return;
            push(recipients, sec ? SECURITY : SINGLE, State.wire(msg));
            push(user, sec ? SECURITY : SINGLE, State.wire(msg));
            if (!sec && str(st.users.get(recipients), "assistant").equals("1")) ContactRoutes.answer(this, user, msg);
        } else if (dest.equals("/app/discussiongroup-chat")) {
            JsonObject g = st.groups.get(recipients);
            JsonObject msg = g == null ? null : st.addMessage(id, user, recipients, str(g, "type"), str(b, "msg"), file, refer);
            if (msg == null) return;
            for (JsonElement e : arr(g, "members")) push(e.getAsString(), GROUP_MSG + recipients, State.wire(msg));
        } else if (dest.startsWith("/app/mobile-security-chat-invite-")) {
            synchronized (st) { ImRoutes.last.invites.add(user + ">" + dest.substring(33)); }
        } else if ((m = RECENT_DELETE.matcher(dest)).matches()) {
            st.hideRecent(user, m.group(1));
        }
    }

    /** True while the user has an open IM socket. */
    public boolean online(String userId) { return conns.containsKey(userId) && !conns.get(userId).isEmpty(); }

    /** Pushes data to every open socket of the user that subscribed to dest. */
    void push(String userId, String dest, Object data) {
        for (Conn c : conns.getOrDefault(userId, ConcurrentHashMap.newKeySet())) {
            String sub = c.subs.get(dest);
            if (sub != null) c.message(dest, sub, data);
        }
    }
}
