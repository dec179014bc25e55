/*
 * Serves the account part of the stub backend: profile edits, password reset and change, mobile
 * sign-up by SMS code, saved collections of chat messages, and avatars. register must run first:
 * it binds the server whose State the static test helpers read, loads the /account.json seed,
 * fills missing profile fields of the users present, and resets collections and avatars to the
 * seed. Route handlers and helpers share the static maps here; each change locks State on itself,
 * and the collections list on itself. Sign-up and reset run in order: sms/code stores a code,
 * sms/check trades it for a token, and register/mobile or password/reset spends that token.
 */
package stubserver;

import static stubserver.State.str;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Routes of the stub backend for account: profile, password, settings, collections, QR cards. */
public final class AccountRoutes {
    private static final String U = "/snap-user-org/";
    static final String AVATAR = "/snap-engine-file/avatar/obtain/";
    /** mobile -> SMS code sent, and mobile -> token handed out for a checked code. */
    static final Map<String, String> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
    /**
     * Set by register; the static helpers that read srv.st throw a NullPointerException before it
     * runs.
     */
    private static StubServer srv;
    /**
     * The parsed /account.json, read for its dictionary, profile defaults and seed collections.
     */
    static JsonObject seed;
    /** Collected messages of every user (field owner), newest last. */
    static final List<JsonObject> collections = new ArrayList<>();
    /** userId -> avatar uploaded and not yet taken, userId (or a team's avatar id) -> avatar in use. */
    static final Map<String, byte[]> uploaded = new ConcurrentHashMap<>(), avatars = new ConcurrentHashMap<>();
    /** Avatar id -> time it was put in use. */
    static final Map<String, Long> dates = new ConcurrentHashMap<>();

    private AccountRoutes() {
    }

    /** The SMS code the server last sent to a mobile (what the user reads on the phone). */
    public static String smsCode(String mobile) { return codes.get(mobile); }

    /** Sets a user's password in the server's state (tests restore seed users with it). */
    public static void setPassword(String loginName, String pwd) {
        // Every user with that loginName gets the password, not only the first one.
        synchronized (srv.st) { for (JsonObject u : srv.st.users.values()) if (loginName.equals(str(u, "loginName"))) u.addProperty("password", pwd); }
    }

    /** Sets a field of a user in the server's state (tests restore seed values with it). */
    public static void setUserField(String userId, String key, String value) {
        synchronized (srv.st) { srv.st.users.get(userId).addProperty(key, value); }
    }

    /** A field of a user as the server holds it; "settings.x" reads the message settings. */
    public static String userField(String userId, String key) {
        synchronized (srv.st) {
            // "settings." is 9 characters long, so the key "settings.sound" reads key "sound" of
            // State.settings(userId).
            return key.startsWith("settings.") ? str(srv.st.settings(userId), key.substring(9)) : str(srv.st.users.get(userId), key);
        }
    }

    /** The ids of the collections a user holds now. */
    public static List<String> collectionIds(String userId) {
        List<String> l = new ArrayList<>();
        // Ids come in stored order, oldest first.
        synchronized (collections) { for (JsonObject c : collections) if (str(c, "owner").equals(userId)) l.add(str(c, "id")); }
        return l;
    }

    /** The avatar the server holds for a user, or null. */
    public static byte[] avatar(String userId) { return avatars.get(userId); }

    static void register(StubServer s) {
        srv = s;
        State st = s.st;
        // The seed is parsed again on each register. The collections are deep copies, so editing a
        // remark changes the list and never the seed.
        seed = JsonParser.parseReader(new InputStreamReader(AccountRoutes.class.getResourceAsStream("/account.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // seedProfile only adds fields a user lacks, so values already in State win over the
        // profile defaults.
        synchronized (st) { for (JsonObject u : st.users.values()) seedProfile(u); }
        collections.clear();
        avatars.clear();
        dates.clear();
        for (JsonElement e : seed.getAsJsonArray("collections")) collections.add(e.getAsJsonObject().deepCopy());
        s.route(StubServer.IM + "user/dictionary", r -> ok("data", seed.get("dictionary")));
        s.route(StubServer.IM + "user/update", r -> update(st, r.user, r.p("fieldName"), r.p("fieldValue")));
        s.route(StubServer.IM + "user/update/", r -> {
            // The path form field/value splits at the first slash only: rest "pos/a/b" gives field
            // "pos" and value "a/b", and rest "pos" gives an empty value.
            String[] fv = r.rest.split("/", 2);
            return update(st, r.user, fv[0], fv.length > 1 ? fv[1] : "");
        });
        s.route(StubServer.IM + "collection/list", r -> {
            // Paging: an empty time lists from the newest entry; otherwise only entries strictly
            // older than time are listed, so a client passes the time of the last entry it got to
            // fetch the next page.
            long before = r.p("time").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("time"));
            JsonArray a = new JsonArray();
            synchronized (collections) {
                // Walks from the end (newest first) and stops after 20 of the caller's own
                // entries.
                for (int i = collections.size() - 1; i >= 0 && a.size() < 20; i--) {
                    JsonObject c = collections.get(i);
                    if (str(c, "owner").equals(r.user) && c.get("time").getAsLong() < before) a.add(view(st, c));
                }
            }
            return ok("result", a);
        });
        s.route(StubServer.IM + "collection/save", r -> {
            JsonObject m = null;
            // The loop does not stop at the first hit, so if ids repeat, the last matching message
            // the user takes part in is saved.
            synchronized (st) { for (JsonObject x : st.messages) if (str(x, "id").equals(r.p("id")) && st.involves(x, r.user)) m = x; }
            if (m == null) return fail("消息不存在");
            // Only the text and a non-empty fmfb file object are kept, and the stored message is a
            // JSON string, not an object.
            JsonObject msg = State.obj("msg", str(m.getAsJsonObject("message"), "msg"));
            JsonObject file = m.getAsJsonObject("message").getAsJsonObject("fmfb");
            if (file != null && file.size() > 0) msg.add("file", file);
            JsonObject c = State.obj("id", UUID.randomUUID().toString(), "owner", r.user, "type", str(m, "type"), "sender", str(m, "sender"),
                    "recipient", str(m, "recipient"), "time", System.currentTimeMillis(), "message", msg.toString(), "remarks", new JsonArray());
            synchronized (collections) { collections.add(c); }
            return ok("msg", "收藏成功");
        });
        s.route(StubServer.IM + "collection/delete", r -> {
            synchronized (collections) {
                // Only an entry the caller owns can be removed; the id of another user's entry
                // fails the same way as an unknown id.
                if (!collections.removeIf(c -> str(c, "id").equals(r.p("id")) && str(c, "owner").equals(r.user))) return fail("收藏不存在");
            }
            return ok("msg", "已取消收藏");
        });
        s.route(StubServer.IM + "collection/remark", r -> {
            synchronized (collections) {
                for (JsonObject c : collections)
                    if (str(c, "id").equals(r.p("id")) && str(c, "owner").equals(r.user)) {
                        JsonArray rm = new JsonArray();
                        // Remarks are replaced, not appended: the array holds at most the one
                        // given remark, and an empty remarks value clears it.
                        if (!r.p("remarks").isEmpty()) rm.add(r.p("remarks"));
                        c.add("remarks", rm);
                        return ok();
                    }
            }
            return fail("收藏不存在");
        });
        s.route("/CloudPushANC/mobile/avatar/upload", r -> {
            String f = r.files.get("image"), id = r.p("id");
            boolean team = r.p("avatarType").equals("team"); // a team's avatar is in use at once, under its own id; the team takes it on team/update
            // A user may upload only under their own id. A team id must be non-empty and must not
            // be a user id, so a team avatar cannot replace a user's.
            if (f == null || (team ? id.isEmpty() || st.users.containsKey(id) : !id.equals(r.user))) return fail("上传失败");
            byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(f));
            // A user's upload waits in uploaded until /co/avatar/user/update puts it in use; a
            // second upload before that replaces the first.
            if (!team) uploaded.put(r.user, b);
            else use(id, b);
            return ok();
        });
        s.route("/co/avatar/user/update", r -> {
            // The pending upload is removed before the id check, so a call whose id is not the
            // caller's also drops it.
            byte[] b = uploaded.remove(r.user);
            if (b == null || !r.p("id").equals(r.user)) return fail("没有上传头像");
            use(r.user, b);
            return ok();
        });
        // For each comma-separated avatar id that resolves to an avatar in use, gives the time it
        // was put in use as a millisecond string; ids without an avatar are left out.
        s.route(AVATAR + "uploaddates", r -> {
            JsonArray a = new JsonArray();
            for (String id : r.p("avatarIdList").split(",")) {
                String key = key(st, id);
                if (key != null && dates.containsKey(key)) a.add(State.obj("imageId", id, "uploadDate", String.valueOf(dates.get(key))));
            }
            return ok("data", a);
        });
        s.route(AVATAR, r -> {
            String key = key(st, r.rest);
            byte[] b = key == null ? null : avatars.get(key);
            // An unresolvable path, or an id with no avatar, gets a plain-text 404. Any stored
            // bytes are served as image/jpeg, whatever was uploaded.
            return b == null ? fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no avatar")
                    : fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.OK, "image/jpeg", new java.io.ByteArrayInputStream(b), b.length);
        });
        // These sign-up and reset steps come before any login. They are added to
        // StubServer.PUBLIC, as use does for the avatar paths.
        StubServer.PUBLIC.add(U + "sms/code");
        StubServer.PUBLIC.add(U + "sms/check");
        StubServer.PUBLIC.add(U + "password/reset");
        StubServer.PUBLIC.add(U + "register/mobile");
        s.route(U + "sms/code", r -> {
            JsonObject u = byMobile(st, r.p("mobile"), r.p("tenantId"));
            // With type register the mobile must be unused; with any other type it must belong to
            // a user, within tenantId when one is given.
            if (r.p("type").equals("register") ? u != null : u == null) return fail(u != null ? "该手机号已注册" : "该手机号未注册");
            // %06d pads the draw to six digits, so 4821 becomes "004821".
            codes.put(r.p("mobile"), String.format("%06d", new Random().nextInt(1000000)));
            return ok();
        });
        s.route(U + "sms/check", r -> {
            String c = codes.get(r.p("mobile"));
            if (c == null || !c.equals(r.p("code"))) return fail("验证码错误");
            String t = UUID.randomUUID().toString();
            tokens.put(r.p("mobile"), t);
            return ok("data", t);
        });
        s.route(U + "password/reset", r -> {
            JsonObject u = byMobile(st, r.p("mobile"), r.p("tenantId"));
            // The code here is the token sms/check returned, not the SMS code. It is spent only on
            // success, so a request whose repeated password does not match can be retried.
            if (u == null || !r.p("code").equals(tokens.get(r.p("mobile")))) return fail("验证码已失效");
            if (!r.p("newpwd").equals(r.p("repeatpwd"))) return fail("两次密码不一致");
            synchronized (st) { u.addProperty("password", r.p("newpwd")); }
            tokens.remove(r.p("mobile"));
            return ok();
        });
        s.route(U + "register/mobile", r -> {
            String m = r.p("mobile");
            if (byMobile(st, m, r.p("tenantId")) != null) return fail("该手机号已注册");
            // The token is removed before it is compared, so a wrong code also spends it and the
            // SMS code must be checked again.
            if (!r.p("code").equals(tokens.remove(m))) return fail("验证码已失效");
            // The id counts users: with three users the new one is "u4". An empty tenantId takes
            // the first key that st.tenants yields.
            String id = "u" + (st.users.size() + 1), t = r.p("tenantId").isEmpty() ? st.tenants.keySet().iterator().next() : r.p("tenantId");
            synchronized (st) {
                st.users.put(id, State.obj("userId", id, "loginName", m, "password", r.p("userPwd"), "tenantId", t, "userName", r.p("userName"),
                        "mobilephone", m, "deptId", "", "dept", "", "pos", "", "gender", "", "email", "", "role", "0", "imPermit", "1", "panPermit", "1"));
                // Runs inside the same lock and fills the profile defaults the new user still
                // lacks.
                seedProfile(st.users.get(id));
            }
            return ok();
        });
        s.route(U + "password/modify", r -> {
            JsonObject u = st.users.get(r.user);
            // The original password is checked before the repeat, so a wrong original password
            // fails first.
            if (!r.p("originalPwd").equals(str(u, "password"))) return fail("原密码错误");
            if (!r.p("newPwd").equals(r.p("repeatNewPwd"))) return fail("两次密码不一致");
            synchronized (st) { u.addProperty("password", r.p("newPwd")); }
            return ok();
        });
    }

    static void use(String id, byte[] b) {
        avatars.put(id, b);
        dates.put(id, System.currentTimeMillis());
        // Adds every size path of the id to StubServer.PUBLIC: id "t1" adds
        // "/snap-engine-file/avatar/obtain/t1_user_mobile_small" and three more.
        for (String size : new String[] {"small", "middle", "large", "original"}) StubServer.PUBLIC.add(AVATAR + id + "_user_mobile_" + size);
    }

    /** The avatar id an avatar path names: {id}_user_mobile_{size}, or {groupId}_discussionGroup for the avatar the group took. */
    static String key(State st, String path) {
        // Keeps only the text before the first underscore, so "u1_user_mobile_large" gives "u1".
        String id = path.split("_")[0];
        if (!path.endsWith("_discussionGroup")) return id;
        // For "g7_discussionGroup" the key is the avatar field of group g7. An unknown group gives
        // null, which the routes treat as having no avatar.
        synchronized (st) { return st.groups.containsKey(id) ? str(st.groups.get(id), "avatar") : null; }
    }

    static void seedProfile(JsonObject u) {
        // Defaults are deep-copied, so two users never share one JsonElement; fields already
        // present stay as they are.
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("profile").entrySet()) if (!u.has(e.getKey())) u.add(e.getKey(), e.getValue().deepCopy());
    }

    /** A profile field the user edits; name is the userName others see. */
    static JsonObject update(State st, String uid, String field, String value) {
        JsonObject u = st.users.get(uid);
        // Identity and password fields cannot be set through this route; password/modify and
        // password/reset change the password.
        if (field.isEmpty() || field.equals("password") || field.equals("userId") || field.equals("loginName")) return fail("字段不可修改");
        if (field.equals("name") && value.isEmpty()) return fail("姓名不能为空");
        synchronized (st) {
            // These switches are stored as numbers: "1" gives 1, and any other value, the empty
            // one included, gives 0.
            if (field.equals("hide") || field.equals("hideMobile") || field.equals("friendSwitch")) u.addProperty(field, value.equals("1") ? 1 : 0);
            else u.addProperty(field.equals("name") ? "userName" : field, value);
        }
        return ok();
    }

    /** A collection as the list shows it: the sender's name, position and department filled in. */
    static JsonObject view(State st, JsonObject c) {
        // The stored entry stays as it is; owner is dropped from the copy only.
        JsonObject v = c.deepCopy(), u = st.users.get(str(c, "sender"));
        v.remove("owner");
        v.addProperty("senderName", str(u, "userName"));
        v.addProperty("senderPosition", str(u, "pos"));
        v.addProperty("senderDept", str(u, "dept"));
        return v;
    }

    static JsonObject byMobile(State st, String mobile, String tenantId) {
        synchronized (st) {
            // An empty tenantId matches a user of any tenant; the first match in the users'
            // iteration order is returned.
            for (JsonObject u : st.users.values()) if (mobile.equals(str(u, "mobilephone")) && (tenantId.isEmpty() || tenantId.equals(str(u, "tenantId")))) return u;
        }
        return null;
    }
}
