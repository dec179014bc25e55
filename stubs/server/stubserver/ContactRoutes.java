/*
 * Serves the contacts part of the stub backend: the department tree and its members, friend
 * requests and friendships, search for users, groups and public accounts, topic and skill labels,
 * and keyword matching for the chat assistant. register builds one instance per server over its
 * State and a fresh copy of /contacts.json. It keeps the instance in BY so the static test
 * helpers, help and answer can reach it, then binds each route to a method. Users, departments,
 * groups, messages and friend requests live in the shared State and are changed under its lock.
 * Labels live in d, where own creates a user's list on first use and returns the live array.
 */
package stubserver;

import static stubserver.State.arr;
import static stubserver.State.obj;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Routes of the stub backend for contacts: departments, friends and requests, labels, experts, search. */
public final class ContactRoutes {
    static final String IM = StubServer.IM, ORG = "/snap-user-org/", MI = "/microinfo/rest/", AI = "/odata/djpt/ai/";
    /** Seed (contacts.json) and this area's own state: topic subscriptions and skills per user under "subs"/"userSkills". */
    final JsonObject d;
    final State st;

    private ContactRoutes(State st) {
        this.st = st;
        d = JsonParser.parseReader(new InputStreamReader(ContactRoutes.class.getResourceAsStream("/contacts.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // "subs" starts empty on every construction, so subscriptions never come from the seed and
        // last only as long as this server.
        d.add("subs", new JsonObject());
    }

    static void register(StubServer s) {
        ContactRoutes c = new ContactRoutes(s.st);
        // Tests and the static help and answer look the instance up here by its server.
        BY.put(s, c);
        s.route(IM + "user/depts", c::myDepts);
        s.route(ORG + "org/obtain", c::org);
        s.route(ORG + "org/leaders", c::leaders);
        s.route(ORG + "org/members/all", r -> ok("isOutSideOrg", false, "members", c.members(r, r.p("deptId"), true)));
        s.route(ORG + "org/members", r -> ok("members", c.members(r, r.p("deptId"), false)));
        s.route(ORG + "experts", c::experts);
        s.route(IM + "user/dictionary", r -> ok("data", c.d.get("dictionary")));
        s.route(IM + "friend/send/friendreq", c::sendRequest);
        s.route(IM + "friend/obtain/reqs", c::requests);
        s.route(IM + "friend/accept", c::accept);
        s.route(IM + "friend/delete/record", c::deleteRecord);
        s.route(IM + "friend/delete", c::deleteFriend);
        s.route(IM + "friend/mobiles", c::mobiles);
        s.route(IM + "user/search/", c::searchUsers);
        s.route(IM + "group/search/", c::searchGroups);
        s.route(IM + "publicaccount/search/", c::searchAccounts);
        s.route(MI + "topic/recommend", r -> ok("data", c.topics(r)));
        s.route(MI + "topic/subscribe", c::subscribe);
        s.route(MI + "topic/create", c::createSkills);
        s.route(MI + "topic/search", c::searchSkills);
        s.route(MI + "topic/state", r -> ok());
        s.route(MI + "skill/recommend", r -> ok("data", c.skills(r)));
        s.route(MI + "skill/supported", c::liked);
        // A user is visible when they exist and hide is empty or "0"; any other value, such as
        // "1", hides them.
        s.route(AI + "visible/user", r -> ok("result", c.st.users.containsKey(r.p("userId")) && str(c.st.users.get(r.p("userId")), "hide").matches("0?")));
        s.route(AI + "visible/app", r -> ok("data", c.appExists(r.p("appId"))));
        s.route(AI + "match/users", r -> ok("data", c.matchUsers(c.keyword(r), false)));
        s.route(AI + "match/experts", r -> ok("data", c.matchUsers(c.keyword(r), true)));
        s.route(AI + "match/groups", r -> ok("data", c.matchGroups(r.user, c.keyword(r))));
        s.route(AI + "match/articles", r -> ok("data", c.matchBlogs(r.base, c.keyword(r))));
        s.route(AI + "match/multiple", c::matchAll);
    }

    /**
     * A weak map, so an entry goes once its server is no longer referenced; all access to the map
     * is synchronized.
     */
    private static final java.util.Map<StubServer, ContactRoutes> BY = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** For tests: the skill labels the user has. */
    public static String skills(StubServer s, String user) { return BY.get(s).own("userSkills", user).toString(); }

    /** For tests: whether a and b are friends in the server's state; the pending request from a to b, or null. */
    public static boolean friends(StubServer s, String a, String b) { return s.st.isFriend(a, b) && s.st.isFriend(b, a); }

    /** For tests: the topics the user subscribes to; makes a and b friends; adds a team (its join requests wait for the creator); stores a message (an AI question). */
    public static String topics(StubServer s, String user) { return BY.get(s).own("subs", user).toString(); }

    public static void befriend(StubServer s, String a, String b) { s.st.addFriend(a, b); }

    public static void group(StubServer s, String id, String name, String creator) {
        // A team starts with its creator as its only member and with an empty avatar.
        synchronized (s.st) { s.st.groups.put(id, obj("id", id, "name", name, "type", "teamGroup", "creatorId", creator, "avatar", "", "members", Arrays.asList(creator))); }
    }

    public static void request(StubServer s, String from, String to, String msg) {
        // Adds a new unread, unconfirmed request; any earlier request between the two users is
        // kept beside it.
        synchronized (s.st) { s.st.friendRequests.add(obj("senderId", from, "friendId", to, "msg", msg, "read", false, "confirm", "0", "time", String.valueOf(System.currentTimeMillis()))); }
    }

    public static void message(StubServer s, String id, String from, String to, String text) { s.st.addMessage(id, from, to, "user", text, null, null); }

    public static String pendingRequest(StubServer s, String from, String to) {
        synchronized (s.st) {
            // Returns the message of the first request from "from" to "to" that is not confirmed
            // as "1"; accepted requests are skipped.
            for (JsonObject q : s.st.friendRequests)
                if (str(q, "senderId").equals(from) && str(q, "friendId").equals(to) && !str(q, "confirm").equals("1")) return str(q, "msg");
        }
        return null;
    }

    /** The user: of the session, or of the app token the H5/label calls carry. */
    String user(StubServer.Req r) { return r.user != null ? r.user : st.appTokens.get(r.p("urlToken")); }

    // ---- organisation ----
    Object myDepts(StubServer.Req r) {
        JsonArray a = new JsonArray();
        // Climbs from the user's department through parentId until a parent is not in depts,
        // collecting the nearest department first.
        for (JsonObject dp = st.depts.get(str(st.users.get(r.user), "deptId")); dp != null; dp = st.depts.get(str(dp, "parentId")))
            a.add(obj("deptId", str(dp, "deptId"), "name", str(dp, "name")));
        JsonArray rev = new JsonArray();
        // Reversed so the top department comes first: a user in d3, under d2, under d1, gets d1,
        // d2, d3.
        for (int i = a.size() - 1; i >= 0; i--) rev.add(a.get(i));
        return ok("result", rev);
    }

    List<JsonObject> children(String deptId) {
        List<JsonObject> l = new ArrayList<>();
        // Scans every department; the order follows the depts map.
        for (JsonObject dp : st.depts.values()) if (str(dp, "parentId").equals(deptId)) l.add(dp);
        return l;
    }

    List<String> userIds(String deptId, boolean deep) {
        List<String> l = new ArrayList<>();
        synchronized (st) { for (JsonObject u : st.users.values()) if (str(u, "deptId").equals(deptId)) l.add(str(u, "userId")); }
        // With deep set, each child's subtree is added after the department's own users,
        // recursively.
        if (deep) for (JsonObject c : children(deptId)) l.addAll(userIds(str(c, "deptId"), true));
        return l;
    }

    JsonObject dept(JsonObject dp, boolean withChildren) {
        String id = str(dp, "deptId");
        // memberCount counts direct users and allMembers the whole subtree: 2 direct users plus 3
        // in one child give 2 and 5.
        JsonObject o = obj("deptId", id, "name", str(dp, "name"), "memberCount", userIds(id, false).size(), "childDeptsCount", children(id).size(),
                "allMembers", userIds(id, true).size());
        if (withChildren) {
            JsonArray c = new JsonArray();
            // Children are listed one level down only, without their own childDepts.
            for (JsonObject ch : children(id)) c.add(dept(ch, false));
            o.add("childDepts", c);
        }
        return o;
    }

    Object org(StubServer.Req r) {
        JsonObject dp = st.depts.get(r.p("deptId"));
        return dp == null ? fail("部门不存在") : ok("result", obj("organizations", dept(dp, true)));
    }

    JsonArray members(StubServer.Req r, String deptId, boolean deep) {
        JsonArray a = new JsonArray();
        for (String id : userIds(deptId, deep)) a.add(member(id, r.user));
        return a;
    }

    /** A user's profile as the org lists give it: with deptInfos, its departments. */
    JsonObject member(String id, String viewer) {
        return st.withDepts(st.profile(id, viewer));
    }

    Object leaders(StubServer.Req r) {
        if (!st.depts.containsKey(r.p("deptId"))) return fail("部门不存在");
        JsonArray ls = new JsonArray();
        JsonObject seed = d.getAsJsonObject("leaders");
        // Leader groups come from the seed under the deptId. A department without an entry gets no
        // leaders, but its direct members are still listed.
        if (seed.has(r.p("deptId"))) for (JsonElement e : seed.getAsJsonArray(r.p("deptId"))) {
            JsonArray us = new JsonArray();
            for (JsonElement u : e.getAsJsonObject().getAsJsonArray("user")) us.add(member(u.getAsString(), r.user));
            ls.add(obj("name", str(e.getAsJsonObject(), "name"), "user", us));
        }
        return ok("leaders", ls, "members", members(r, r.p("deptId"), false));
    }

    Object experts(StubServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement g : d.getAsJsonArray("experts")) {
            JsonArray l = new JsonArray();
            // Each expert is built from the current user record, so profile edits show up here.
            for (JsonElement u : g.getAsJsonObject().getAsJsonArray("expertList")) l.add(expert(u.getAsString()));
            a.add(obj("groupName", str(g.getAsJsonObject(), "groupName"), "expertList", l));
        }
        return ok("result", a);
    }

    JsonObject expert(String id) {
        JsonObject u = st.users.get(id);
        return obj("userId", id, "userName", str(u, "userName"), "name", str(u, "userName"), "pos", str(u, "pos"), "dept", str(u, "dept"));
    }

    // ---- friends ----
    JsonObject request(String from, String to) {
        // Gives the first request from "from" to "to", whatever its confirm state. It takes no
        // lock itself, and the callers here hold the State lock.
        for (JsonObject q : st.friendRequests) if (str(q, "senderId").equals(from) && str(q, "friendId").equals(to)) return q;
        return null;
    }

    Object sendRequest(StubServer.Req r) {
        String to = r.p("friendId");
        synchronized (st) {
            if (!st.users.containsKey(to) || to.equals(r.user)) return fail("用户不存在");
            if (st.isFriend(r.user, to)) return fail("已经是好友");
            JsonObject q = request(r.user, to);
            // A repeated request reuses the record: msg and time are reset, and it becomes unread
            // and unconfirmed again, instead of a second record being added.
            if (q == null) st.friendRequests.add(q = obj("senderId", r.user, "friendId", to));
            q.addProperty("msg", r.p("msg"));
            q.addProperty("read", false);
            q.addProperty("confirm", "0");
            q.addProperty("time", String.valueOf(System.currentTimeMillis()));
        }
        return ok();
    }

    Object requests(StubServer.Req r) {
        // A time that is not all digits, the empty one included, lists from the newest request;
        // otherwise only strictly older requests are listed.
        long before = r.p("time").matches("\\d+") ? Long.parseLong(r.p("time")) : Long.MAX_VALUE;
        List<JsonObject> l = new ArrayList<>();
        synchronized (st) {
            for (JsonObject q : st.friendRequests) {
                boolean out = str(q, "senderId").equals(r.user);
                // Keeps only requests the caller sent or received; friendId in the answer is
                // always the other party.
                if (!out && !str(q, "friendId").equals(r.user) || time(q) >= before) continue;
                String other = out ? str(q, "friendId") : str(q, "senderId");
                JsonObject o = st.users.get(other);
                l.add(obj("senderId", str(q, "senderId"), "friendId", other, "friendName", str(o, "userName"), "imPermit", str(o, "imPermit"),
                        "confirm", str(q, "confirm").isEmpty() ? "0" : str(q, "confirm"), "time", String.valueOf(time(q)), "message", obj("msg", str(q, "msg")).toString()));
            }
        }
        // Sorts newest first, then cuts to 20: with 25 matching requests only the 20 latest come
        // back.
        l.sort((a, b) -> Long.compare(time(b), time(a)));
        JsonArray a = new JsonArray();
        for (JsonObject o : l.subList(0, Math.min(20, l.size()))) a.add(o);
        return ok("result", a);
    }

    /**
     * An empty time counts as 0, which makes that request the oldest.
     */
    static long time(JsonObject q) { return str(q, "time").isEmpty() ? 0 : Long.parseLong(str(q, "time")); }

    Object accept(StubServer.Req r) {
        synchronized (st) {
            // Only a request sent by friendId to the caller can be accepted, not one the caller
            // sent.
            JsonObject q = request(r.p("friendId"), r.user);
            if (q == null) return fail("好友请求不存在");
            q.addProperty("confirm", "1");
            q.addProperty("read", true);
            st.addFriend(r.user, r.p("friendId"));
        }
        return ok();
    }

    Object deleteRecord(StubServer.Req r) {
        synchronized (st) {
            // Removes the requests in both directions between the two users.
            st.friendRequests.removeIf(q -> str(q, "senderId").equals(r.user) && str(q, "friendId").equals(r.p("friendId"))
                    || str(q, "friendId").equals(r.user) && str(q, "senderId").equals(r.p("friendId")));
        }
        return ok();
    }

    Object deleteFriend(StubServer.Req r) {
        // Only the caller's list is checked here; the unlinks below clear both lists.
        if (!st.isFriend(r.user, r.p("friendId"))) return fail("不是好友");
        synchronized (st) {
            unlink(r.user, r.p("friendId"));
            unlink(r.p("friendId"), r.user);
        }
        return ok();
    }

    void unlink(String a, String b) {
        // Removes every occurrence of b, so duplicate entries go too.
        for (Iterator<JsonElement> i = arr(st.users.get(a), "friends").iterator(); i.hasNext();) if (i.next().getAsString().equals(b)) i.remove();
    }

    /** Phone numbers the client holds, matched against the users of the server. */
    Object mobiles(StubServer.Req r) {
        // A user is listed only when the number matches mobilephone exactly; the caller is never
        // listed.
        List<String> nums = Arrays.asList(r.p("contacts").split(","));
        JsonArray a = new JsonArray();
        synchronized (st) {
            for (JsonObject u : st.users.values())
                if (nums.contains(str(u, "mobilephone")) && !str(u, "userId").equals(r.user)) a.add(st.profile(str(u, "userId"), r.user));
        }
        return ok("friends", a);
    }

    // ---- search ----
    static boolean hit(String text, String q) { return !q.isEmpty() && text.contains(q); }

    Object searchUsers(StubServer.Req r) {
        // Only users of the caller's tenant are searched, and their name, post or department must
        // contain q. hit never matches an empty q, so an empty search finds nothing.
        String q = r.p("q"), tenant = str(st.users.get(r.user), "tenantId");
        JsonArray a = new JsonArray();
        synchronized (st) {
            for (JsonObject u : st.users.values())
                if (str(u, "tenantId").equals(tenant) && (hit(str(u, "userName"), q) || hit(str(u, "pos"), q) || hit(str(u, "dept"), q)))
                    a.add(obj("id", str(u, "userId"), "name", str(u, "userName"), "position", str(u, "pos"), "dept", str(u, "dept"), "topDept", topDept(str(u, "deptId"))));
        }
        return ok("users", a);
    }

    String topDept(String deptId) {
        // Climbs to the department whose parent is not in depts and gives that department's name.
        JsonObject dp = st.depts.get(deptId);
        while (dp != null && st.depts.containsKey(str(dp, "parentId"))) dp = st.depts.get(str(dp, "parentId"));
        return str(dp, "name");
    }

    Object searchGroups(StubServer.Req r) {
        String q = r.p("q");
        JsonArray a = new JsonArray();
        // Only the first page (rest "1" or empty) has results; later pages come back empty.
        if (!r.rest.equals("1") && !r.rest.isEmpty()) return ok("groups", a);
        synchronized (st) {
            for (JsonObject g : st.groups.values()) {
                JsonArray ms = arr(g, "members"), matched = new JsonArray();
                // A group matches by its name, or by any member whose name contains q; the
                // matching names go into matchedMembers.
                for (JsonElement m : ms) if (hit(str(st.users.get(m.getAsString()), "userName"), q)) matched.add(str(st.users.get(m.getAsString()), "userName"));
                if (hit(str(g, "name"), q) || matched.size() > 0)
                    a.add(obj("groupId", str(g, "id"), "groupName", str(g, "name"), "groupType", str(g, "type"), "groupAvatar", str(g, "avatar"),
                            "groupMemberAmount", ms.size(), "groupCreator", str(g, "creatorId"), "groupBelongFlag", State.has(ms, r.user), "matchedMembers", matched));
            }
        }
        return ok("groups", a);
    }

    Object searchAccounts(StubServer.Req r) {
        JsonArray a = new JsonArray();
        // Matches the seeded public accounts by name or by introduction.
        for (JsonElement e : d.getAsJsonArray("publicAccounts"))
            if (hit(str(e.getAsJsonObject(), "name"), r.p("q")) || hit(str(e.getAsJsonObject(), "introduction"), r.p("q"))) a.add(e);
        return ok("data", a);
    }

    // ---- labels: topics one subscribes to, skills one has ----
    JsonArray own(String key, String user) {
        JsonObject m = d.getAsJsonObject(key);
        // Creates the user's empty array on first use. The array returned is the one held in d, so
        // changes made to it are kept.
        if (!m.has(user)) m.add(user, new JsonArray());
        return m.getAsJsonArray(user);
    }

    JsonArray topics(StubServer.Req r) {
        JsonArray a = new JsonArray(), mine = own("subs", user(r));
        for (JsonElement e : d.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            // Marks each copy of a seeded topic by whether its topicId is in the user's
            // subscriptions; the seed itself stays unmarked.
            t.addProperty("subscribeState", State.has(mine, str(t, "topicId")));
            a.add(t);
        }
        return a;
    }

    Object subscribe(StubServer.Req r) {
        JsonArray mine = own("subs", user(r));
        // Replaces the whole subscription list: topics "a,,b" leaves a and b, and an empty topics
        // value clears the list.
        synchronized (d) {
            while (mine.size() > 0) mine.remove(0);
            for (String id : r.p("topics").split(",")) if (!id.isEmpty()) mine.add(id);
        }
        return ok();
    }

    JsonArray skills(StubServer.Req r) {
        JsonArray a = new JsonArray(), mine = own("userSkills", user(r)), names = d.getAsJsonArray("skills").deepCopy();
        // Seeded skill names come first, then the user's own names that are not in the seed;
        // topicId and topicName both hold the name.
        for (JsonElement e : mine) if (!State.has(names, e.getAsString())) names.add(e);
        for (JsonElement e : names) a.add(obj("topicId", e.getAsString(), "topicName", e.getAsString(), "subscribeState", State.has(mine, e.getAsString())));
        return a;
    }

    Object createSkills(StubServer.Req r) {
        // A blank list fails; otherwise the list replaces the user's skills, trimmed, so " x, ,y"
        // gives x and y.
        if (r.p("topicNames").trim().isEmpty()) return fail("请选择标签");
        JsonArray mine = own("userSkills", user(r));
        synchronized (d) {
            while (mine.size() > 0) mine.remove(0);
            for (String n : r.p("topicNames").split(",")) if (!n.trim().isEmpty()) mine.add(n.trim());
        }
        return ok();
    }

    Object searchSkills(StubServer.Req r) {
        // The query is the parameter with the empty name when that is given, otherwise the name
        // parameter.
        String q = r.p("").isEmpty() ? r.p("name") : r.p("");
        JsonArray a = new JsonArray();
        // Searches the same list that skills gives, seeded and own names alike.
        for (JsonElement e : skills(r)) if (hit(str(e.getAsJsonObject(), "topicName"), q)) a.add(obj("name", str(e.getAsJsonObject(), "topicName")));
        return ok("data", a);
    }

    Object liked(StubServer.Req r) {
        String u = user(r);
        // Likes come from the seed, per user and per skill; a skill with no entry lists no users.
        JsonObject likes = d.getAsJsonObject("likes").has(u) ? d.getAsJsonObject("likes").getAsJsonObject(u) : new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonElement s : own("userSkills", u)) {
            JsonArray us = new JsonArray();
            if (likes.has(s.getAsString())) for (JsonElement id : likes.getAsJsonArray(s.getAsString())) us.add(obj("id", id.getAsString(), "name", str(st.users.get(id.getAsString()), "userName")));
            a.add(obj("skillName", s.getAsString(), "userList", us));
        }
        return ok("data", a);
    }

    // ---- AI search: the keyword is the text of the message msgId, or of the question an answer msgId names ----
    String keyword(StubServer.Req r) {
        String id = r.p("msgId");
        synchronized (st) {
            // First pass: if msgId is a message, id becomes the id inside that message's body,
            // which answer sets to its question's id. The second pass returns the text of the
            // message with that id; no match gives an empty keyword.
            for (JsonObject m : st.messages) if (str(m, "id").equals(id)) id = str(m.getAsJsonObject("message"), "id");
            for (JsonObject m : st.messages) if (str(m, "id").equals(id)) return str(m.getAsJsonObject("message"), "msg");
        }
        return "";
    }

    /** assistant/help (the app's chat with recipient is empty): an assistant says what it finds, the user's discussion and team groups and the articles as questions to tap. */
    static Object help(StubServer s, StubServer.Req r) {
        String ai = r.p("recipient");
        // Greets only an assistant user (assistant "1"), and only while the chat holds no
        // messages; otherwise it just answers ok.
        if (!str(s.st.users.get(ai), "assistant").equals("1") || s.st.history(r.user, ai, false, "now").size() > 0) return ok();
        StringBuilder b = new StringBuilder("您好，我是智能助手，可以帮您查找联系人、群组和文章。您可以问我：\n(snapbot)");
        List<String> qs = new ArrayList<>();
        // The suggestions are the names of the caller's groups of type group or teamGroup,
        // followed by every seeded article title.
        for (JsonObject g : s.st.groupsOf(r.user)) if (str(g, "type").matches("group|teamGroup")) qs.add(str(g, "name"));
        for (JsonElement e : BY.get(s).d.getAsJsonArray("blogs")) qs.add(str(e.getAsJsonObject(), "blogTitle"));
        // Items are numbered from 1 and joined with "-*-": names A and B give "1、A\n-*-2、B\n".
        for (int i = 0; i < qs.size(); i++) b.append(i > 0 ? "-*-" : "").append(i + 1).append("、").append(qs.get(i)).append("\n");
        // The greeting is stored as sent by the assistant to the user, then pushed to the user.
        JsonObject m = s.st.addMessage(java.util.UUID.randomUUID().toString().replace("-", ""), ai, r.user, "user", b.toString(), null, null);
        s.push(r.user, ImRoutes.SINGLE, State.wire(m));
        return ok();
    }

    /** An assistant's answer to the question q of user: message type "answer" naming the question, of the kind (subType) the app opens for what matched. */
    static void answer(StubServer s, String user, JsonObject q) {
        ContactRoutes c = BY.get(s);
        String kw = str(q.getAsJsonObject("message"), "msg");
        JsonArray us = c.matchUsers(kw, false), gs = c.matchGroups(user, kw), as = c.matchBlogs(s.baseUrl(), kw);
        // n counts all hits, and kinds counts how many of the three lists are non-empty.
        int n = us.size() + gs.size() + as.size(), kinds = (us.size() > 0 ? 1 : 0) + (gs.size() > 0 ? 1 : 0) + (as.size() > 0 ? 1 : 0);
        // More than one kind gives "multiple". A single kind picks a singular or plural subType by
        // its count: 1 user and 2 articles give "multiple", 0 users and 1 group give "group", and
        // nothing found gives "".
        String sub = kinds > 1 ? "multiple" : us.size() > 1 ? "contacts" : us.size() == 1 ? "contact" : gs.size() > 1 ? "groups" : gs.size() == 1 ? "group"
                : as.size() > 1 ? "OhwyaaArticles" : as.size() == 1 ? "OhwyaaArticle" : "";
        // one is the single hit when n is 1, otherwise null; it is read only for the singular
        // subTypes.
        JsonObject f = new JsonObject(), one = n == 1 ? (us.size() > 0 ? us : gs.size() > 0 ? gs : as).get(0).getAsJsonObject() : null;
        if (sub.equals("contact")) f.add("contact", obj("userId", str(one, "userId"), "userName", str(one, "name"), "departName", str(one, "dept")));
        // For groups, multiple and OhwyaaArticles, f stays an empty object.
        if (sub.equals("contacts")) f = obj("name", "为您找到 " + n + " 位与“" + kw + "”相关的联系人", "contact", obj("userName", kw));
        if (sub.equals("group"))
            f = obj("id", str(one, "groupId"), "name", str(one, "groupName"), "ext", str(one, "groupType"), "creatorName", str(one, "creatorId"), "from", one.get("belongFlag").getAsBoolean() ? "1" : "0");
        if (sub.equals("OhwyaaArticle")) f = obj("id", str(one, "blogId"), "name", str(one, "blogTitle"), "previewUrl", str(one, "blogUrl"), "createTime", str(one, "createTime"), "creatorName", "");
        // The text says only whether anything matched; what matched goes in f.
        JsonObject m = s.st.addMessage(java.util.UUID.randomUUID().toString().replace("-", ""), str(q, "recipient"), user, "user",
                n == 0 ? "没有找到与“" + kw + "”相关的内容" : "为您找到以下结果", f, null);
        synchronized (s.st) {
            JsonObject b = m.getAsJsonObject("message");
            // The body's id becomes the question's id, so keyword can find the question from this
            // answer.
            b.addProperty("id", str(q, "id"));
            b.addProperty("type", "answer");
            b.addProperty("subType", sub);
            b.addProperty("langJson", obj("userName", kw, "num", n).toString());
        }
        s.push(user, ImRoutes.SINGLE, State.wire(m));
    }

    boolean appExists(String appId) {
        for (JsonElement e : st.seed.getAsJsonArray("apps")) if (str(e.getAsJsonObject(), "appId").equals(appId)) return true;
        return false;
    }

    /** Users (or experts) whose name, post or skill the keyword names. */
    JsonArray matchUsers(String kw, boolean experts) {
        List<String> ids = new ArrayList<>();
        // For experts the ids come from every expert group, so an expert listed in two groups is
        // checked twice.
        if (experts) for (JsonElement g : d.getAsJsonArray("experts")) for (JsonElement u : g.getAsJsonObject().getAsJsonArray("expertList")) ids.add(u.getAsString());
        else ids.addAll(st.users.keySet());
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject u = st.users.get(id);
            // The reverse of search: the keyword must contain the name, the post or a skill. The
            // keyword "find a sales lead" hits a user whose pos is "sales lead".
            boolean m = hit(kw, str(u, "userName")) || hit(kw, str(u, "pos"));
            // own creates an empty skill list for each user it checks.
            for (JsonElement s : own("userSkills", id)) m |= hit(kw, s.getAsString());
            if (m) a.add(obj("userId", id, "name", str(u, "userName"), "pos", str(u, "pos"), "dept", str(u, "dept")));
        }
        return a;
    }

    JsonArray matchGroups(String user, String kw) {
        JsonArray a = new JsonArray();
        synchronized (st) {
            // A group matches when its name contains the keyword, or the keyword contains its
            // name.
            for (JsonObject g : st.groups.values())
                if (hit(kw, str(g, "name")) || hit(str(g, "name"), kw))
                    a.add(obj("groupId", str(g, "id"), "groupName", str(g, "name"), "groupType", str(g, "type"), "creatorId", str(g, "creatorId"), "belongFlag", State.has(arr(g, "members"), user)));
        }
        return a;
    }

    JsonArray matchBlogs(String base, String kw) {
        JsonArray a = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("blogs")) {
            JsonObject b = e.getAsJsonObject();
            // Matches in either direction, as for groups. Hits are deep-copied before blogUrl is
            // set, so the seed never holds a URL.
            if (hit(str(b, "blogTitle"), kw) || hit(kw, str(b, "blogTitle"))) {
                b = b.deepCopy();
                b.addProperty("blogUrl", base + "/microinfo/mobile/index?blogId=" + str(b, "blogId"));
                a.add(b);
            }
        }
        return a;
    }

    Object matchAll(StubServer.Req r) {
        String kw = keyword(r);
        // Answers all four lists for the keyword of msgId in one call.
        return ok("expert", matchUsers(kw, true), "groups", matchGroups(r.user, kw), "articles", matchBlogs(r.base, kw), "user", matchUsers(kw, false));
    }
}
