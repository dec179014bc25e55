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
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Routes of the stub backend for meeting groups, sign-in, party lectures, exercises. Meeting and exercise groups are
 * also IM groups of {@link State} (types groupMeeting / groupActivity) so that their chats work; meetings and lectures
 * are "discussions" (one detail call), each with members, sign-ins and readers.
 */
final class MeetingRoutes {
    private static final String DJ = "/dangjian/";
    private final State st;
    private StubServer srv;
    private final List<JsonObject> discs = new ArrayList<>(), reports = new ArrayList<>(), acts = new ArrayList<>();
    private int seq;

    private MeetingRoutes(State st) {
        this.st = st;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(MeetingRoutes.class.getResourceAsStream("/meetings.json"),
                java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("meetingGroups")) addGroup(e.getAsJsonObject(), "groupMeeting");
        for (JsonElement e : seed.getAsJsonArray("exerciseGroups")) addGroup(e.getAsJsonObject(), "groupActivity");
        for (JsonElement e : seed.getAsJsonArray("meetings")) addDisc(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("reports")) reports.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("activities")) addAct(e.getAsJsonObject());
    }

    static void register(StubServer s) {
        MeetingRoutes m = new MeetingRoutes(s.st);
        m.srv = s;
        s.route(DJ + "conference/types", m::types);
        s.route(DJ + "conference/overview", m::overview);
        s.route(DJ + "conference/create", m::createMeeting);
        s.route(DJ + "conference/recreate", m::recreate);
        s.route(DJ + "conference/records", m::meetingRecords);
        s.route(DJ + "conference/count", r -> m.count(m.discs, d -> str(d, "kind").equals("meeting") && has(arr(d, "members"), r.user)
                && (r.p("groupId").isEmpty() || str(d, "teamId").equals(r.p("groupId"))))); // no group: all of the user's meetings
        s.route(DJ + "discussion/detail", m::detail);
        s.route(StubServer.IM + "meeting/sign/status", m::signStatus);
        s.route(StubServer.IM + "meeting/sign", m::sign);
        s.route(StubServer.IM + "meeting/listall", m::meetingList);
        s.route(DJ + "course/create", m::createCourse);
        s.route(DJ + "course/end", m::endCourse);
        s.route(DJ + "course/records", m::courseRecords);
        s.route(DJ + "course/listall", m::courseList);
        s.route(DJ + "course/count", r -> m.count(m.courses(r, d -> true), d -> true));
        s.route(DJ + "report/list", m::reportList);
        s.route(DJ + "report/detail", m::reportDetail);
        s.route(DJ + "report/approve", m::approve);
        s.route(DJ + "activity/groups", m::actGroups);
        s.route(DJ + "activity/group/create", m::createActGroup);
        s.route(DJ + "activity/create", m::createAct);
        s.route(DJ + "activity/records", m::actRecords);
        s.route(DJ + "activity/detail", m::actDetail);
        s.route(DJ + "activity/end", m::endAct);
        s.route(DJ + "activity/listall", m::actList);
        s.route(DJ + "activity/count", r -> m.count(m.acts, a -> str(a, "teamId").equals(r.p("groupId"))));
    }

    // ---------------- state ----------------

    private synchronized String id(String prefix) { return prefix + (++seq); }

    private void addGroup(JsonObject g, String type) {
        g.addProperty("type", type);
        g.addProperty("avatar", "");
        g.addProperty("chatTime", System.currentTimeMillis());
        synchronized (st) { st.groups.put(str(g, "id"), g); }
    }

    private JsonObject addDisc(JsonObject d) {
        d.addProperty("meetingId", id("m"));
        d.addProperty("discussionId", id("d"));
        d.addProperty("createTime", System.currentTimeMillis());
        if (!d.has("signed")) d.add("signed", new JsonObject());
        if (!d.has("readed")) d.add("readed", new JsonArray());
        synchronized (this) { discs.add(d); }
        return d;
    }

    private JsonObject addAct(JsonObject a) {
        a.addProperty("activityId", id("a"));
        synchronized (this) { acts.add(a); }
        return a;
    }

    private synchronized JsonObject find(List<JsonObject> l, String key, String v) {
        for (JsonObject o : l) if (str(o, key).equals(v)) return o;
        return null;
    }

    private JsonObject group(String id, String type, String user) {
        JsonObject g = st.groups.get(id);
        return g != null && str(g, "type").equals(type) && has(arr(g, "members"), user) ? g : null;
    }

    private String name(String uid) { return str(st.users.get(uid), "userName"); }

    private static long time(JsonObject o) { return o.get("time").getAsLong(); }

    private static int year(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c.get(Calendar.YEAR);
    }

    private static int thisYear() { return year(System.currentTimeMillis()); }

    private static boolean ended(JsonObject o) { return o.has("ended") && o.get("ended").getAsBoolean(); }

    private synchronized List<JsonObject> select(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (p.test(o)) r.add(o);
        r.sort((a, b) -> Long.compare(time(b), time(a)));
        return r;
    }

    private static int inYear(List<JsonObject> l) {
        int n = 0;
        for (JsonObject o : l) n += year(time(o)) == thisYear() ? 1 : 0;
        return n;
    }

    /** Items of the list, page (1-based) of size. */
    private static List<JsonObject> page(List<JsonObject> l, StubServer.Req r) {
        int size = r.p("size").isEmpty() ? 10 : Integer.parseInt(r.p("size")), page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        return l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
    }

    /** The notice of a new meeting, exercise or lecture to each member but its creator, from the sender that the app's to-do list reads. */
    private void notice(String sender, String senderName, JsonArray members, String creator, String text) {
        for (JsonElement u : members) if (!u.getAsString().equals(creator)) ImGroupRoutes.notify(srv, sender, senderName, u.getAsString(), "user", text);
    }

    private Object count(List<JsonObject> l, Predicate<JsonObject> p) {
        Map<Integer, Integer> by = new TreeMap<>((a, b) -> b - a);
        for (JsonObject o : select(l, p)) by.merge(year(time(o)), 1, Integer::sum);
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : by.entrySet()) a.add(obj("year", String.valueOf(e.getKey()), "sum", String.valueOf(e.getValue())));
        return ok("count", a);
    }

    // ---------------- meeting groups ----------------

    private List<JsonObject> groupsOf(String user, String type) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : st.groupsOf(user)) if (str(g, "type").equals(type)) r.add(g);
        return r;
    }

    private Object types(StubServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject g : groupsOf(r.user, "groupMeeting"))
            if (!str(g, "threeMeetingType").isEmpty()) a.add(obj("name", str(g, "name"), "type", str(g, "threeMeetingType"), "id", str(g, "id")));
        a.add(obj("name", "其他会议", "type", "other", "id", ""));
        return ok("body", a);
    }

    private Object overview(StubServer.Req r) {
        JsonArray common = new JsonArray(), five = new JsonArray();
        int sum = 0;
        for (JsonObject g : groupsOf(r.user, "groupMeeting")) {
            List<JsonObject> ms = select(discs, d -> str(d, "teamId").equals(str(g, "id")));
            sum += inYear(ms);
            (str(g, "threeMeetingType").isEmpty() ? common : five).add(obj("groupId", str(g, "id"), "name", str(g, "name"), "sum", String.valueOf(ms.size()),
                    "creatorId", str(g, "creatorId"), "avatar", str(g, "avatar")));
        }
        return ok("sum", String.valueOf(sum), "commonMeeting", common, "fiveMeeting", five);
    }

    private static String missing(StubServer.Req r, String... keys) {
        for (String k : keys) if (r.p(k).trim().isEmpty()) return k;
        return null;
    }

    /** The creator, then each known user of the comma-separated ids, once. */
    private JsonArray creatorAndIds(StubServer.Req r) {
        JsonArray members = new JsonArray();
        synchronized (st) {
            members.add(r.user);
            for (String id : r.p("ids").split(",")) if (st.users.containsKey(id) && !has(members, id)) members.add(id);
        }
        return members;
    }

    /** A new meeting group (an IM group of the creator and the ids) with its first meeting. */
    private Object createMeeting(StubServer.Req r) {
        String miss = missing(r, "meetingName", "conferenceName", "time", "place");
        if (miss != null) return fail("缺少" + miss);
        JsonArray members = creatorAndIds(r);
        JsonObject g = obj("id", id("mg"), "name", r.p("meetingName"), "creatorId", r.user, "members", members);
        addGroup(g, "groupMeeting");
        addDisc(meeting(r, str(g, "id"), "", members));
        notice("meeting", "会议通知", members, r.user, "新会议：" + r.p("conferenceName"));
        return ok("groupId", str(g, "id"), "creatorId", r.user);
    }

    private JsonObject meeting(StubServer.Req r, String teamId, String classifyType, JsonArray members) {
        return obj("kind", "meeting", "teamId", teamId, "meetingName", r.p("conferenceName"), "classifyType", classifyType,
                "time", Long.parseLong(r.p("time")), "place", r.p("place"), "contentDisplay", r.p("theme"), "userId", r.user, "ended", false,
                "members", members.deepCopy());
    }

    /** Another meeting in an existing group. */
    private Object recreate(StubServer.Req r) {
        JsonObject g = group(r.p("groupId"), "groupMeeting", r.user);
        if (g == null) return fail("会议群不存在");
        String miss = missing(r, "conferenceName", "classifyType", "time", "place");
        if (miss != null) return fail("缺少" + miss);
        addDisc(meeting(r, str(g, "id"), r.p("classifyType"), arr(g, "members")));
        notice("meeting", "会议通知", arr(g, "members"), r.user, "新会议：" + r.p("conferenceName"));
        return ok("groupId", str(g, "id"), "creatorId", str(g, "creatorId"));
    }

    private Object meetingRecords(StubServer.Req r) {
        JsonObject g = group(r.p("groupId"), "groupMeeting", r.user);
        if (g == null) return fail("会议群不存在");
        String type = r.p("classifyType");
        List<JsonObject> ms = select(discs, d -> str(d, "teamId").equals(str(g, "id")) && (type.isEmpty() || str(d, "classifyType").equals(type)));
        JsonArray a = new JsonArray();
        for (JsonObject d : ms)
            a.add(obj("time", time(d), "meetingName", str(d, "meetingName"), "meetingSwitch", ended(d) ? "2" : "1", "place", str(d, "place"),
                    "classifyType", str(d, "classifyType"), "userName", name(str(d, "userId")), "teamId", str(d, "teamId"), "discussionId", str(d, "discussionId")));
        return ok("adminUserIds", str(g, "creatorId"), "meetingName", str(g, "name"), "creatorId", str(g, "creatorId"),
                "threeMeetingType", str(g, "threeMeetingType"), "year", String.valueOf(thisYear()), "sum", String.valueOf(inYear(ms)), "meetings", a);
    }

    // ---------------- meetings and lectures: detail, sign-in ----------------

    private Object detail(StubServer.Req r) {
        JsonObject d = find(discs, "discussionId", r.p("discussionId"));
        if (d == null || !has(arr(d, "members"), r.user)) return fail("会议不存在");
        JsonArray names = new JsonArray(), signed = new JsonArray();
        JsonObject b;
        synchronized (this) {
            if (!has(arr(d, "readed"), r.user)) arr(d, "readed").add(r.user);
            for (JsonElement m : arr(d, "members")) names.add(name(m.getAsString()));
            for (String k : d.getAsJsonObject("signed").keySet()) signed.add(k);
            b = obj("userId", str(d, "userId"), "userName", name(str(d, "userId")), "dirId", 0, "imageDir", 0, "meetingId", str(d, "meetingId"),
                    "meetingSwitchNow", ended(d) ? "2" : "1", "meetingName", str(d, "meetingName"), "contentDisplay", str(d, "contentDisplay"),
                    "modifyTime", d.get("createTime").getAsLong(), "time", time(d), "place", str(d, "place"), "readedMembers", arr(d, "readed").deepCopy(),
                    "members", arr(d, "members").deepCopy(), "memberNames", names, "signedMemebers", signed, "leavedMembers", arr(d, "leaved").deepCopy(),
                    "videoConferenceId", conference(d, "video"), "voiceConferenceId", conference(d, "voice"), "teamId", str(d, "teamId"),
                    "files", obj("files", disk(d, "0")), "images", obj("files", disk(d, "1")));
        }
        return ok("discussion", obj("bodyParameter", b));
    }

    /** The latest voice or video conference started from the meeting (teleconference/create with its meetingId). */
    private String conference(JsonObject d, String type) {
        String id = "";
        synchronized (srv.st) {
            for (JsonObject c : srv.groupRoutes.conferences)
                if (str(c, "meetingId").equals(str(d, "meetingId")) && str(c, "type").equals(type)) id = str(c, "conferenceId");
        }
        return id;
    }

    /** The files (isImage "0") or pictures ("1") in the root folder of the meeting group's disk. */
    private JsonArray disk(JsonObject d, String image) {
        JsonArray a = new JsonArray();
        DiskRoutes dr = DiskRoutes.of(srv);
        if (dr == null || str(d, "teamId").isEmpty()) return a;
        for (JsonElement f : dr.list("g:" + str(d, "teamId"), "0", null).getAsJsonArray("file"))
            if (str(f.getAsJsonObject(), "isImage").equals(image)) a.add(f);
        return a;
    }

    private Object signStatus(StubServer.Req r) {
        JsonObject d = find(discs, "meetingId", r.p("meetingId"));
        if (d == null) return fail("会议不存在");
        JsonArray a = new JsonArray();
        synchronized (this) {
            JsonObject signed = d.getAsJsonObject("signed");
            for (JsonElement m : arr(d, "members")) {
                String u = m.getAsString();
                a.add(obj("memberId", u, "memberName", name(u), "signedStatus", signed.has(u) ? 1 : 0, "signedTime", signed.has(u) ? signed.get(u).getAsString() : ""));
            }
        }
        return ok("data", a);
    }

    /** The session user signs in to the meeting or lecture of id (scanned from its QR code). */
    private Object sign(StubServer.Req r) {
        JsonObject d = r.p("type").equals("meeting") ? find(discs, "meetingId", r.p("id")) : null; // meetings and lectures sign as "meeting"
        if (d == null) return fail("会议不存在");
        synchronized (this) {
            if (!has(arr(d, "members"), r.user)) return fail("您不是参会人员");
            if (ended(d)) return fail("会议已结束");
            JsonObject signed = d.getAsJsonObject("signed");
            if (!signed.has(r.user)) signed.addProperty(r.user, System.currentTimeMillis());
        }
        return ok();
    }

    // ---------------- party lectures ----------------

    private Object createCourse(StubServer.Req r) {
        String miss = missing(r, "meetingName", "time", "place");
        if (miss != null) return fail("缺少" + miss);
        JsonArray members = new JsonArray();
        String tenant = str(st.users.get(r.user), "tenantId");
        if (!r.p("ids").isEmpty()) members = creatorAndIds(r); // the members picked, as a meeting's
        else synchronized (st) { for (JsonObject u : st.users.values()) if (str(u, "tenantId").equals(tenant)) members.add(str(u, "userId")); }
        String gid = r.p("groupId");
        if (gid.isEmpty()) addGroup(obj("id", gid = id("cg"), "name", r.p("meetingName"), "creatorId", r.user, "members", members.deepCopy()), "groupCourse"); // the lecture's own group chat
        JsonObject d = addDisc(obj("kind", "course", "teamId", gid, "meetingName", r.p("meetingName"), "time", Long.parseLong(r.p("time")),
                "place", r.p("place"), "contentDisplay", r.p("theme"), "userId", r.user, "ended", false, "members", members));
        notice("course", "党课通知", members, r.user, "新党课：" + r.p("meetingName"));
        return ok("meetingId", str(d, "meetingId"), "discussionId", str(d, "discussionId"));
    }

    private Object endCourse(StubServer.Req r) {
        JsonObject d = find(discs, "meetingId", r.p("courseId"));
        if (d == null || !str(d, "kind").equals("course")) return fail("党课不存在");
        if (!str(d, "userId").equals(r.user)) return fail("无权结束党课");
        synchronized (this) { d.addProperty("ended", true); }
        return ok();
    }

    private JsonArray courseRows(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject d : l)
            a.add(obj("time", String.valueOf(time(d)), "createTime", d.get("createTime").getAsString(), "meetingSwitch", ended(d) ? "2" : "1",
                    "theme", str(d, "meetingName"), "userName", name(str(d, "userId")), "discussionId", str(d, "discussionId")));
        return a;
    }

    /** The user's lectures; a groupId names one lecture's group or the organisation (tenant) that holds the lectures. */
    private List<JsonObject> courses(StubServer.Req r, Predicate<JsonObject> p) {
        String g = r.p("groupId");
        return select(discs, d -> str(d, "kind").equals("course") && has(arr(d, "members"), r.user)
                && (g.isEmpty() || str(d, "teamId").equals(g) || str(st.users.get(str(d, "userId")), "tenantId").equals(g)) && p.test(d));
    }

    private Object courseRecords(StubServer.Req r) {
        List<JsonObject> l = courses(r, d -> true);
        return ok("sum", String.valueOf(inYear(l)), "year", String.valueOf(thisYear()), "timeStamp", String.valueOf(System.currentTimeMillis()),
                "groupId", r.p("groupId").isEmpty() ? str(st.users.get(r.user), "tenantId") : r.p("groupId"), "meetings", courseRows(page(l, r)));
    }

    /** status -1 all, 3 not ended, 2 ended. */
    private Object courseList(StubServer.Req r) {
        String s = r.p("status");
        return ok("meetings", courseRows(page(courses(r, d -> s.equals("-1") || s.equals(ended(d) ? "2" : "3")), r)));
    }

    /** The user's meetings, newest first: status -1 all, 3 not ended, 2 ended. */
    private Object meetingList(StubServer.Req r) {
        String s = r.p("status");
        JsonArray a = new JsonArray();
        for (JsonObject d : page(select(discs, d -> str(d, "kind").equals("meeting") && has(arr(d, "members"), r.user) && (s.equals("-1") || s.equals(ended(d) ? "2" : "3"))), r))
            a.add(obj("time", String.valueOf(time(d)), "createTime", d.get("createTime").getAsString(), "meetingSwitch", ended(d) ? "2" : "1", "meetingName", str(d, "meetingName"),
                    "place", str(d, "place"), "userName", name(str(d, "userId")), "groupType", "groupMeeting", "teamId", str(d, "teamId"), "discussionId", str(d, "discussionId")));
        return ok("meetings", a);
    }

    private Object reportList(StubServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : page(select(reports, x -> (r.p("approve").equals("-1") || str(x, "approve").equals(r.p("approve")))
                && (r.p("role").equals("1") || str(x, "creatorId").equals(r.user))), r)) // the secretary (role 1) reads every report, others their own
            a.add(obj("meetingName", str(o, "meetingName"), "theme", str(o, "theme"), "createTime", str(o, "createTime"),
                    "creatorName", name(str(o, "creatorId")), "id", str(o, "id")));
        return ok("body", a);
    }

    private Object reportDetail(StubServer.Req r) {
        JsonObject o = find(reports, "id", r.p("activityId"));
        return o == null ? fail("报告不存在") : ok("activity", obj("approve", str(o, "approve"), "time", str(o, "time"), "comment", str(o, "comment"),
                "place", str(o, "place"), "theme", str(o, "theme"), "files", obj("files", arr(o, "files").deepCopy()), "images", obj("files", arr(o, "images").deepCopy())));
    }

    private Object approve(StubServer.Req r) {
        JsonObject o = find(reports, "id", r.p("id"));
        if (o == null) return fail("报告不存在");
        if (!str(st.users.get(r.user), "role").equals("1")) return fail("无权审批");
        synchronized (this) {
            o.addProperty("comment", r.p("comment"));
            o.addProperty("approve", "2");
        }
        return ok();
    }

    // ---------------- exercises ----------------

    private Object actGroups(StubServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject g : groupsOf(r.user, "groupActivity"))
            a.add(obj("groupId", str(g, "id"), "name", str(g, "name"), "chatTime", g.get("chatTime").getAsLong(), "creatorId", str(g, "creatorId"),
                    "avatar", str(g, "avatar"), "id", str(g, "id")));
        return ok("groups", a);
    }

    private Object createActGroup(StubServer.Req r) {
        if (r.p("name").trim().isEmpty()) return fail("缺少name");
        JsonArray members = creatorAndIds(r);
        JsonObject g = obj("id", id("eg"), "name", r.p("name"), "creatorId", r.user, "introduce", r.p("introduce"), "members", members);
        addGroup(g, "groupActivity");
        return ok("data", obj("discussionGroupId", str(g, "id"), "discussionGroupName", str(g, "name")));
    }

    private Object createAct(StubServer.Req r) {
        JsonObject g = group(r.p("teamId"), "groupActivity", r.user);
        if (g == null) return fail("活动群不存在");
        if (!str(g, "creatorId").equals(r.user)) return fail("无权发布活动");
        String miss = missing(r, "time", "theme", "place");
        if (miss != null) return fail("缺少" + miss);
        JsonObject a = addAct(obj("teamId", str(g, "id"), "theme", r.p("theme"), "place", r.p("place"), "process", r.p("process"),
                "time", Long.parseLong(r.p("time")), "creatorId", r.user, "ended", false));
        notice("activity", "活动通知", arr(g, "members"), r.user, "新活动：" + r.p("theme"));
        return ok("activityId", str(a, "activityId"));
    }

    /** 1 not started, 3 going on, 2 ended. */
    private static String actSwitch(JsonObject a) { return ended(a) ? "2" : time(a) > System.currentTimeMillis() ? "1" : "3"; }

    private static JsonArray actRows(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(obj("theme", str(o, "theme"), "time", String.valueOf(time(o)), "activitySwitch", actSwitch(o), "activityId", str(o, "activityId")));
        return a;
    }

    private Object actRecords(StubServer.Req r) {
        JsonObject g = group(r.p("groupId"), "groupActivity", r.user);
        if (g == null) return fail("活动群不存在");
        List<JsonObject> l = select(acts, a -> str(a, "teamId").equals(str(g, "id")));
        return ok("sum", String.valueOf(inYear(l)), "year", String.valueOf(thisYear()), "creatorId", str(g, "creatorId"),
                "adminUserIds", str(g, "creatorId"), "activities", actRows(l));
    }

    private Object actDetail(StubServer.Req r) {
        JsonObject a = find(acts, "activityId", r.p("activityId"));
        if (a == null || group(str(a, "teamId"), "groupActivity", r.user) == null) return fail("活动不存在");
        return ok("activity", obj("time", time(a), "place", str(a, "place"), "theme", str(a, "theme"), "process", str(a, "process"),
                "activitySwitch", actSwitch(a), "creatorId", str(a, "creatorId"), "teamId", str(a, "teamId"), "dirId", 0, "imageDir", 0,
                "files", obj("files", disk(a, "0")), "images", obj("files", disk(a, "1"))));
    }

    private Object endAct(StubServer.Req r) {
        JsonObject a = find(acts, "activityId", r.p("activityId"));
        if (a == null) return fail("活动不存在");
        if (!str(a, "creatorId").equals(r.user)) return fail("无权结束活动");
        synchronized (this) { a.addProperty("ended", true); }
        return ok();
    }

    /** status -1 all, 5 not started, 6 going on, 4 ended. */
    private Object actList(StubServer.Req r) {
        String s = r.p("status"), want = s.equals("5") ? "1" : s.equals("6") ? "3" : s.equals("4") ? "2" : "";
        return ok("meetings", actRows(page(select(acts, a -> group(str(a, "teamId"), "groupActivity", r.user) != null
                && (want.isEmpty() || actSwitch(a).equals(want))), r)));
    }
}
