/*
 * Robolectric tests for the team screens, discussions, meetings, teleconference, feeds, positions,
 * web and Cordova screens, work apps and the live room, all run against the stub server behind
 * AppHarness. The open helpers build an activity from extras and then idle. The tap helpers find
 * views by text or id, pause, click and idle. next, request, result and started pass intents
 * between activities by hand through the shadows, because Robolectric only records the activities
 * a click starts. call sends requests to the server's /snap-app-im/ routes as u1, either to seed
 * data or to check the server's state. field reads the stub server's private lists by reflection.
 * Server data outlives a single test, so some tests undo what they change.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.webkit.CookieManager;
import android.widget.*;

import com.google.gson.*;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.share.ShareContent;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.*;
import com.neusoft.snap.activities.LocationMapActivity;
import com.neusoft.snap.activities.feed.*;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.group.team.*;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.*;
import com.neusoft.snap.newTimeBuildParty.wxapi.*;
import com.neusoft.snap.task.TaskAddAppActivity;
import com.neusoft.snap.videolive.VideoLiveEntryActivity;
import com.neusoft.snap.views.ShareDialogFragment;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GroupsWebTest {
    static Activity open(Class<? extends Activity> c, Intent in) {
        // Idling after setup lets the work the screen posted while starting (loads, adapter
        // updates) run before the test looks at it.
        Activity a = Robolectric.buildActivity(c, in).setup().get();
        AppHarness.idle();
        return a;
    }

    static Activity open(Class<? extends Activity> c, String... kv) {
        Intent in = new Intent();
        // kv holds key/value pairs in turn. An odd length makes kv[i + 1] run past the end of the
        // array.
        for (int i = 0; i < kv.length; i += 2) in.putExtra(kv[i], kv[i + 1]);
        return open(c, in);
    }

    static void tap(Object root, String text) throws Exception {
        // root may be an activity, in which case its decor view is searched, or a view.
        View v = find(root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // If the climb stops at an adapter row that has no click listener, the row is clicked
        // through performItemClick at its position instead.
        if (v.isClickable() || !(v.getParent() instanceof AdapterView)) tap(v);
        else {
            AdapterView<?> l = (AdapterView<?>) v.getParent();
            Thread.sleep(850);
            l.performItemClick(v, l.getPositionForView(v), 0);
            AppHarness.idle();
        }
    }

    static void tap(View v) throws Exception {
        // Every tap waits 850 ms of wall-clock time before it clicks, then idles so the click's
        // posted work runs.
        Thread.sleep(850);
        v.performClick();
        AppHarness.idle();
    }

    static void tap(Activity a, int id) throws Exception { tap(a.findViewById(id)); }

    static void bar(Activity a, int bar, boolean right) throws Exception {
        // Clicks the right or the left layout of the SnapTitleBar with that id.
        tap(right ? ((SnapTitleBar) a.findViewById(bar)).getRightLayout() : ((SnapTitleBar) a.findViewById(bar)).getLeftLayout());
    }

    /**
     * Taps the item with that exact text in the latest showing dialog.
     */
    static void menu(String item) throws Exception { tap(dialog().getWindow().getDecorView(), item); }

    static void ok() throws Exception { tap(dialog().findViewById(R.id.btnOk)); }

    static void type(Activity a, int id, String t) { ((EditText) a.findViewById(id)).setText(t); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // Hidden views and their subtrees are skipped, so only text the user could see is
        // collected, in pre-order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static View find(View v, String text) {
        // Matches the whole text exactly and returns the first match in pre-order, or null.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        View f = null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), text);
        return f;
    }

    /**
     * True once every given string is among the visible texts, within 8 s.
     */
    static boolean shows(Activity a, String... t) { return waitFor(() -> texts(a).containsAll(Arrays.asList(t)), 8000); }

    /**
     * Climbs from the view holding the text to the first ancestor that contains the id, then
     * returns that child of the same row.
     */
    static View row(Activity a, String text, int id) {
        View row = find(a.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    static boolean listShows(Activity a, String t) {
        ListView l = a.findViewById(R.id.team_detail_listview);
        return waitFor(() -> {
            // Each poll scrolls to the last item, because new comments are added at the bottom and
            // texts collects only views that are shown.
            l.setSelection(l.getCount() - 1);
            AppHarness.idle();
            return texts(a).contains(t);
        }, 8000);
    }

    static ShadowApplication app() { return shadowOf(RuntimeEnvironment.getApplication()); }

    static Activity next() throws Exception {
        // Waits for an activity to be started before AppHarness.next takes it, since starts can
        // come from background replies.
        waitFor(() -> app().peekNextStartedActivity() != null, 8000);
        return AppHarness.next();
    }

    static String started() {
        // Takes one started intent off the queue. It returns the short class name for an explicit
        // intent, the action for an implicit one, and null when the queue is empty.
        Intent i = app().getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
    }

    /**
     * Only peeks, so the request stays queued for next() and its intent can be handed back with
     * result.
     */
    static Intent request(Activity a) { return shadowOf(a).peekNextStartedActivityForResult().intent; }

    /**
     * Delivers the result that from set to the activity to, as the answer to req.
     */
    static void result(Activity to, Intent req, Activity from) { shadowOf(to).receiveResult(req, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent()); }

    static Intent result(Activity a) { return shadowOf(a).getResultIntent(); }

    static Dialog dialog() {
        // The waitFor outcome is ignored, so after 8 s the latest dialog is returned even if it is
        // not showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        return ShadowDialog.getLatestDialog();
    }

    static boolean toast(String t) { return waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()), 5000); }

    static Uri png(Context c, String name) throws Exception {
        File f = new File(c.getCacheDir(), name + ".png");
        // Writes an 8x8 PNG into the cache folder and returns its file URI, as an album pick
        // would.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        return Uri.fromFile(f);
    }

    static Activity login() throws Exception { return AppHarness.login("zhangsan", "123456"); }

    static JsonObject call(String path, String... kv) {
        try {
            return JsonParser.parseString(AppHarness.server().call("u1", "/snap-app-im/" + path, kv)).getAsJsonObject();
        } catch (Exception e) {
            // Wrapped as unchecked so call can be used inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    /**
     * The team detail JSON as a string, which the tests check by substring.
     */
    static String team(String id) { return call("team/detail", "teamId", id).toString(); }

    static Activity newTeam() throws Exception {
        login();
        // Creates the team on the server with two invited members. Together with the creator this
        // gives the "(3)" shown on the info screen.
        String id = call("team/create", "name", "临时小组", "ids", "u2,u3").getAsJsonObject("data").get("discussionGroupId").getAsString();
        Activity info = open(TeamInfoActivity.class, "TEAM_TEAM_ID", id, "TEAM_TEAM_NAME", "临时小组");
        assertTrue(shows(info, "临时小组", "(3)"));
        return info;
    }

    static void event(UIEventType t, String... kv) {
        UIEvent e = new UIEvent(t);
        for (int i = 0; i < kv.length; i += 2) e.putData(kv[i], kv[i + 1]);
        // Broadcasts the event the same way pushed events reach the screens, with kv as data
        // pairs.
        UIEventManager.getInstance().broadcast(e);
    }

    static String page(Activity a) throws Exception {
        WebView v = a.findViewById(R.id.webview);
        assertTrue(waitFor(() -> shadowOf(v).getLastLoadedUrl() != null, 5000));
        String url = shadowOf(v).getLastLoadedUrl();
        // Robolectric's WebView does not load anything. The page is fetched here with the
        // session's cookies, so the test sees what the server returns for the logged-in user.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void teamCreatedThenListedWithMembers() throws Exception {
        login();
        // u3 arrives already selected, so after one more member is picked the team has three
        // members.
        Activity create = open(CreateGroupActivity.class, new Intent().putStringArrayListExtra("mySelectUserIds", new ArrayList<>(List.of("u3"))));
        tap(create, R.id.create_group_team_chk);
        tap(create, R.id.create_group_team_name_txt);
        // The request intent is kept so the name editor's result can be returned to the create
        // screen.
        Intent req = request(create);
        Activity edit = next();
        type(edit, R.id.edit_text, "青年小组");
        bar(edit, R.id.title_bar, true);
        result(create, req, edit);
        assertEquals("青年小组", text(create, R.id.create_group_team_name_et));
        tap(create, R.id.create_group_btn);
        Activity pick = next();
        tap(pick, "李四");
        // The confirm button's text is formatted with the selected count, which is 1 here.
        tap(pick, pick.getString(R.string.select_members_confirm, 1));
        assertTrue(waitFor(() -> app().peekNextStartedActivity() != null, 8000));
        // Creating the team starts a screen whose intent carries the new team's discussionGroupId.
        String id = app().getNextStartedActivity().getStringExtra("discussionGroupId");
        assertTrue(shows(open(TeamInfoActivity.class, "TEAM_TEAM_ID", id), "青年小组", "(3)", "张三", "李四", "王五"));
    }

    @Test
    public void teamMembersManaged() throws Exception {
        Activity info = newTeam();
        String id = info.getIntent().getStringExtra("TEAM_TEAM_ID");
        tap(info, R.id.team_info_member_layout);
        Activity mem = next();
        assertTrue(shows(mem, "李四", "王五"));
        tap(row(mem, "李四", R.id.btn_team_group_manager));
        menu(mem.getString(R.string.team_group_mem_set_admin));
        tap(row(mem, "王五", R.id.btn_team_group_manager));
        menu(mem.getString(R.string.team_group_mem_delete));
        ok();
        // The server must list u2 as admin and no longer list the removed member.
        assertTrue(waitFor(() -> team(id).contains("\"adminUserIds\":[\"u2\"") && !team(id).contains("王五"), 5000));
        // Reopening with the same intent reloads the members from the server, so the admin badge
        // reflects stored state.
        Activity again = open(TeamGroupMemActivity.class, mem.getIntent());
        assertTrue(shows(again, "李四") && row(again, "李四", R.id.roleImageView).isShown());
        // Transferring the creator role opens a picker on the same screen. Confirming in the title
        // bar sends the transfer, and the screen finishes.
        tap(row(again, "张三", R.id.btn_team_group_creator_transfer));
        tap(again, "李四");
        bar(again, R.id.title_bar, true);
        assertTrue(waitFor(() -> team(id).contains("\"creatorId\":\"u2\"") && again.isFinishing(), 10000));
    }

    @Test
    public void teamRenamedSwitchedClearedAndDismissed() throws Exception {
        Activity info = newTeam();
        String id = info.getIntent().getStringExtra("TEAM_TEAM_ID");
        tap(info, R.id.team_info_name_layout);
        Intent req = request(info);
        Activity edit = next();
        type(edit, R.id.team_info_edit_et, "宣传组");
        bar(edit, R.id.team_info_edit_title_bar, true);
        // The editor saves to the server and then finishes. Only after that is its result passed
        // back.
        assertTrue(waitFor(edit::isFinishing, 5000));
        result(info, req, edit);
        assertTrue(shows(info, "宣传组") && team(id).contains("宣传组"));
        tap(info, R.id.team_info_msg_notify_layout);
        // Tapping the notify row switches notifyStatus to 1 on the server.
        assertTrue(waitFor(() -> team(id).contains("\"notifyStatus\":1"), 5000));
        tap(info, R.id.team_info_chat_top_layout);
        assertTrue(waitFor(() -> ((CheckBox) info.findViewById(R.id.team_info_chat_top)).isChecked() && team(id).contains("\"messageTop\":1"), 5000));
        tap(info, R.id.team_info_clear_layout);
        ok();
        assertTrue(toast(info.getString(R.string.clear_chat_log_success)));
        tap(info, R.id.team_info_dismiss);
        ok();
        // Once the team is dismissed, the detail call for it returns the "team does not exist"
        // text.
        assertTrue(waitFor(info::isFinishing, 5000) && team(id).contains("团队不存在"));
    }

    @Test
    public void discussionPostedLikedAndCommented() throws Exception {
        login();
        // Cancelling first resets the like state that an earlier run may have left behind.
        call("team/discussion/support/cancel", "resourceId", "d1"); // a rerun starts with 张三 not liking d1 again
        Activity main = open(TeamMainActivity.class, "TEAM_TEAM_ID", "t1", "TEAM_TEAM_NAME", "宣传小组");
        assertTrue(shows(main, "本周五下午集中学习"));
        // The expected count is the shown count plus one, read before the tap. For example, a
        // shown 4 means 5 is expected.
        String liked = String.valueOf(Integer.parseInt(((TextView) row(main, "本周五下午集中学习", R.id.item_team_main_praise_num)).getText().toString()) + 1);
        tap(row(main, "本周五下午集中学习", R.id.item_team_main_praise_layout));
        assertTrue(waitFor(() -> liked.equals(((TextView) row(main, "本周五下午集中学习", R.id.item_team_main_praise_num)).getText().toString()), 5000));
        ListView feedList = main.findViewById(R.id.team_main_listview);
        tap(main, "查看更多"); // the footer loads page 2 and hands the adapter the same feeds: every row is bound again
        // Waits until the footer is back and the list has no pending layout, which means the
        // reload has been bound.
        assertTrue(waitFor(() -> texts(main).contains("查看更多") && !feedList.isLayoutRequested(), 8000));
        assertEquals(liked, ((TextView) row(main, "本周五下午集中学习", R.id.item_team_main_praise_num)).getText().toString());
        tap(main, R.id.team_main_send);
        Activity send = next();
        type(send, R.id.team_send_et, "下周一交学习笔记");
        bar(send, R.id.team_send_title_bar, true);
        Activity list = next();
        assertTrue(shows(list, "下周一交学习笔记", "张三"));
        tap(list, "下周一交学习笔记");
        Activity detail = next();
        assertTrue(shows(detail, "下周一交学习笔记"));
        tap(detail, R.id.team_detail_header_praise_num_layout);
        assertTrue(waitFor(() -> "1".equals(text(detail, R.id.team_detail_header_praise_num)), 5000));
        type(detail, R.id.team_detail_praise_comment, "好的");
        tap(detail, R.id.team_detail_publish);
        assertTrue(listShows(detail, "好的") && "1".equals(text(detail, R.id.team_detail_header_comment_num)));
        Activity reopened = open(TeamDiscussDetailActivity.class, detail.getIntent());
        assertTrue(shows(reopened, "下周一交学习笔记") && listShows(reopened, "好的"));
    }

    @Test
    public void discussionRefersTheMentionsLeftInItsText() throws Exception {
        login();
        Activity send = open(TeamSendDiscussActivity.class, "TEAM_TEAM_ID", "t1");
        EditText et = send.findViewById(R.id.team_send_et);
        type(send, R.id.team_send_et, "请看");
        for (String name : new String[] {"李四", "李四", "王五"}) { // 李四 is mentioned twice
            et.setSelection(et.length());
            tap(send, R.id.team_send_discuss_at);
            Activity pick = next();
            assertTrue(shows(pick, name));
            tap(pick, name);
            // The picker may finish on its own after the tap. If it does not, the confirm button
            // for one selection is tapped.
            if (!pick.isFinishing()) tap(pick, pick.getString(R.string.select_members_confirm, 1));
        }
        int at = et.getText().toString().indexOf("@王五");
        // Removes the three characters of the third mention ("@" plus the two-character name),
        // leaving two mentions of the same member.
        et.getText().delete(at, at + 3); // and 王五's mention is taken out again
        bar(send, R.id.team_send_title_bar, true);
        assertTrue(waitFor(send::isFinishing, 8000));
        // The stub server keeps posts in a private list, and the post just sent is its last entry.
        List<?> posts = (List<?>) field(field(AppHarness.server(), "groupRoutes"), "posts");
        JsonObject post = (JsonObject) posts.get(posts.size() - 1);
        assertTrue(post.toString(), post.toString().contains("请看@李四 @李四 "));
        // Only one id is referred to: the repeated mention is not listed twice, and the deleted
        // mention drops out.
        assertEquals("u2", post.get("referUsers").getAsString());
        call("team/discussion/delete", "discussionId", post.get("id").getAsString()); // the seeded feed stays on the list's first screen for the other tests
    }

    @Test
    public void discussionSentWithTwoImagesThenDeleted() throws Exception {
        login();
        Activity send = open(TeamSendDiscussActivity.class, "TEAM_TEAM_ID", "t1");
        type(send, R.id.team_send_et, "活动照片两张");
        tap(send, R.id.team_send_discuss_photo);
        menu(send.getString(R.string.photo_picker_album));
        // The album result is built by hand: a ClipData holding the URIs of two new PNG files.
        Intent req = request(send), data = new Intent();
        data.setClipData(ClipData.newRawUri("img", png(send, "a")));
        data.getClipData().addItem(new ClipData.Item(png(send, "b")));
        shadowOf(send).receiveResult(req, Activity.RESULT_OK, data);
        bar(send, R.id.team_send_title_bar, true);
        assertTrue(waitFor(send::isFinishing, 8000));
        JsonObject feed = call("team/feed/list", "teamId", "t1").getAsJsonArray("feeds").get(0).getAsJsonObject();
        String body = feed.get("bodyParameter").getAsString(), id = feed.get("id").getAsString();
        // Both images must be uploaded, and their ids stored as two comma-separated img entries.
        assertTrue(body, body.contains("活动照片两张") && body.matches(".*\"imgList\":\"img\\d+,img\\d+\".*"));
        Activity det = open(TeamDiscussDetailActivity.class, "TEAM_DISCUSS_ID", id, "TEAM_TEAM_ID", "t1");
        assertTrue(shows(det, "活动照片两张"));
        bar(det, R.id.team_detail_title_bar, true);
        ok();
        // After deleting, the detail call returns a null discussion.
        assertTrue(waitFor(det::isFinishing, 5000) && call("team/discussion/detail", "discussionId", id).get("discussion").isJsonNull());
    }

    @Test
    public void meetingDetailFollowsEventsAndJoinsChannel() throws Exception {
        login();
        // Pairs of keys and values; m[3] is the meeting name and m[11] the meeting id.
        String[] m = {"teamId", "t1", "meetingName", "组织生活会", "place", "三楼", "theme", "批评与自我批评", "time", "1700000000000", "meetingId", null};
        // The first 10 elements leave out the meetingId pair, so the first save is sent without an
        // id.
        String id = call("team/meeting/save", Arrays.copyOf(m, 10)).get("meetingId").getAsString();
        Activity det = open(TeamDiscussDetailActivity.class, new Intent().putExtra("TEAM_DISCUSS_ID", id).putExtra("TEAM_TEAM_ID", "t1").putExtra("TEAM_TYPE", false));
        assertTrue(shows(det, "组织生活会", "批评与自我批评"));
        m[3] = "民主生活会";
        // Saving again with the returned id changes the stored name.
        m[11] = id;
        call("team/meeting/save", m);
        // The update event makes the open detail screen reload and show the new name.
        event(UIEventType.UpdateDiscussDetailMsg);
        assertTrue(shows(det, "民主生活会"));
        bar(det, R.id.team_detail_title_bar, true);
        assertTrue(shows(next(), "民主生活会", "三楼", "批评与自我批评"));
        // A video state with channel ch1 turns the detail screen's button into the join video
        // meeting action.
        event(UIEventType.RefreshMeetingState, "type", "video", "id", "ch1");
        assertTrue(shows(det, det.getString(R.string.team_meeting_join_video_meeting)));
        tap(det, R.id.send_video_layout);
        Activity ch = next();
        assertEquals("ch1", ch.getIntent().getStringExtra("EXTRA_CHANNEL_ID"));
        // Moves the clock forward 2100 ms, so the call's duration text shows a few seconds, such
        // as "00:02".
        AppHarness.advance(2100);
        assertTrue(text(ch, R.id.channel_duration_text).startsWith("00:0"));
        tap(ch, R.id.channel_hangup_btn);
        assertTrue(waitFor(ch::isFinishing, 3000));
    }

    @Test
    public void teleconferenceStartedWithPickedMember() throws Exception {
        login();
        Activity tele = open(TeleconfrenceActivity.class, "type", "voice");
        tap(tele, R.id.btn_start_tele_confrence);
        // Starting with nobody picked gives the please-add-member toast.
        assertTrue(toast(tele.getString(R.string.conference_please_add_member)));
        GridView grid = tele.findViewById(R.id.gridview_tele_memebers);
        // At first the grid holds a single cell, which opens the member picker.
        assertTrue(waitFor(() -> grid.getChildCount() == 1, 3000));
        tap(grid.getChildAt(0));
        Activity pick = next();
        tap(pick, "李四");
        tap(pick, pick.getString(R.string.select_members_confirm, 1));
        assertTrue(shows(tele, "李四"));
        tap(tele, R.id.btn_start_tele_confrence);
        Intent ch = shadowOf(tele).getNextStartedActivity();
        assertEquals(257, ch.getIntExtra("EXTRA_CALLING_TYPE", 0));
        Object conf = field(field(AppHarness.server(), "groupRoutes"), "conferences");
        // The conference stored by the stub server must list u2 as its only user and carry the
        // channel id the call screen received.
        assertTrue(waitFor(() -> conf.toString().contains("\"userIdList\":\"u2\"") && conf.toString().contains(ch.getStringExtra("EXTRA_CHANNEL_ID")), 5000));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void feedPostedToChosenGroup() throws Exception {
        login();
        Activity feeds = open(FeedListActivity.class);
        tap(feeds, R.id.feed_publish);
        Intent req = request(feeds);
        Activity rel = next();
        type(rel, R.id.releasetrendsedittext, "支部活动照片");
        tap(rel, R.id.setpublicbutton);
        Intent scopeReq = request(rel);
        Activity scope = next();
        // Choosing the groups scope opens a dialog listing the groups, which load from the server.
        tap(scope, scope.getString(R.string.gw_groups));
        View d = dialog().getWindow().getDecorView();
        assertTrue(waitFor(() -> find(d, "第一党支部群") != null, 5000));
        tap(d, "第一党支部群");
        tap(scope, scope.getString(R.string.gw_back));
        result(rel, scopeReq, scope);
        bar(rel, R.id.title_bar, true);
        assertTrue(waitFor(rel::isFinishing, 5000));
        // The feed list gets the release screen's result by hand, then shows the new post and its
        // group.
        result(feeds, req, rel);
        assertTrue(shows(feeds, "支部活动照片", "第一党支部群"));
        Activity fresh = open(FeedListActivity.class);
        // A freshly opened list loads from the server and shows the post time in yyyy-MM-dd HH:mm
        // form.
        assertTrue(shows(fresh, "支部活动照片", "第一党支部群") && texts(fresh).stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")));
    }

    @Test
    public void positionsChosenAndLocationFixed() throws Exception {
        login();
        Activity pos = open(GetPositionActivity.class, new Intent().putExtra("positiontype", false));
        assertTrue(shows(pos, "第一党支部"));
        tap(pos, "第一党支部");
        // Picking the first branch returns its id d2 as positionflag.
        assertEquals("d2", result(pos).getStringExtra("positionflag"));
        Activity scope = open(GetTrendsPositionActivity.class, "positionFlag", "g1");
        tap(scope, scope.getString(R.string.gw_all));
        tap(scope, scope.getString(R.string.gw_back));
        // Choosing all and going back returns "open" as the scope.
        assertEquals("open", result(scope).getStringExtra("positionflag"));
        Location fix = new Location("gps");
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        // Sets a last known GPS fix, which the map screen then returns as its location.
        shadowOf((LocationManager) pos.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        Activity rel = open(ReleaseTrendsActivity.class);
        tap(rel, rel.getString(R.string.gw_location));
        // The location tap must end with the error toast and with no progress dialog left showing.
        assertTrue(toast(rel.getString(R.string.neterrtogetposition)) && !ShadowDialog.getLatestDialog().isShowing());
        Activity map = open(LocationMapActivity.class);
        bar(map, R.id.title_bar, true);
        assertEquals(41.8, result(map).getDoubleExtra("latitude", 0), 1e-6);
        Activity view = open(LocationMapActivity.class, new Intent().putExtra("latitude", 41.8).putExtra("longitude", 123.4));
        bar(view, R.id.title_bar, false);
        // The left title bar button leaves the map without a result, so the result code is
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
    }

    @Test
    public void webAppPageOpenedAndShared() throws Exception {
        login();
        String url = AppHarness.server().baseUrl() + "/microinfo/app/a1";
        Activity web = open(H5AppActivity.class, new Intent().putExtra("H5_URL", url).putExtra("H5_TITLE", "三会一课").putExtra("H5_TITLE_FIX_FLAG", true)
                .putExtra("H5_COOKIECO_FLAG", true));
        // Both the title bar and the served page carry the app's name, and the page also shows the
        // logged-in user's name, sent through the cookie.
        assertTrue(texts(web).contains("三会一课") && page(web).contains("三会一课") && page(web).contains("张三"));
        bar(web, R.id.title_bar, true);
        tap(dialog().findViewById(R.id.webview_open));
        // Opening in the browser starts an intent whose data is the page URL.
        assertEquals(url, shadowOf(web).getNextStartedActivity().getDataString());
        ShareDialogFragment share = new ShareDialogFragment();
        ShareContent sc = new ShareContent();
        sc.url = url;
        share.setShareInfo(sc);
        for (int id : new int[] {R.id.share_dialog_message, R.id.share_dialog_qq, R.id.share_dialog_wechat, R.id.share_dialog_forward, R.id.share_dialog_work_circle}) {
            // Each target is tapped on a newly shown dialog, because every tap must also dismiss
            // the fragment.
            share.show(web.getFragmentManager(), "share");
            AppHarness.idle();
            tap(share.getDialog().findViewById(id));
            assertFalse(share.isAdded());
        }
        // Confirms the dialog that one of the targets left open. The feed publish toast then
        // follows, while another target shows the share failure toast.
        ok();
        assertTrue(toast("发布成功") && ShadowToast.showedToast("分享失败"));
        List<String> seen = new ArrayList<>();
        // Drains every intent the targets started, in order.
        for (String s; (s = started()) != null; ) seen.add(s);
        assertTrue(seen.toString(), seen.contains(Intent.ACTION_SENDTO) && seen.get(0).endsWith("SelectMembersActivity"));
        // The shared URL shows up as a feed on the list.
        assertTrue(shows(open(FeedListActivity.class), url));
    }

    @Test
    public void cordovaScreensLoadTheirPagesAndBridgeForwards() throws Exception {
        login();
        assertTrue(page(open(CommunityActivity.class)).contains("张三"));
        Activity fb = open(FeedbackActivity.class);
        assertTrue(page(fb).contains("意见反馈") && page(fb).contains("张三"));
        String mv = AppHarness.server().baseUrl() + "/snap-user-org/tenant/movein?tenantId=djpt";
        assertTrue(page(open(H5MovieInActivity.class, "H5_URL", mv)).contains("党建平台"));
        // Throws away the intent that the move-in screen started, so the next started() reads what
        // the bridge starts.
        started();
        WebView v = fb.findViewById(R.id.webview);
        ((CordovaWebView) shadowOf(v).getJavascriptInterface("_cordovaNative")).exec("SnapCallBridge", "fromHtmlData", "cb1",
                "[{\"select\":\"shareChannel\",\"parameter\":{\"url\":\"http://x/a\"}}]");
        AppHarness.idle();
        // The bridge must open the member picker and report success to callback cb1 through
        // evaluated JavaScript.
        assertTrue(started().endsWith("SelectMembersActivity") && shadowOf(v).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"cb1\",true"));
        bar(open(MediaCircleActivity.class, "H5_URL", mv), R.id.title_bar, true);
        assertTrue(started().endsWith("SelectMembersActivity"));
    }

    @Test
    public void workAppAddedToOwnList() throws Exception {
        login();
        Activity apps = open(TaskAddAppActivity.class, "add_app_root_id", "d2", "tenant_id", "djpt");
        assertTrue(shows(apps, "三会一课", "学习园地"));
        TextView state = (TextView) row(apps, "学习园地", R.id.app_state_btn);
        assertEquals(apps.getString(R.string.add_app_item_add_text), state.getText().toString());
        // Adding the app saves it on the server, so a reopened screen labels it with the delete
        // text instead.
        tap(state);
        Activity again = open(TaskAddAppActivity.class, apps.getIntent());
        assertTrue(shows(again, "学习园地"));
        assertEquals(apps.getString(R.string.add_app_item_delete_text), ((TextView) row(again, "学习园地", R.id.app_state_btn)).getText().toString());
    }

    @Test
    public void liveRoomJoinedAndLeftAndWechatAnswersNothing() throws Exception {
        login();
        Activity entry = open(VideoLiveEntryActivity.class);
        tap(entry, R.id.video_live_broadcaster_layout);
        Activity room = next();
        // The room's online count is 1, for the user who just joined.
        assertTrue(shows(room, room.getString(R.string.live_room_online, 1)));
        bar(room, R.id.live_room_title_bar, false);
        assertTrue(room.isFinishing());
        Activity pay = open(WXPayEntryActivity.class);
        tap(pay, R.id.wxpay_back_btn);
        // The WeChat pay and entry screens finish without showing any toast.
        assertTrue(pay.isFinishing() && ShadowToast.getLatestToast() == null && open(WXEntryActivity.class).isFinishing());
    }
}
