package stubserver;

import static stubserver.State.arr;
import static stubserver.State.has;
import static stubserver.State.obj;
import static stubserver.State.str;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Routes of the stub backend for group, secret, micro-app and official-account chats. */
public final class ImGroupRoutes {
    final StubServer s;
    final State st;

    private ImGroupRoutes(StubServer s) {
        this.s = s;
        st = s.st;
    }

    static void register(StubServer s) {
        ImGroupRoutes m = new ImGroupRoutes(s);
        String im = StubServer.IM;
        s.route(im + "discussiongroup/create", m::create);
        s.route(im + "publicaccount/recent", r -> m.recentAccounts(r, "public_account"));
        s.route(im + "panel-recent-public-account", r -> m.recentAccounts(r, "public_account_1"));
    }

    /** Renames a discussion group (team/update with a discussion group's id): any member may; members get the change. */
    static Object rename(StubServer s, StubServer.Req r) {
        JsonObject g = s.st.groups.get(r.p("teamId"));
        if (!has(arr(g, "members"), r.user)) return fail("无权修改");
        if (r.p("name").trim().isEmpty()) return fail("群名称不能为空");
        synchronized (s.st) { g.addProperty("name", r.p("name").trim()); }
        s.groupChange(str(g, "id"), arr(g, "members"), "name", str(g, "name"));
        return ok("msg", "修改成功");
    }

    /** The caller's official-account conversations of the type (the followed accounts "public_account_1", or every kind): the last message of each. */
    Object recentAccounts(StubServer.Req r, String type) {
        JsonArray a = new JsonArray();
        for (com.google.gson.JsonElement e : st.recent(r.user)) {
            JsonObject c = e.getAsJsonObject();
            c.add("chatTime", c.get("time"));
            if (str(c, "type").startsWith(type)) a.add(c);
        }
        return ok("data", a);
    }

    /** A discussion group of the caller and the users in ids, named after its first members. */
    Object create(StubServer.Req r) {
        synchronized (st) {
            JsonArray ms = new JsonArray();
            StringBuilder name = new StringBuilder();
            for (String id : (r.user + "," + r.p("ids")).split(","))
                if (st.users.containsKey(id) && !has(ms, id)) {
                    ms.add(id);
                    if (ms.size() <= 3) name.append(name.length() > 0 ? "、" : "").append(str(st.users.get(id), "userName"));
                }
            if (ms.size() < 2) return fail("请选择成员");
            String id = "dg" + java.util.UUID.randomUUID().toString().substring(0, 8);
            st.groups.put(id, obj("id", id, "name", name.toString(), "type", "group", "creatorId", r.user, "avatar", "", "members", ms));
            return ok("data", obj("discussionGroupId", id, "discussionGroupName", name.toString()));
        }
    }

    /** An image that user "from" sent to a group at a past time (ms), already delivered (for tests). */
    public static void pastImage(StubServer s, String from, String group, String fileId, long time) {
        JsonObject m = s.st.addMessage(java.util.UUID.randomUUID().toString().replace("-", ""), from, group, "group", "[图片]",
                obj("id", fileId, "from", "image", "name", fileId + ".png"), null);
        synchronized (s.st) {
            m.addProperty("time", time);
            m.add("pending", new JsonArray());
        }
    }

    /** A message of a micro app or official account (type micro_app_msg / public_account_*) to a user, kept as a record and pushed (for tests). */
    public static JsonObject notify(StubServer s, String app, String name, String to, String type, String msg) {
        return notify(s, app, name, to, type, msg, null);
    }

    /** The same with the articles (id, title, brief, url, time ...) of an official-account message. */
    public static JsonObject notify(StubServer s, String app, String name, String to, String type, String msg, JsonArray articles) {
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        JsonArray p = new JsonArray();
        p.add(to);
        boolean account = type.matches("public_account_[01]"); // filed under the account, as a group's message is under the group; userIdList names its reader
        JsonObject m = obj("id", id, "sender", app, "senderName", name, "recipient", account ? app : to, "recipientName", account ? name : str(s.st.users.get(to), "userName"), "name", name,
                "type", type, "time", System.currentTimeMillis(), "avatar", "", "starFlag", false, "starUserIds", new JsonArray(), "referUserIdList", new JsonArray(),
                "message", obj("id", id, "msg", msg, "type", "text", "title", name, "subType", "", "langJson", "", "fmfb", new JsonObject()), "pending", p, "userIdList", p.deepCopy());
        if (articles != null) m.getAsJsonObject("message").add("officialAcountsBeanList", articles);
        if (type.equals("micro_app_msg")) { m.getAsJsonObject("message").addProperty("url", s.baseUrl() + "/microinfo/mobile/index"); m.getAsJsonObject("message").addProperty("redirectUrl", ""); }
        synchronized (s.st) { s.st.messages.add(m); }
        s.push(to, ImRoutes.SINGLE, State.wire(m));
        return m;
    }
}
