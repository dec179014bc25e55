package stubserver;

import static stubserver.State.arr;
import static stubserver.State.has;
import static stubserver.State.obj;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Routes of the stub backend for online disk: each user's and each group's (or chat pair's) folders and files with
 * their bytes. Personal root /co/pan/, group root /co/pan/gfile/, mobile group root /co/pan/mobile/. Root folder "0".
 */
public final class DiskRoutes {
    static final long LIMIT = 1L << 30;
    /** Every folder and file by id; "space" tells whose disk it is on (u:user, g:group, p:user1,user2). */
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    public final Map<String, byte[]> bytes = new LinkedHashMap<>();
    final Map<String, JsonObject> shares = new LinkedHashMap<>();
    private final AtomicLong seq = new AtomicLong();
    private final State st;

    private DiskRoutes(State st) {
        this.st = st;
    }

    private static final Map<StubServer, DiskRoutes> ALL = new java.util.WeakHashMap<>();

    /** The disk state of a server (for tests). */
    public static DiskRoutes of(StubServer s) {
        return ALL.get(s);
    }

    static void register(StubServer s) {
        DiskRoutes d = new DiskRoutes(s.st);
        ALL.put(s, d);
        s.route("/co/pan/", r -> d.handle(r, "u:" + r.user, r.rest));
        s.route("/co/pan/gfile/", r -> d.handle(r, d.groupSpace(r), r.rest));
        s.route("/co/pan/mobile/", r -> d.handle(r, null, r.rest));
    }

    String groupSpace(StubServer.Req r) {
        if (!r.p("groupId").isEmpty()) {
            JsonObject g = st.groups.get(r.p("groupId"));
            return g != null && has(arr(g, "members"), r.user) ? "g:" + r.p("groupId") : null;
        }
        String a = r.p("user1"), b = r.p("user2");
        if (a.isEmpty() && r.rest.matches("m?(delete|move|rename)(dir)?")) return spaceOf(r);
        if (!r.user.equals(a) && !r.user.equals(b) || !st.users.containsKey(a) || !st.users.containsKey(b)) return null;
        return "p:" + (a.compareTo(b) < 0 ? a + "," + b : b + "," + a);
    }

    /** Without groupId: the group disk holding the first item named by id, if the user is a member. */
    synchronized String spaceOf(StubServer.Req r) {
        for (String k : new String[] {"", "id", "ids", "pathId", "pathIds"})
            for (String id : r.p(k).split(","))
                for (JsonObject o : items.values())
                    if (!id.isEmpty() && (str(o, "id").equals(id) || str(o, "uid").equals(id)) && str(o, "space").startsWith("g:")) return canRead(str(o, "space"), r.user) ? str(o, "space") : null;
        return null;
    }

    static JsonObject res(int code, String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    static String dec(String s) throws Exception {
        return s.contains("%") ? URLDecoder.decode(s, "UTF-8") : s;
    }

    synchronized Object handle(StubServer.Req r, String space, String action) throws Exception {
        String uid = r.p("").isEmpty() ? r.p("id") : r.p("");
        switch (action) {
            case "download": return download(r, uid);
            case "file/exist": return obj("exist", file(uid, r.user) != null ? 1 : 0);
            case "fileDirShare/filelist": return shareList(r);
            case "fileDirShare/share": return item("u:" + r.user, r.p("dirId"), true) == null ? res(-1, "文件夹不存在") : res(0, "", "shareId", share(r.user, r.p("dirId")));
            case "uploadfile/batch": return saveBatch(r);
            default:
        }
        if (action.matches("m(delete|move)(dir)?") && (r.p("ids") + r.p("pathIds")).isEmpty()) return res(0, ""); // a batch step that names nothing
        if (space == null) return res(-4020, "无权限", "admins", new JsonArray());
        switch (action) {
            case "filelist": return list(space, r.p("parentId"), null);
            case "search": return list(space, null, r.p("k"));
            case "createdir": return createDir(r, space, dec(r.p("dirName")), r.p("parentId"));
            case "simpleupload": return upload(r, space);
            case "delete": return remove(space, uid.isEmpty() ? null : uid.split(","), false);
            case "mdelete": return remove(space, r.p("ids").split(","), false);
            case "deletedir": return remove(space, r.p("pathId").split(","), true);
            case "mdeletedir": return remove(space, r.p("pathIds").split(","), true);
            case "move": return move(space, new String[] {uid}, r.p("pathId"), false);
            case "mmove": return move(space, r.p("ids").split(","), r.p("pathId"), false);
            case "movedir": return move(space, new String[] {r.p("pathId")}, r.p("parentId"), true);
            case "mmovedir": return move(space, r.p("pathIds").split(","), r.p("parentId"), true);
            case "uploadfile": case "uploadimage": return copyIn(r, space);
            case "rename": return rename(space, uid, dec(r.p("filename")), false);
            case "renamedir": return rename(space, r.p("pathId"), dec(r.p("dirName")), true);
            case "fileInfo": {
                JsonObject f = item(space, uid, false);
                return f == null ? res(-1, "文件不存在") : res(0, "", "file", view(f));
            }
            default: return res(-1, "未知操作");
        }
    }

    /** The item of this space by id (or a file by uid), of the kind asked. */
    JsonObject item(String space, String id, boolean dir) {
        for (JsonObject o : items.values())
            if (str(o, "space").equals(space) && str(o, "kind").equals(dir ? "dir" : "file") && (str(o, "id").equals(id) || (!dir && str(o, "uid").equals(id)))) return o;
        return null;
    }

    /** A file by uid or id on any disk the user may read. */
    JsonObject file(String id, String user) {
        for (JsonObject o : items.values())
            if (str(o, "kind").equals("file") && (str(o, "uid").equals(id) || str(o, "id").equals(id)) && canRead(str(o, "space"), user)) return o;
        return null;
    }

    boolean canRead(String space, String user) {
        if (space.startsWith("u:")) return space.equals("u:" + user) || shares.values().stream().anyMatch(s -> space.equals("u:" + str(s, "owner")));
        if (space.startsWith("p:")) return java.util.Arrays.asList(space.substring(2).split(",")).contains(user);
        JsonObject g = st.groups.get(space.substring(2));
        return g != null && has(arr(g, "members"), user);
    }

    long used(String space) {
        long n = 0;
        for (JsonObject o : items.values()) if (str(o, "space").equals(space) && str(o, "kind").equals("file")) n += o.get("sizeInBytes").getAsLong();
        return n;
    }

    JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("space");
        v.remove("kind");
        if (str(o, "kind").equals("dir")) {
            int n = 0;
            for (JsonObject c : items.values()) if (str(c, "space").equals(str(o, "space")) && str(c, "parent").equals(str(o, "id"))) n++;
            v.addProperty("fileAmount", String.valueOf(n));
        }
        return v;
    }

    JsonObject list(String space, String parent, String keyword) {
        JsonArray dirs = new JsonArray(), files = new JsonArray();
        for (JsonObject o : items.values()) {
            if (!str(o, "space").equals(space)) continue;
            if (parent != null ? !str(o, "parent").equals(parent) : !str(o, "name").contains(keyword)) continue;
            (str(o, "kind").equals("dir") ? dirs : files).add(view(o));
        }
        JsonArray admins = new JsonArray();
        if (space.startsWith("g:")) admins.add(str(st.groups.get(space.substring(2)), "creatorId"));
        return res(0, "", "sizeLimit", LIMIT, "totalUsed", used(space), "admins", admins, "dir", dirs, "file", files);
    }

    public synchronized JsonObject newItem(String space, String kind, String name, String parent, String user) {
        String id = (kind.equals("dir") ? "d" : "f") + seq.incrementAndGet();
        String who = str(st.users.get(user), "userName");
        JsonObject o = kind.equals("dir")
                ? obj("id", id, "name", name, "parent", parent, "owner", user, "creator", user, "creatorName", who, "orderNumber", String.valueOf(seq.get()))
                : obj("id", id, "uid", "u" + id, "name", name, "parent", parent, "owner", user, "publisherName", who, "compressed", "0", "description", who,
                        "path", parent, "preview", "", "type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                        "uploadTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + String.format(".%03d", seq.get() % 1000),
                        "isImage", name.matches("(?i).*\\.(jpg|jpeg|png|gif|bmp|webp)") ? "1" : "0");
        o.addProperty("space", space);
        o.addProperty("kind", kind);
        items.put(id, o);
        return o;
    }

    boolean folder(String space, String id) {
        return "0".equals(id) || item(space, id, true) != null;
    }

    Object createDir(StubServer.Req r, String space, String name, String parent) {
        if (name.trim().isEmpty()) return res(-1, "文件夹名称不能为空");
        if (!folder(space, parent)) return res(-1, "目录不存在");
        for (JsonObject o : items.values())
            if (str(o, "space").equals(space) && str(o, "kind").equals("dir") && str(o, "parent").equals(parent) && str(o, "name").equals(name)) return res(-1, "文件夹已存在");
        newItem(space, "dir", name, parent, r.user);
        return res(0, "");
    }

    /** Stores an uploaded file's bytes as a new file of the folder. */
    public synchronized JsonObject addFile(String space, String name, String parent, String user, byte[] data) {
        JsonObject f = newItem(space, "file", name, parent, user);
        f.addProperty("sizeInBytes", String.valueOf(data.length));
        bytes.put(str(f, "uid"), data);
        return f;
    }

    Object upload(StubServer.Req r, String space) throws Exception {
        String path = r.files.get("mfiles");
        if (path == null) return res(-1, "没有文件");
        if (!folder(space, r.p("pathId"))) return res(-1, "目录不存在");
        byte[] data = Files.readAllBytes(Paths.get(path));
        if (used(space) + data.length > LIMIT) return res(-4017, "空间不足");
        addFile(space, r.p("mfiles"), r.p("pathId"), r.user, data);
        return res(0, "");
    }

    /** A file of the user's disk sent in chat: copied into the chat's shared folder; answers its new uid. */
    Object copyIn(StubServer.Req r, String space) {
        JsonObject f = file(r.p("id"), r.user);
        if (f == null) return res(-1, "文件不存在");
        if (!folder(space, r.p("pathId"))) return res(-1, "目录不存在");
        return res(0, "", "uid", str(addFile(space, str(f, "name"), r.p("pathId"), r.user, bytes.get(str(f, "uid"))), "uid"));
    }

    Object remove(String space, String[] ids, boolean dirs) {
        if (ids == null) return res(-1, "文件不存在");
        for (String id : ids) {
            if (id.isEmpty()) continue;
            JsonObject o = item(space, id, dirs);
            if (o == null) return res(-1, "文件不存在");
            drop(o);
        }
        return res(0, "");
    }

    void drop(JsonObject o) {
        items.remove(str(o, "id"));
        bytes.remove(str(o, "uid"));
        for (JsonObject c : new ArrayList<>(items.values()))
            if (str(c, "space").equals(str(o, "space")) && str(c, "parent").equals(str(o, "id")) && str(o, "kind").equals("dir")) drop(c);
    }

    Object move(String space, String[] ids, String target, boolean dirs) {
        if (!folder(space, target)) return res(-1, "目录不存在");
        for (String id : ids) {
            if (id.isEmpty()) continue;
            JsonObject o = item(space, id, dirs);
            if (o == null) return res(-1, "文件不存在");
            for (String p = target; dirs && !p.equals("0"); p = str(item(space, p, true), "parent"))
                if (p.equals(str(o, "id"))) return res(-1, "不能移动到自身目录下");
            o.addProperty("parent", target);
            if (!dirs) o.addProperty("path", target);
        }
        return res(0, "");
    }

    Object rename(String space, String id, String name, boolean dir) {
        JsonObject o = item(space, id, dir);
        if (o == null) return res(-1, "文件不存在");
        if (name.trim().isEmpty()) return res(-1, "名称不能为空");
        o.addProperty("name", name);
        if (!dir) { o.addProperty("type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : ""); o.addProperty("isImage", name.matches("(?i).*\\.(jpg|jpeg|png|gif|bmp|webp)") ? "1" : "0"); }
        return res(0, "");
    }

    Object download(StubServer.Req r, String uid) {
        JsonObject f = file(uid, r.user);
        if (f == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no file");
        byte[] b = bytes.get(str(f, "uid"));
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(b), b.length);
    }

    /** Copies files the user may read (params = [{id,name,pathId,sizeInBytes,compressed}]) into the user's disk. */
    Object saveBatch(StubServer.Req r) {
        String space = "u:" + r.user;
        List<JsonObject> src = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.p("params")).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject(), f = file(str(p, "id"), r.user);
            if (f == null) return res(-1, "文件不存在");
            if (!folder(space, str(p, "pathId"))) return res(-1, "目录不存在");
            src.add(obj("f", f, "to", str(p, "pathId")));
        }
        long add = 0;
        for (JsonObject s : src) add += s.getAsJsonObject("f").get("sizeInBytes").getAsLong();
        if (used(space) + add > LIMIT) return res(-4017, "空间不足");
        for (JsonObject s : src) {
            JsonObject f = s.getAsJsonObject("f");
            addFile(space, str(f, "name"), str(s, "to"), r.user, bytes.get(str(f, "uid")));
        }
        return res(0, "");
    }

    /** The item of a disk with that name (for tests). */
    public synchronized JsonObject named(String space, String name) {
        for (JsonObject o : items.values()) if (str(o, "space").equals(space) && str(o, "name").equals(name)) return o;
        return null;
    }

    /** Shares a folder of the owner's disk (a folder sent in chat); returns the share id. */
    synchronized String share(String owner, String dirId) {
        String id = "s" + seq.incrementAndGet();
        shares.put(id, obj("owner", owner, "dirId", dirId));
        return id;
    }

    Object shareList(StubServer.Req r) {
        JsonObject s = shares.get(r.p("shareId"));
        if (s == null || !str(s, "owner").equals(r.p("userId"))) return res(-1, "分享不存在");
        String space = "u:" + str(s, "owner");
        for (String p = r.p("parentId"); !p.equals(str(s, "dirId")); p = str(item(space, p, true), "parent"))
            if (p.isEmpty() || p.equals("0")) return res(-1, "分享不存在");
        return list(space, r.p("parentId"), null);
    }
}
