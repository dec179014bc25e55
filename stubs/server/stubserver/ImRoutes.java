package stubserver;

import static stubserver.State.arr;
import static stubserver.State.has;
import static stubserver.State.obj;
import static stubserver.State.str;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Routes of the stub backend for chat: recall, delete and clear of records, uploads, groups and their join requests. */
public final class ImRoutes {
    static final String SINGLE = "/user/exchange/amq.direct/mobile-messages", GROUP_MSG = "/topic/discussiongroup-messages-";
    final StubServer s;
    final State st;
    final List<JsonObject> applies = new ArrayList<>();

    private ImRoutes(StubServer s) {
        this.s = s;
        st = s.st;
    }

    static ImRoutes last;

    static void register(StubServer s) {
        ImRoutes m = last = new ImRoutes(s);
        String im = StubServer.IM;
        s.route(im + "mobile/record/recall/", m::recall);
        s.route(im + "mobile/record/delete/", m::delete);
        s.route(im + "mobile/record/clear/", m::clear);
        s.route("/CloudPushANC/mobile/file/voice/upload", r -> m.keep(r, "mfile", "fileId"));
        s.route("/CloudPushANC/file/upload", r -> m.keep(r, "mfiles", null));
        s.route("/snap-engine-file/mobile/file/voice/download", r -> get(r.p("fileId")));
        StubServer.PUBLIC.add("/snap-engine-file/mobile/file/voice/download");
        s.route("/snap-engine-file/image/obtain/", r -> get(r.rest));
        s.route("/snap-engine-file/file/download", r -> get(r.p("fileId")));
        s.route(im + "assistant/help", r -> ContactRoutes.help(s, r));
        s.route(im + "group/basic", m::groupBasic);
        s.route(im + "group/apply/join", m::applyJoin);
        s.route(im + "group/apply/list", m::applyList);
        s.route(im + "group/apply/update", m::applyUpdate);
        s.route(im + "group/invite", m::invite);
    }

    /** A record of the user's conversation chatObjectId (the other user or a group), or null. */
    JsonObject record(StubServer.Req r) {
        for (JsonObject m : st.messages)
            if (str(m, "id").equals(r.p("recordId")) && st.involves(m, r.user) && State.peer(m, r.user).equals(r.p("chatObjectId"))) return m;
        return null;
    }

    /** The sender takes back a message within 2 minutes: it becomes a recall notice, pushed to both sides. */
    Object recall(StubServer.Req r) {
        JsonObject m, wire;
        synchronized (st) {
            m = record(r);
            if (m == null || !str(m, "sender").equals(r.user)) return fail("消息不存在");
            if (System.currentTimeMillis() - m.get("time").getAsLong() > 2 * 60 * 1000) return fail("超过2分钟的消息不能撤回");
            JsonObject b = m.getAsJsonObject("message");
            b.addProperty("type", "system");
            b.addProperty("subType", "recall");
            b.addProperty("msg", str(m, "senderName") + "撤回了一条消息");
            b.add("fmfb", new JsonObject());
            wire = State.wire(m);
        }
        JsonArray recalled = new JsonArray();
        recalled.add(wire);
        if (State.isGroupType(str(m, "type"))) {
            for (JsonElement u : arr(st.groups.get(str(m, "recipient")), "members")) {
                st.change(u.getAsString(), m, "recall", recalled);
                s.push(u.getAsString(), GROUP_MSG + str(m, "recipient"), wire);
            }
        } else {
            for (String u : new String[] {str(m, "recipient"), r.user}) {
                st.change(u, m, "recall", recalled);
                s.push(u, SINGLE, wire);
            }
        }
        return ok();
    }

    /** Deletes one record from the user's own view of the conversation. */
    Object delete(StubServer.Req r) {
        synchronized (st) {
            JsonObject m = record(r);
            if (m == null) return fail("消息不存在");
            arr(m, "deletedFor").add(r.user);
            JsonArray ids = new JsonArray();
            ids.add(str(m, "id"));
            st.change(r.user, m, "delete", ids);
        }
        return ok();
    }

    /** Clears the user's view of a conversation up to now. */
    Object clear(StubServer.Req r) {
        synchronized (st) {
            int n = 0;
            JsonObject last = null;
            for (JsonObject m : st.messages)
                if (st.involves(m, r.user) && State.peer(m, r.user).equals(r.p("chatObjectId")) && !has(arr(m, "deletedFor"), r.user)) {
                    arr(m, "deletedFor").add(r.user);
                    last = m;
                    n++;
                }
            if (last != null) st.change(r.user, last, "clear", new com.google.gson.JsonPrimitive(String.valueOf(System.currentTimeMillis())));
            return ok("count", n);
        }
    }

    /** Groups by id (groupList, comma separated): members, creator, type "1" discussion / "3" team, open status. */
    Object groupBasic(StubServer.Req r) {
        JsonArray a = new JsonArray();
        synchronized (st) {
            for (String id : r.p("groupList").split(",")) {
                JsonObject g = st.groups.get(id);
                if (g == null) continue;
                JsonArray users = new JsonArray();
                for (JsonElement u : arr(g, "members")) users.add(u.getAsString());
                String t = str(g, "type");
                a.add(obj("id", id, "name", str(g, "name"), "count", users.size(), "creatorId", str(g, "creatorId"), "userList", users,
                        "type", t.equals("group") ? "1" : t.equals("teamGroup") ? "3" : t, "openStatus", str(g, "openStatus").isEmpty() ? "0" : str(g, "openStatus")));
            }
        }
        return ok("data", a);
    }

    /** A plain group takes the user in (its members are told); a team kind files the request with its message for the creator. */
    Object applyJoin(StubServer.Req r) {
        JsonObject g;
        synchronized (st) {
            g = st.groups.get(r.p("groupId"));
            if (g == null) return fail("群组不存在");
            if (has(arr(g, "members"), r.user)) return fail("已在群组中");
            JsonObject u = st.users.get(r.user);
            if (str(g, "type").equals("group")) arr(g, "members").add(r.user);
            else applies.add(obj("applyId", "ap" + (applies.size() + 1), "applyUserId", r.user, "applyUserName", str(u, "userName"), "avatar", "",
                    "groupId", str(g, "id"), "groupName", str(g, "name"), "groupType", str(g, "type"), "status", "0", "message", r.p("message")));
        }
        if (!str(g, "type").equals("group")) return ok("msg", "申请已发送，等待群主审核");
        s.membersChanged(str(g, "id"), "");
        return ok("msg", "已加入群组");
    }

    /** Join requests to the groups the user created. */
    Object applyList(StubServer.Req r) {
        JsonArray a = new JsonArray();
        synchronized (st) {
            for (JsonObject ap : applies) if (str(st.groups.get(str(ap, "groupId")), "creatorId").equals(r.user)) a.add(ap);
        }
        return ok("data", a);
    }

    Object applyUpdate(StubServer.Req r) {
        synchronized (st) {
            for (JsonObject ap : applies)
                if (str(ap, "applyId").equals(r.p("applyId"))) {
                    JsonObject g = st.groups.get(str(ap, "groupId"));
                    if (!str(g, "creatorId").equals(r.user)) return fail("无权限");
                    ap.addProperty("status", r.p("status"));
                    if (r.p.containsKey("message")) ap.addProperty("rejectMessage", r.p("message"));
                    if (r.p("status").equals("1") && !has(arr(g, "members"), str(ap, "applyUserId"))) arr(g, "members").add(str(ap, "applyUserId"));
                    return ok();
                }
        }
        return fail("申请不存在");
    }

    Object invite(StubServer.Req r) {
        synchronized (st) {
            JsonObject g = st.groups.get(r.p("discussionGroupId"));
            if (g == null || !has(arr(g, "members"), r.user)) return fail("群组不存在");
            for (String id : r.p("ids").split(",")) if (st.users.containsKey(id) && !has(arr(g, "members"), id)) arr(g, "members").add(id);
            return ok("count", arr(g, "members").size());
        }
    }

    static final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();

    /** Stores the uploaded part (a temp file the request drops) under a new id: {data:{fileId}} or {data:[{fileId}]} (list=null). */
    Object keep(StubServer.Req r, String part, String one) throws Exception {
        String f = r.files.get(part);
        if (f == null) return fail("没有文件");
        String id = keep(java.util.UUID.randomUUID().toString().replace("-", ""), f);
        JsonObject d = obj("fileId", id, "name", r.p(part));
        if (one != null) return ok("data", d);
        JsonArray a = new JsonArray();
        a.add(d);
        return ok("data", a);
    }

    /** Keeps the bytes of an uploaded temp file under the id (also for image/upload of GroupRoutes). */
    static String keep(String id, String tempFile) throws java.io.IOException {
        if (tempFile != null) files.put(id, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(tempFile)));
        StubServer.PUBLIC.add("/snap-engine-file/image/obtain/" + id);
        return id;
    }

    static Object get(String id) {
        byte[] b = files.get(id);
        return b == null ? fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no file")
                : fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.OK, "application/octet-stream", new java.io.ByteArrayInputStream(b), b.length);
    }

    /** Keeps bytes another user uploaded; returns their file id (for tests). */
    public static String upload(byte[] b) {
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        files.put(id, b);
        return id;
    }

    /** The bytes the server holds for an uploaded file or image id, or null (for tests). */
    public static byte[] upload(String id) { return files.get(id); }

    /** A message that user "from" sent to a user at a past time (ms) and that was delivered then: only in the history (for tests). */
    public static void past(StubServer s, String from, String to, String text, long time) {
        JsonObject m = s.st.addMessage(java.util.UUID.randomUUID().toString().replace("-", ""), from, to, "user", text, null, null);
        synchronized (s.st) {
            m.addProperty("time", time);
            m.add("pending", new JsonArray());
        }
    }

    /** A user's request to join a group (for tests), stored as group/apply/join stores it; returns it. */
    public static JsonObject apply(String user, String groupId) {
        synchronized (last.st) {
            JsonObject g = last.st.groups.get(groupId), ap = obj("applyId", "ap" + (last.applies.size() + 1), "applyUserId", user, "applyUserName",
                    str(last.st.users.get(user), "userName"), "avatar", "", "groupId", groupId, "groupName", str(g, "name"), "groupType", str(g, "type"), "status", "0");
            last.applies.add(ap);
            return ap;
        }
    }

    /** Open secret chats (user -> peer) and the secret-chat invites sent ("from>to"). */
    final java.util.Map<String, String> secretOpen = new java.util.concurrent.ConcurrentHashMap<>();
    final List<String> invites = new ArrayList<>();

    public static List<String> invites() { return last.invites; }

    /** The user opens (open=true, what the app's SUBSCRIBE of mobile-security-chat-open-peer says) or leaves the secret chat with peer; peer is told. */
    public static void secret(StubServer s, String user, String peer, boolean open) {
        if (open) last.secretOpen.put(user, peer);
        else last.secretOpen.remove(user, peer);
        s.push(peer, "/topic/online-change-" + user, online(s, user, peer));
    }

    /** The user's state as peer sees it: "2" in the secret chat with peer, "1" online, "0" offline. */
    static String online(StubServer s, String user, String peer) {
        return peer.equals(last.secretOpen.get(user)) ? "2" : s.online(user) ? "1" : "0";
    }

    /** Stored chat messages (for tests): sender, recipient, type, message.msg, pending. */
    public static List<JsonObject> messages(StubServer s) {
        synchronized (s.st) { return new ArrayList<>(s.st.messages); }
    }
}
