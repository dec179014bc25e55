package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory state of the stub backend, seeded from /stub-data.json on the classpath. */
public class State {
    static final Gson GSON = new Gson();
    final JsonObject seed;
    final Map<String, JsonObject> tenants = new LinkedHashMap<>(), users = new LinkedHashMap<>(), depts = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
    final List<JsonObject> friendRequests = new ArrayList<>(), messages = new ArrayList<>();
    /** Recalls, deletes and clears in the order made: {user, group, kind, item}, the item as the unpushed answers list it. */
    final List<JsonObject> changes = new ArrayList<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>(), loginKeys = new ConcurrentHashMap<>(), appTokens = new ConcurrentHashMap<>();

    State() {
        seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("/stub-data.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        index("tenants", "tenantId", tenants);
        index("users", "userId", users);
        index("depts", "deptId", depts);
        index("groups", "id", groups);
        for (JsonElement e : seed.getAsJsonArray("friendRequests")) friendRequests.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("friends")) {
            JsonArray p = e.getAsJsonArray();
            addFriend(p.get(0).getAsString(), p.get(1).getAsString());
        }
    }

    private void index(String key, String id, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(str(e.getAsJsonObject(), id), e.getAsJsonObject());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    synchronized JsonObject findLogin(String name, String tenantId) {
        for (JsonObject u : users.values())
            if ((name.equals(str(u, "loginName")) || name.equals(str(u, "mobilephone"))) && tenantId.equals(str(u, "tenantId"))) return u;
        return null;
    }

    String newSession(String userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, userId);
        return t;
    }

    /** The user's profile as others see it: no password, relation "2" for a friend of the viewer (ImProvider, ContactHelper.isFriend). */
    synchronized JsonObject profile(String userId, String viewer) {
        JsonObject u = users.get(userId);
        if (u == null) return null;
        JsonObject p = u.deepCopy();
        p.remove("password");
        p.remove("loginName");
        p.remove("devId");
        p.remove("settings");
        p.remove("friends");
        p.addProperty("relation", isFriend(viewer, userId) ? "2" : "0");
        p.addProperty("name", str(u, "userName"));
        if (!userId.equals(viewer)) { // what the user's privacy settings hide from others
            boolean hide = str(u, "hide").equals("1");
            if (hide || str(u, "hideMobile").equals("1")) p.addProperty("mobilephone", "");
            if (hide) for (String k : new String[] {"telephone", "email", "education", "joinPartyDate"}) p.addProperty(k, "");
        }
        return p;
    }

    /** Adds deptInfos to a profile: the user's department, under its parent, with the post. */
    synchronized JsonObject withDepts(JsonObject p) {
        JsonObject dp = depts.get(str(p, "deptId")), parent = dp == null ? null : depts.get(str(dp, "parentId"));
        JsonArray infos = new JsonArray();
        if (dp != null) infos.add(obj("deptType", "enterprise", "parentDept", str(parent, "name"), "dept", str(dp, "name"), "position", str(p, "pos")));
        p.add("deptInfos", infos);
        return p;
    }

    synchronized boolean isFriend(String a, String b) {
        JsonObject u = users.get(a);
        return u != null && has(arr(u, "friends"), b);
    }

    synchronized void addFriend(String a, String b) {
        if (!isFriend(a, b)) arr(users.get(a), "friends").add(b);
        if (!isFriend(b, a)) arr(users.get(b), "friends").add(a);
    }

    synchronized JsonObject settings(String userId) {
        JsonObject u = users.get(userId);
        if (!u.has("settings")) u.add("settings", obj("notificationStatus", "1", "sound", "1", "vibration", "1"));
        return u.getAsJsonObject("settings");
    }

    synchronized List<JsonObject> groupsOf(String userId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : groups.values()) if (has(arr(g, "members"), userId)) r.add(g);
        return r;
    }

    static boolean isGroupType(String type) {
        return type.equals("group") || type.equals("teamGroup") || type.startsWith("groupM") || type.equals("groupActivity") || type.equals("groupCourse");
    }

    /** A group's type as the client reads it in group lists: "1" discussion group, "3" team group; others keep their names. */
    static String clientType(String type) {
        return type.equals("group") ? "1" : type.equals("teamGroup") ? "3" : type;
    }

    static boolean deletedFor(JsonObject m, String userId) {
        return m.has("deletedFor") && has(m.getAsJsonArray("deletedFor"), userId);
    }

    /** Stores a chat message; pending holds the users who have not yet confirmed it. */
    synchronized JsonObject addMessage(String id, String sender, String target, String type, String msg, JsonObject fileInfo, JsonArray refer) {
        JsonObject s = users.get(sender), g = groups.get(target), r = users.get(target);
        if (s == null || (isGroupType(type) ? g == null || !has(arr(g, "members"), sender) : r == null)) return null;
        JsonObject m = obj("id", id, "sender", sender, "senderName", str(s, "userName"), "recipient", target, "type", type,
                "time", System.currentTimeMillis(), "avatar", "", "starFlag", false, "starUserIds", new JsonArray(),
                "referUserIdList", refer == null ? new JsonArray() : refer,
                "message", obj("id", id, "msg", msg, "type", "text", "subType", "", "langJson", "", "fmfb", fileInfo == null ? new JsonObject() : fileInfo));
        JsonArray pending = new JsonArray();
        if (g != null && isGroupType(type)) {
            m.addProperty("recipientName", str(g, "name"));
            m.addProperty("name", str(g, "name"));
            m.addProperty("discussionGroupId", target);
            m.addProperty("creatorId", str(g, "creatorId"));
            for (JsonElement e : arr(g, "members")) if (!e.getAsString().equals(sender)) pending.add(e);
        } else {
            m.addProperty("recipientName", str(r, "userName"));
            m.addProperty("name", str(s, "userName"));
            pending.add(target);
        }
        m.add("pending", pending);
        messages.add(m);
        return m;
    }

    static JsonObject wire(JsonObject m) {
        JsonObject c = m.deepCopy();
        c.remove("pending");
        return c;
    }

    /** Conversation key of a message as seen by userId: the other user, or the group. */
    static String peer(JsonObject m, String userId) {
        if (isGroupType(str(m, "type")) || str(m, "sender").equals(userId)) return str(m, "recipient");
        return str(m, "sender");
    }

    synchronized boolean involves(JsonObject m, String userId) {
        if (isGroupType(str(m, "type"))) {
            JsonObject g = groups.get(str(m, "recipient"));
            return g != null && has(arr(g, "members"), userId);
        }
        return str(m, "sender").equals(userId) || str(m, "recipient").equals(userId) || (m.has("userIdList") && has(m.getAsJsonArray("userIdList"), userId));
    }

    synchronized void confirm(String msgId, String userId) {
        for (JsonObject m : messages)
            if (str(m, "id").equals(msgId)) {
                JsonArray p = arr(m, "pending");
                for (int i = p.size() - 1; i >= 0; i--) if (p.get(i).getAsString().equals(userId)) p.remove(i);
            }
    }

    /** Messages not yet confirmed by userId, single (user/security) or group ones. */
    synchronized JsonArray unpushed(String userId, boolean group) {
        JsonArray r = new JsonArray();
        for (JsonObject m : messages)
            if (isGroupType(str(m, "type")) == group && has(arr(m, "pending"), userId)) r.add(wire(m));
        return r;
    }

    /** Notes a recall, delete or clear (kind) that concerns userId in the conversation of message m: value is what the list gives for it. */
    synchronized void change(String userId, JsonObject m, String kind, JsonElement value) {
        changes.add(obj("user", userId, "group", isGroupType(str(m, "type")), "kind", kind, "item", obj("id", peer(m, userId), "type", str(m, "type"), "value", value)));
    }

    /** The recall, delete and clear lists of the user's single (or group) conversations made since the user's last fetch of them. */
    synchronized JsonObject changes(String userId, boolean group) {
        JsonObject u = users.get(userId), r = obj("recall", new JsonArray(), "delete", new JsonArray(), "clear", new JsonArray());
        String seen = group ? "changesSeenGroup" : "changesSeenSingle";
        for (int i = u.has(seen) ? u.get(seen).getAsInt() : 0; i < changes.size(); i++) {
            JsonObject c = changes.get(i);
            if (str(c, "user").equals(userId) && c.get("group").getAsBoolean() == group) arr(r, str(c, "kind")).add(c.get("item"));
        }
        u.addProperty(seen, changes.size());
        return r;
    }

    /** Up to 20 messages of a conversation older than the cursor ("now" or ms), oldest first; secret messages are not kept in it, official-account ones are in the group history. */
    synchronized JsonArray history(String userId, String peer, boolean group, String cursor) {
        long before = cursor.equals("now") ? Long.MAX_VALUE : Long.parseLong(cursor);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : messages)
            if (involves(m, userId) && !deletedFor(m, userId) && (isGroupType(str(m, "type")) || str(m, "type").startsWith("public_account")) == group && !str(m, "type").equals("security") && peer(m, userId).equals(peer) && m.get("time").getAsLong() < before) l.add(m);
        JsonArray r = new JsonArray();
        for (JsonObject m : l.subList(Math.max(0, l.size() - 20), l.size())) r.add(wire(m));
        return r;
    }

    /** The user's conversations: the last message of each, with peer id, name and unread count. */
    synchronized JsonArray recent(String userId) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        JsonObject hidden = users.get(userId).has("hiddenRecent") ? users.get(userId).getAsJsonObject("hiddenRecent") : new JsonObject();
        for (JsonObject m : messages) {
            if (!involves(m, userId) || deletedFor(m, userId)) continue;
            String k = peer(m, userId);
            if (hidden.has(k) && hidden.get(k).getAsLong() >= m.get("time").getAsLong()) continue;
            last.put(k, m);
            unread.put(k, unread.getOrDefault(k, 0) + (has(arr(m, "pending"), userId) ? 1 : 0));
        }
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonObject> e : last.entrySet()) {
            JsonObject c = wire(e.getValue());
            JsonObject g = groups.get(e.getKey());
            c.addProperty("userId", e.getKey());
            c.addProperty("name", g != null && isGroupType(str(c, "type")) ? str(g, "name") : users.containsKey(e.getKey()) ? str(users.get(e.getKey()), "userName") : str(c, "senderName"));
            c.addProperty("newMsgCtr", unread.get(e.getKey()));
            r.add(c);
        }
        return r;
    }

    synchronized void hideRecent(String userId, String peer) {
        JsonObject u = users.get(userId);
        if (!u.has("hiddenRecent")) u.add("hiddenRecent", new JsonObject());
        u.getAsJsonObject("hiddenRecent").addProperty(peer, System.currentTimeMillis());
    }
}
