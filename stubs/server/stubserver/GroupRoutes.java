/*
 * Serves in-memory team data for the stub backend. Teams from the bundled groups.json seed go into
 * the shared State.groups map, and its posts go into a local list. Each route checks membership,
 * creator or admin rights, then edits the JSON objects in place while holding the State lock.
 * Discussions and meetings share the posts list and are paged newest first, 20 at a time, through
 * view. Microblog feeds are filtered by their scope. New ids join a prefix to a counter that
 * starts at 100, so the first team created is "t101".
 */
package stubserver;

import static stubserver.State.arr;
import static stubserver.State.has;
import static stubserver.State.obj;
import static stubserver.State.str;
import static stubserver.StubServer.IM;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Routes of the stub backend for teams (kept in State.groups), their discussions and meetings, feeds, positions, work apps. */
final class GroupRoutes {
    final List<JsonObject> posts = new ArrayList<>(), feeds = new ArrayList<>(), conferences = new ArrayList<>();
    final JsonObject seed = JsonParser.parseReader(new InputStreamReader(GroupRoutes.class.getResourceAsStream("/groups.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    final JsonObject images = new JsonObject();
    final AtomicLong seq = new AtomicLong(100);
    static final List<String> KINDS = Arrays.asList("teamGroup", "groupMeeting", "groupActivity", "groupCourse");
    final State st;
    StubServer srv;

    private GroupRoutes(State st) {
        this.st = st;
        for (JsonElement e : seed.getAsJsonArray("teams")) st.groups.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
    }

    static void register(StubServer s) {
        GroupRoutes g = s.groupRoutes = new GroupRoutes(s.st);
        g.srv = s;
        synchronized (s.st) { g.routes(s); }
    }

    String id(String p) { return p + seq.incrementAndGet(); }

    JsonObject team(StubServer.Req r, String key) {
        JsonObject t = st.groups.get(r.p(key));
        return t != null && KINDS.contains(str(t, "type")) && has(arr(t, "members"), r.user) ? t : null;
    }

    boolean admin(JsonObject t, String u) { return str(t, "creatorId").equals(u) || has(arr(t, "admins"), u); }

    static void remove(JsonArray a, String v) { for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(v)) a.remove(i); }

    JsonObject post(String id) { for (JsonObject p : posts) if (str(p, "id").equals(id)) return p; return null; }

    JsonObject member(JsonObject t, String uid) {
        JsonObject u = st.users.get(uid);
        return obj("userId", uid, "name", str(u, "userName"), "pos", str(u, "pos"), "company", str(u, "dept"), "imPermit", str(u, "imPermit"), "teamAdmin", has(arr(t, "admins"), uid));
    }

    /**
     * A discussion or meeting as the team feed and the detail screen read it; comments newest first, 20 a page. The feed
     * (TeamMainFeed) takes a meeting's body as a JSON string with its state as meetingSwitch, the detail as an object.
     */
    JsonObject view(JsonObject p, String viewer, int page, boolean feed) {
        JsonObject u = st.users.get(str(p, "sourceUserId"));
        JsonArray likes = arr(p, "likes"), cs = arr(p, "comments"), pageOf = new JsonArray();
        for (int i = cs.size() - 1 - (page - 1) * 20, n = 0; i >= 0 && n < 20; i--, n++) pageOf.add(cs.get(i));
        JsonObject body = p.getAsJsonObject("body").deepCopy();
        boolean meeting = str(p, "feedType").equals("meeting");
        if (meeting) { body.addProperty("userName", str(u, "userName")); body.addProperty("contentDisplay", str(body, "theme")); }
        if (meeting && feed) { body.addProperty("meetingSwitch", str(body, "meetingSwitchNow")); body.add("createTime", p.get("createTime")); }
        return obj("id", str(p, "id"), "teamId", str(p, "teamId"), "discussId", str(p, "id"), "feedType", str(p, "feedType"),
                "bodyParameter", meeting && !feed ? body : body.toString(), "sourceUserId", str(u, "userId"), "sourceUserName", str(u, "userName"),
                "sourceUserPosition", str(u, "pos"), "sourceUserCompany", "", "sourceUserDept", str(u, "dept"), "createTime", p.get("createTime"),
                "likeStatus", has(likes, viewer), "likeCount", likes.size(), "commentCount", cs.size(), "comments", pageOf);
    }

    void routes(StubServer s) {
        s.route(IM + "team/create", r -> {
            if (r.p("name").trim().isEmpty()) return fail("团队名称不能为空");
            JsonArray ms = new JsonArray();
            ms.add(r.user);
            for (String u : r.p("ids").split(",")) if (st.users.containsKey(u) && !has(ms, u)) ms.add(u);
            JsonObject t = obj("id", id("t"), "name", r.p("name"), "type", "teamGroup", "creatorId", r.user, "avatar", r.p("avatar"),
                    "introduce", r.p("introduce"), "members", ms, "admins", new JsonArray(), "muted", new JsonArray());
            synchronized (st) { st.groups.put(str(t, "id"), t); }
            return ok("data", obj("discussionGroupId", str(t, "id"), "discussionGroupName", str(t, "name")));
        });
        s.route(IM + "team/members", r -> {
            JsonObject t = st.groups.get(r.p("teamId"));
            if (t == null) return fail("群组不存在");
            JsonArray a = new JsonArray();
            synchronized (st) { for (JsonElement m : arr(t, "members")) { JsonObject p = st.profile(m.getAsString(), r.user); p.addProperty("teamAdmin", has(arr(t, "admins"), m.getAsString())); a.add(p); } }
            return ok("data", a);
        });
        s.route(IM + "team/detail", r -> detail(r, "teamId"));
        s.route("/dangjian/conference/data", r -> detail(r, "groupId"));
        s.route("/dangjian/course/data", r -> detail(r, "groupId"));
        s.route(IM + "team/update", r -> {
            if (str(st.groups.get(r.p("teamId")), "type").equals("group")) return ImGroupRoutes.rename(s, r);
            JsonObject t = team(r, "teamId");
            if (t == null || !admin(t, r.user)) return fail("无权修改");
            if (r.p.containsKey("name") && r.p("name").trim().isEmpty()) return fail("团队名称不能为空");
            for (String k : new String[] {"name", "introduce", "avatar"}) if (r.p.containsKey(k)) t.addProperty(k, r.p(k));
            if (r.p.containsKey("avatar")) StubServer.PUBLIC.add(AccountRoutes.AVATAR + str(t, "id") + "_discussionGroup");
            if (r.p.containsKey("name")) s.groupChange(str(t, "id"), arr(t, "members"), "name", str(t, "name"));
            return ok("msg", "修改成功");
        });
        s.route(IM + "team/dissolve", r -> {
            JsonObject t = team(r, "teamId");
            if (t == null || !str(t, "creatorId").equals(r.user)) return fail("只有群主可以解散");
            synchronized (st) { st.groups.remove(str(t, "id")); }
            s.groupChange(str(t, "id"), arr(t, "members"), "dissolved", str(t, "id"));
            return ok("msg", "解散成功");
        });
        s.route(IM + "team/member/", r -> {
            JsonObject t = team(r, "teamId");
            String u = r.p("userId");
            if (t == null || !has(arr(t, "members"), u) || str(t, "creatorId").equals(u)) return fail("操作失败");
            boolean creator = str(t, "creatorId").equals(r.user);
            if (!creator && (!admin(t, r.user) || has(arr(t, "admins"), u) || !r.rest.equals("remove"))) return fail("无权操作");
            synchronized (st) {
                if (r.rest.equals("setadmin")) { if (!has(arr(t, "admins"), u)) arr(t, "admins").add(u); }
                else if (r.rest.equals("canceladmin")) remove(arr(t, "admins"), u);
                else if (r.rest.equals("remove")) { remove(arr(t, "members"), u); remove(arr(t, "admins"), u); }
                else return fail("未知操作");
            }
            if (r.rest.equals("remove")) { // the remaining members and the removed one are told
                JsonArray to = arr(t, "members").deepCopy();
                to.add(u);
                s.groupChange(str(t, "id"), to, "user", u);
            }
            return ok();
        });
        s.route(IM + "group/creator/transfer", r -> {
            JsonObject t = st.groups.get(r.p("groupId"));
            if (t == null || !str(t, "creatorId").equals(r.user) || !has(arr(t, "members"), r.p("userId")) || r.p("userId").equals(r.user)) return fail("转让失败");
            synchronized (st) { t.addProperty("creatorId", r.p("userId")); remove(arr(t, "admins"), r.p("userId")); }
            return ok();
        });
        s.route(IM + "group/msgstatus/", r -> {
            String[] a = r.rest.split("/");
            JsonObject t = st.groups.get(a[0]);
            if (t == null || !has(arr(t, "members"), r.user)) return fail("群组不存在");
            if (a.length < 2) { JsonObject d = new JsonObject(); d.addProperty("status", has(arr(t, "muted"), r.user) ? 0 : 1); return ok("data", d); }
            synchronized (st) { remove(arr(t, "muted"), r.user); if (a[1].equals("1")) arr(t, "muted").add(r.user); }
            return ok();
        });
        s.route(IM + "recent/top", r -> {
            JsonObject g = st.groups.get(r.p("targetId"));
            if (g == null ? !st.users.containsKey(r.p("targetId")) : !has(arr(g, "members"), r.user)) return fail("会话不存在");
            synchronized (st) { JsonArray a = arr(st.users.get(r.user), "topChats"); remove(a, r.p("targetId")); if (r.p("topFlag").equals("1")) a.add(r.p("targetId")); }
            return ok("msg", "设置成功");
        });
        s.route(IM + "team/discussion/send", r -> {
            JsonObject t = team(r, "teamId");
            JsonObject c = r.p("content").startsWith("{") ? JsonParser.parseString(r.p("content")).getAsJsonObject() : null;
            if (t == null || c == null || str(c, "text").trim().isEmpty() && str(c, "imgList").isEmpty()) return fail("发送失败");
            JsonObject p = obj("id", id("d"), "teamId", str(t, "id"), "feedType", "discussion", "sourceUserId", r.user, "referUsers", r.p("referUsers"),
                    "createTime", System.currentTimeMillis(), "body", obj("content", c), "likes", new JsonArray(), "comments", new JsonArray());
            synchronized (st) { posts.add(p); }
            return ok("msg", "发送成功", "discussionId", str(p, "id"));
        });
        s.route(IM + "team/meeting/save", r -> {
            JsonObject t = team(r, "teamId"), m = r.p.containsKey("meetingId") ? post(r.p("meetingId")) : null;
            if (t == null || r.p("meetingName").trim().isEmpty() || (m != null && !str(m, "sourceUserId").equals(r.user))) return fail("保存失败");
            long now = System.currentTimeMillis();
            if (m == null) {
                String id = id("m");
                m = obj("id", id, "teamId", str(t, "id"), "feedType", "meeting", "sourceUserId", r.user, "createTime", now, "likes", new JsonArray(), "comments", new JsonArray(),
                        "body", obj("meetingId", id, "userId", r.user, "meetingSwitchNow", "1", "members", arr(t, "members").deepCopy(), "readedMembers", new JsonArray(), "signedMembers", new JsonArray()));
                synchronized (st) { posts.add(m); }
            }
            JsonObject b = m.getAsJsonObject("body");
            for (String k : new String[] {"meetingName", "place", "theme"}) b.addProperty(k, r.p(k));
            b.addProperty("time", Long.parseLong(r.p("time")));
            b.addProperty("modifyTime", now);
            return ok("msg", "保存成功", "meetingId", str(m, "id"));
        });
        s.route(IM + "team/meeting/detail", r -> {
            JsonObject m = post(r.p("meetingId"));
            return m == null || !str(m, "feedType").equals("meeting") ? fail("会议不存在") : ok("meeting", m.getAsJsonObject("body"));
        });
        s.route(IM + "meeting/read/members", r -> {
            JsonObject m = post(r.p("meetingId"));
            if (m == null) return fail("会议不存在");
            JsonArray a = new JsonArray(), read = arr(m.getAsJsonObject("body"), "readedMembers");
            for (JsonElement u : arr(m.getAsJsonObject("body"), "members")) a.add(obj("userId", u.getAsString(), "userName", str(st.users.get(u.getAsString()), "userName"), "read", has(read, u.getAsString())));
            return ok("members", a);
        });
        s.route(IM + "team/feed/list", r -> {
            JsonObject t = team(r, "teamId");
            if (t == null) return fail("团队不存在");
            JsonArray a = new JsonArray();
            int page = Math.max(1, Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page"))), skip = (page - 1) * 20;
            synchronized (st) { for (int i = posts.size() - 1; i >= 0 && a.size() < 20; i--) if (str(posts.get(i), "teamId").equals(str(t, "id")) && skip-- <= 0) a.add(view(posts.get(i), r.user, 1, true)); }
            return ok("feeds", a);
        });
        s.route(IM + "team/discussion/detail", r -> {
            JsonObject p = post(r.p("discussionId"));
            if (p == null) return ok("discussion", null);
            JsonObject t = st.groups.get(str(p, "teamId"));
            if (t == null || !has(arr(t, "members"), r.user)) return fail("无权查看");
            if (str(p, "feedType").equals("meeting")) synchronized (st) { JsonArray rd = arr(p.getAsJsonObject("body"), "readedMembers"); if (!has(rd, r.user)) rd.add(r.user); }
            return ok("discussion", view(p, r.user, Math.max(1, Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page"))), false));
        });
        s.route(IM + "team/discussion/delete", r -> {
            JsonObject p = post(r.p("discussionId")), t = p == null ? null : st.groups.get(str(p, "teamId"));
            if (p == null || t == null || !(str(p, "sourceUserId").equals(r.user) || str(t, "creatorId").equals(r.user))) return fail("删除失败");
            synchronized (st) { posts.remove(p); }
            return ok();
        });
        s.route(IM + "team/discussion/comment", r -> {
            JsonObject p = post(r.p("commentedId"));
            if (p == null || r.p("content").trim().isEmpty()) return fail("评论失败");
            JsonObject c = obj("commenter", r.user, "commenterName", str(st.users.get(r.user), "userName"), "time", System.currentTimeMillis(), "content", r.p("content"));
            synchronized (st) { arr(p, "comments").add(c); }
            return ok("comment", c);
        });
        s.route(IM + "team/discussion/support", r -> like(r, true));
        s.route(IM + "team/discussion/support/cancel", r -> like(r, false));
        s.route(IM + "teleconference/create", this::conference);
        s.route("/dangjian/teleconference/create", this::conference);
        s.route("/CloudPushANC/image/upload", r -> {
            if (r.p("image").isEmpty()) return fail("没有图片");
            String id = ImRoutes.keep(id("img"), r.files.get("image"));
            JsonObject im = obj("imageId", id, "imageWidth", 640, "imageHeight", 480, "mthumbnailWidth", 160, "mthumbnailHeight", 120, "name", r.p("image"),
                    "url", r.base + "/snap-engine-file/image/obtain?id=" + id);
            synchronized (st) { images.add(id, im); }
            return ok("data", im);
        });
        s.route("/co/microblog/obtain/groups", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : st.groupsOf(r.user)) a.add(obj("groupId", str(g, "id"), "name", str(g, "name")));
            return obj("code", 0, "groups", a);
        });
        s.route("/co/microblog/obtain/departments", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject d = st.depts.get(str(st.users.get(r.user), "deptId")); d != null; d = st.depts.get(str(d, "parentId"))) a.add(obj("deptId", str(d, "deptId"), "name", str(d, "name")));
            return obj("code", 0, "departments", a);
        });
        s.route("/co/microblog/", this::microblog);
        s.route("/co/microapp/user/", this::apps);
        s.route("/microinfo/snapfeedback.org/home/index", r -> {
            JsonObject u = st.users.get(st.appTokens.getOrDefault(r.p("urlToken"), ""));
            return u == null ? fail("未登录") : "<html><head><meta charset=\"utf-8\"><title>意见反馈</title></head><body><h1>意见反馈</h1><p>" + str(u, "userName") + "</p></body></html>";
        });
        s.route("/snap-user-org/tenant/movein", r -> {
            JsonObject t = st.tenants.get(r.p("tenantId"));
            return t == null ? fail("租户不存在") : "<html><head><meta charset=\"utf-8\"><title>入驻</title></head><body><h1>" + str(t, "tenantName") + "</h1></body></html>";
        });
        s.route("/microinfo/app/", r -> {
            for (JsonElement e : st.seed.getAsJsonArray("apps"))
                if (str(e.getAsJsonObject(), "appId").equals(r.rest))
                    return "<html><head><meta charset=\"utf-8\"><title>" + str(e.getAsJsonObject(), "name") + "</title></head><body><h1>" + str(e.getAsJsonObject(), "name")
                            + "</h1><p>" + str(e.getAsJsonObject(), "introduction") + "</p><p>" + str(st.users.get(r.user), "userName") + "</p></body></html>";
            return fail("应用不存在");
        });
    }

    /**
     * The info of a team of any kind (team/detail, conference/data, course/data): its members read it, and so does, read
     * only, a user of its creator's tenant, as the apply screen does before joining.
     */
    Object detail(StubServer.Req r, String key) {
        JsonObject t = st.groups.get(r.p(key));
        if (t == null || !KINDS.contains(str(t, "type")) || !has(arr(t, "members"), r.user)
                && !str(st.users.get(r.user), "tenantId").equals(str(st.users.get(str(t, "creatorId")), "tenantId"))) return fail("团队不存在");
        JsonArray ms = new JsonArray(), admins;
        synchronized (st) {
            admins = arr(t, "admins").deepCopy();
            for (JsonElement m : arr(t, "members")) ms.add(member(t, m.getAsString()));
        }
        admins.add(str(t, "creatorId"));
        return ok("data", State.GSON.toJsonTree(new JsonObject[] {obj("teamId", str(t, "id"), "teamName", str(t, "name"), "avatar", str(t, "avatar"),
                "introduce", str(t, "introduce"), "fiveMeeting", false, "dissolveStatus", true, "notifyStatus", has(arr(t, "muted"), r.user) ? 1 : 0,
                "messageTop", has(arr(st.users.get(r.user), "topChats"), str(t, "id")) ? 1 : 0, "type", str(t, "type"), "memberCount", ms.size(), "creatorId", str(t, "creatorId"),
                "creatorName", str(st.users.get(str(t, "creatorId")), "userName"), "adminUserIds", admins, "members", ms)}));
    }

    Object like(StubServer.Req r, boolean on) {
        JsonObject p = post(r.p("resourceId"));
        if (p == null || has(arr(p, "likes"), r.user) == on) return fail(on ? "已赞过" : "未赞过");
        synchronized (st) { if (on) arr(p, "likes").add(r.user); else remove(arr(p, "likes"), r.user); }
        return ok();
    }

    Object conference(StubServer.Req r) {
        if (r.p("conferenceId").isEmpty() || r.p("userIdList").isEmpty()) return fail("参数错误");
        synchronized (st) { conferences.add(obj("conferenceId", r.p("conferenceId"), "creator", r.user, "userIdList", r.p("userIdList"), "type", r.p("type"), "meetingId", r.p("meetingId"))); }
        for (String u : r.p("userIdList").split(",")) // the invite each invitee's app shows
            if (!u.equals(r.user)) srv.push(u, "/user/exchange/amq.direct/voice-conference", obj("teleconfrenceId", r.p("conferenceId"), "conferenceType", r.p("type")));
        return ok();
    }

    /** microblog/{ordinary|question|commend}/publish (JSON body) and microblog/obtain/feeds. */
    Object microblog(StubServer.Req r) {
        if (r.rest.equals("obtain/feeds")) {
            JsonArray a = new JsonArray();
            int page = Math.max(1, Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page"))), skip = (page - 1) * 20;
            synchronized (st) { st.users.get(r.user).addProperty("feedsSeen", System.currentTimeMillis()); for (int i = feeds.size() - 1; i >= 0 && a.size() < 20; i--) if (visible(feeds.get(i), r.user) && skip-- <= 0) a.add(feeds.get(i)); }
            return obj("code", "0", "msg", "", "result", obj("feeds", a));
        }
        if (!r.rest.endsWith("/publish") || r.p("content").trim().isEmpty()) return obj("code", 1, "msg", "发布失败");
        JsonObject u = st.users.get(r.user), img = images.has(r.p("imageId")) ? images.getAsJsonObject(r.p("imageId")) : null;
        String scope = r.p("scopeId").isEmpty() ? "open" : r.p("scopeId"), scopeName = "", scopeType = "01";
        if (st.groups.containsKey(scope)) { scopeName = str(st.groups.get(scope), "name"); scopeType = "02"; }
        else if (st.depts.containsKey(scope)) { scopeName = str(st.depts.get(scope), "name"); scopeType = "03"; }
        else if (!scope.equals("open")) return obj("code", 1, "msg", "发布范围不存在");
        String id = id("f");
        JsonObject f = obj("feedId", id, "resourceId", "r" + id, "content", r.p("content"), "userId", r.user, "userName", str(u, "userName"), "userAvatarUrl", "",
                "feedType", r.p("commendLogo").isEmpty() ? "Microblog_Published" : "Microblog_Published_Commend", "supportFlag", "0", "supportAmount", "0",
                "commendType", r.p("commendLogo"), "bestAnswer", "null", "commentAmount", "0", "favoriteFlag", "0", "resourceType", "microblog",
                "createTime", String.valueOf(System.currentTimeMillis()), "attachment", null, "referUsers", new JsonObject(),
                "position", obj("positionDes", r.p("positionDes"), "longitude", r.p("longitude"), "latitude", r.p("latitude")),
                "image", img == null ? null : obj("imageId", str(img, "imageId"), "imageWidth", str(img, "imageWidth"), "imageHeight", str(img, "imageHeight"), "imageUrl", str(img, "url"),
                        "mthumbnailUrl", str(img, "url"), "mthumbnailWidth", str(img, "mthumbnailWidth"), "mthumbnailHeight", str(img, "mthumbnailHeight")),
                "scope", obj("scopeId", scope, "scopeName", scopeName, "scopeType", scopeType));
        synchronized (st) { feeds.add(f); }
        return obj("code", 0, "msg", "", "result", obj("feedId", id, "resourceId", "r" + id));
    }

    boolean visible(JsonObject f, String user) {
        String scope = str(f.getAsJsonObject("scope"), "scopeId");
        JsonObject g = st.groups.get(scope);
        return scope.equals("open") || str(f, "userId").equals(user) || (g != null && has(arr(g, "members"), user)) || scope.equals(str(st.users.get(user), "deptId"));
    }

    /** The apps the user added (microapp/user/add). */
    synchronized JsonArray owned(String user) {
        JsonObject owned = seed.getAsJsonObject("ownedApps");
        if (!owned.has(user)) owned.add(user, new JsonArray());
        return owned.getAsJsonArray(user);
    }

    /** microapp/user/list (rootId, username, page, size), microapp/user/add|delete (appId). */
    Object apps(StubServer.Req r) {
        if (!r.p("username").equals(r.user)) return obj("code", 1, "msg", "用户不匹配");
        JsonArray mine = owned(r.user);
        if (r.rest.equals("list")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("apps")) {
                JsonObject x = e.getAsJsonObject();
                a.add(obj("appId", str(x, "appId"), "name", str(x, "name"), "introduction", str(x, "introduction"), "ownState", has(mine, str(x, "appId")) ? 1 : 0));
            }
            return obj("code", 0, "result", a);
        }
        boolean known = false;
        for (JsonElement e : st.seed.getAsJsonArray("apps")) known |= str(e.getAsJsonObject(), "appId").equals(r.p("appId"));
        if (!known || has(mine, r.p("appId")) != r.rest.equals("delete")) return obj("code", 1, "msg", "操作失败");
        synchronized (st) { if (r.rest.equals("add")) mine.add(r.p("appId")); else remove(mine, r.p("appId")); }
        return obj("code", 0);
    }
}
