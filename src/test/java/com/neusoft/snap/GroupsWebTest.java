package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.activities.group.team.TeamGroupMemActivity;
import com.neusoft.snap.activities.group.team.TeamInfoActivity;
import com.neusoft.snap.activities.group.team.TeamMainActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.task.TaskAddAppActivity;
import com.neusoft.libuicustom.SnapTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupsWebTest {

    static Activity open(Class<? extends Activity> c, Intent in) {
        Activity a = Robolectric.buildActivity(c, in).setup().get();
        AppHarness.idle();
        return a;
    }

    /** Taps the first visible view showing the text (or its clickable parent); waits out the app's fast-click guard. */
    static void tap(Activity a, String text) throws Exception {
        tap(a.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) throws Exception {
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) v.getParent();
            Thread.sleep(850);
            l.performItemClick(v, l.getPositionForView(v), 0);
            AppHarness.idle();
        } else tap(v);
    }

    static void tap(View v) throws Exception {
        Thread.sleep(850);
        v.performClick();
        AppHarness.idle();
    }

    /** Texts of the shown text views, the parts below the fold included. */
    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }


    @Test
    public void teamCreatedThenListedWithMembers() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity create = open(CreateGroupActivity.class, new Intent().putStringArrayListExtra("mySelectUserIds", new ArrayList<>(Arrays.asList("u3"))));
        create.findViewById(R.id.create_group_team_chk).performClick();
        tap(create.findViewById(R.id.create_group_team_name_txt));
        Intent req = shadowOf(create).peekNextStartedActivityForResult().intent;
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("青年小组");
        tap(((SnapTitleBar) edit.findViewById(R.id.title_bar)).getRightLayout());
        shadowOf(create).receiveResult(req, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("青年小组", ((TextView) create.findViewById(R.id.create_group_team_name_et)).getText().toString());
        tap(create.findViewById(R.id.create_group_btn));
        Activity pick = next();
        assertTrue(texts(pick).toString(), shows(pick, "李四"));
        tap(pick, "李四");
        tap(pick, pick.getString(R.string.select_members_confirm, 1));
        assertTrue(waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
        String teamId = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("discussionGroupId");
        TeamInfoActivity.start(create, teamId, "青年小组");
        assertTrue(shows(next(), "青年小组", "(3)", "张三", "李四", "王五"));
    }

    /** The screen the app starts next, once it has started one. */
    static Activity next() throws Exception {
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000);
        return AppHarness.next();
    }

    static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        return ShadowDialog.getLatestDialog();
    }

    /** The view with the id in the list row that shows the text. */
    static View row(Activity a, String text, int id) {
        View row = find(a.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    /** The user scrolls the list to its end until the text shows. */
    static boolean listShows(Activity a, int list, String t) {
        android.widget.ListView l = a.findViewById(list);
        return waitFor(() -> {
            l.setSelection(l.getCount() - 1);
            AppHarness.idle();
            return texts(a).contains(t);
        }, 8000);
    }

    static Activity login() throws Exception {
        return AppHarness.login("zhangsan", "123456");
    }

    static boolean shows(Activity a, String... t) {
        return waitFor(() -> texts(a).containsAll(Arrays.asList(t)), 8000);
    }

    @Test
    public void memberMadeAdmin() throws Exception {
        TeamInfoActivity.start(login(), "t1", "宣传小组");
        Activity info = next();
        assertTrue(texts(info).toString(), shows(info, "负责支部宣传工作", "(3)"));
        tap(info.findViewById(R.id.team_info_member_layout));
        Activity mem = next();
        assertTrue(texts(mem).toString(), shows(mem, "李四", "王五"));
        tap(row(mem, "李四", R.id.btn_team_group_manager));
        tap(dialog().getWindow().getDecorView(), mem.getString(R.string.team_group_mem_set_admin));
        waitFor(() -> false, 500);
        Activity again = open(TeamGroupMemActivity.class, mem.getIntent());
        assertTrue(shows(again, "李四"));
        assertEquals(View.VISIBLE, row(again, "李四", R.id.roleImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(again, "王五", R.id.roleImageView).getVisibility());
    }

    @Test
    public void discussionPostedLikedAndCommented() throws Exception {
        login();
        Activity main = open(TeamMainActivity.class, new Intent().putExtra("TEAM_TEAM_ID", "t1").putExtra("TEAM_TEAM_NAME", "宣传小组"));
        assertTrue(shows(main, "本周五下午集中学习"));
        tap(main.findViewById(R.id.team_main_send));
        Activity send = next();
        ((EditText) send.findViewById(R.id.team_send_et)).setText("下周一交学习笔记");
        tap(((SnapTitleBar) send.findViewById(R.id.team_send_title_bar)).getRightLayout());
        Activity list = next();
        assertTrue(texts(list).toString(), shows(list, "下周一交学习笔记", "张三"));
        tap(list, "下周一交学习笔记");
        Activity detail = next();
        assertTrue(shows(detail, "下周一交学习笔记"));
        TextView likes = detail.findViewById(R.id.team_detail_header_praise_num);
        tap(detail.findViewById(R.id.team_detail_header_praise_num_layout));
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString()), 5000));
        ((EditText) detail.findViewById(R.id.team_detail_praise_comment)).setText("好的");
        tap(detail.findViewById(R.id.team_detail_publish));
        assertTrue(listShows(detail, R.id.team_detail_listview, "好的"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.team_detail_header_comment_num)).getText().toString());
        Activity reopened = open(TeamDiscussDetailActivity.class, detail.getIntent());
        assertTrue(shows(reopened, "下周一交学习笔记") && listShows(reopened, R.id.team_detail_listview, "好的"));
    }

    @Test
    public void feedPostedToChosenGroup() throws Exception {
        login();
        Activity feeds = open(FeedListActivity.class, new Intent());
        tap(feeds.findViewById(R.id.feed_publish));
        Intent req = shadowOf(feeds).peekNextStartedActivityForResult().intent;
        Activity rel = next();
        ((EditText) rel.findViewById(R.id.releasetrendsedittext)).setText("支部活动照片");
        tap(rel.findViewById(R.id.setpublicbutton));
        Intent scopeReq = shadowOf(rel).peekNextStartedActivityForResult().intent;
        Activity scope = next();
        tap(scope, scope.getString(R.string.gw_groups));
        Dialog d = dialog();
        assertTrue(waitFor(() -> find(d.getWindow().getDecorView(), "第一党支部群") != null, 5000));
        tap(d.getWindow().getDecorView(), "第一党支部群");
        tap(scope, scope.getString(R.string.gw_back));
        shadowOf(rel).receiveResult(scopeReq, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
        tap(((SnapTitleBar) rel.findViewById(R.id.title_bar)).getRightLayout());
        assertTrue(waitFor(() -> rel.isFinishing(), 5000));
        shadowOf(feeds).receiveResult(req, shadowOf(rel).getResultCode(), shadowOf(rel).getResultIntent());
        assertTrue(shows(feeds, "支部活动照片", "第一党支部群"));
        Activity fresh = open(FeedListActivity.class, new Intent());
        assertTrue(texts(fresh).toString(), shows(fresh, "支部活动照片", "第一党支部群"));
        assertTrue(texts(fresh).stream().anyMatch(t -> t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")));
    }

    @Test
    public void webAppPageOpened() throws Exception {
        login();
        String url = AppHarness.server().baseUrl() + "/microinfo/app/a1?userId=u1&appId=";
        Activity web = open(H5AppActivity.class, new Intent().putExtra("H5_URL", url).putExtra("H5_TITLE", "三会一课")
                .putExtra("H5_TITLE_FIX_FLAG", true).putExtra("H5_COOKIECO_FLAG", true).putExtra("snap_webview_clear_cache", true));
        WebView view = web.findViewById(R.id.webview);
        assertTrue(waitFor(() -> url.equals(shadowOf(view).getLastLoadedUrl()), 5000));
        assertTrue(texts(web).contains("三会一课"));
        assertTrue(page(url).contains("三会一课") && page(url).contains("张三"));
    }

    @Test
    public void workAppAddedToOwnList() throws Exception {
        login();
        Intent in = new Intent().putExtra("add_app_root_id", "d2").putExtra("tenant_id", "djpt");
        Activity apps = open(TaskAddAppActivity.class, in);
        assertTrue(texts(apps).toString(), shows(apps, "三会一课", "学习园地"));
        assertEquals(apps.getString(R.string.add_app_item_add_text), ((TextView) row(apps, "学习园地", R.id.app_state_btn)).getText().toString());
        tap(row(apps, "学习园地", R.id.app_state_btn));
        Activity again = open(TaskAddAppActivity.class, in);
        assertTrue(shows(again, "学习园地"));
        assertEquals(apps.getString(R.string.add_app_item_delete_text), ((TextView) row(again, "学习园地", R.id.app_state_btn)).getText().toString());
    }

    @Test
    public void teamRenamedFromInfo() throws Exception {
        TeamInfoActivity.start(login(), "t1", "宣传小组");
        Activity info = next();
        assertTrue(shows(info, "负责支部宣传工作"));
        tap(info.findViewById(R.id.team_info_name_layout));
        Intent req = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity edit = next();
        EditText name = edit.findViewById(R.id.team_info_edit_et);
        name.setText("宣传组");
        tap(((SnapTitleBar) edit.findViewById(R.id.team_info_edit_title_bar)).getRightLayout());
        assertTrue(waitFor(edit::isFinishing, 5000));
        shadowOf(info).receiveResult(req, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(shows(info, "宣传组"));
        TeamInfoActivity.start(info, "t1", "宣传组");
        assertTrue(shows(next(), "宣传组"));
    }

    static com.google.gson.JsonObject call(String path, String... kv) {
        try {
            return com.google.gson.JsonParser.parseString(AppHarness.server().call("u1", "/snap-app-im/" + path, kv)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String newTeam() throws Exception {
        return call("team/create", "name", "临时小组", "ids", "u2,u3").getAsJsonObject("data").get("discussionGroupId").getAsString();
    }

    static void ok(Activity a) throws Exception {
        tap(dialog().findViewById(R.id.btnOk));
    }

    @Test
    public void teamSwitchesClearAndDismiss() throws Exception {
        String id = newTeam();
        TeamInfoActivity.start(login(), id, "临时小组");
        Activity info = next();
        assertTrue(shows(info, "临时小组", "(3)"));
        tap(info.findViewById(R.id.team_info_msg_notify_layout));
        assertTrue(waitFor(() -> call("team/detail", "teamId", id).toString().contains("\"notifyStatus\":1"), 5000));
        tap(info.findViewById(R.id.team_info_chat_top_layout));
        assertTrue(waitFor(() -> ((android.widget.CheckBox) info.findViewById(R.id.team_info_chat_top)).isChecked(), 5000));
        assertTrue(call("team/detail", "teamId", id).toString().contains("\"messageTop\":1"));
        tap(info.findViewById(R.id.team_info_clear_layout));
        ok(info);
        assertTrue(waitFor(() -> info.getString(R.string.clear_chat_log_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        tap(info.findViewById(R.id.team_info_dismiss));
        ok(info);
        assertTrue(waitFor(info::isFinishing, 5000));
        assertEquals("1", call("team/detail", "teamId", id).get("code").getAsString());
    }

    @Test
    public void memberRemovedThenLeaderTransferred() throws Exception {
        login();
        String id = newTeam();
        Activity mem = open(TeamGroupMemActivity.class, new Intent().putExtra("TEAM_TEAM_ID", id).putExtra("creatorId", "u1").putExtra("TEAM_TEAM_NAME", "临时小组"));
        assertTrue(shows(mem, "李四", "王五"));
        tap(row(mem, "王五", R.id.btn_team_group_manager));
        tap(dialog().getWindow().getDecorView(), mem.getString(R.string.team_group_mem_delete));
        ok(mem);
        assertTrue(waitFor(() -> !call("team/detail", "teamId", id).toString().contains("王五"), 5000));
        tap(row(mem, "张三", R.id.btn_team_group_creator_transfer));
        tap(mem, "李四");
        tap(((SnapTitleBar) mem.findViewById(R.id.title_bar)).getRightLayout());
        assertTrue(waitFor(() -> call("team/detail", "teamId", id).toString().contains("\"creatorId\":\"u2\""), 5000) && mem.isFinishing());
    }

    @Test
    public void discussionDeletedByAuthor() throws Exception {
        login();
        String d = call("team/discussion/send", "teamId", "t1", "content", "{\"text\":\"待删除的讨论\",\"imgList\":\"\"}").get("discussionId").getAsString();
        Activity det = open(TeamDiscussDetailActivity.class, new Intent().putExtra("TEAM_DISCUSS_ID", d).putExtra("TEAM_TEAM_ID", "t1"));
        assertTrue(shows(det, "待删除的讨论"));
        tap(((SnapTitleBar) det.findViewById(R.id.team_detail_title_bar)).getRightLayout());
        ok(det);
        assertTrue(waitFor(det::isFinishing, 5000));
        assertTrue(call("team/discussion/detail", "discussionId", d).get("discussion").isJsonNull());
    }

    @Test
    public void meetingDetailFollowsEventsAndJoinsChannel() throws Exception {
        login();
        String[] m = {"teamId", "t1", "meetingName", "组织生活会", "place", "三楼", "theme", "批评与自我批评", "time", "1700000000000"};
        String id = call("team/meeting/save", m).get("meetingId").getAsString();
        Activity det = open(TeamDiscussDetailActivity.class, new Intent().putExtra("TEAM_DISCUSS_ID", id).putExtra("TEAM_TEAM_ID", "t1").putExtra("TEAM_TYPE", false));
        assertTrue(texts(det).toString(), shows(det, "组织生活会", "批评与自我批评"));
        m[3] = "民主生活会";
        call("team/meeting/save", (String[]) java.util.stream.Stream.concat(Arrays.stream(m), java.util.stream.Stream.of("meetingId", id)).toArray(String[]::new));
        com.neusoft.nmaf.im.ui.event.UIEventManager.getInstance().broadcast(new com.neusoft.nmaf.im.ui.event.UIEvent(com.neusoft.nmaf.im.ui.event.UIEventType.UpdateDiscussDetailMsg));
        assertTrue(shows(det, "民主生活会"));
        com.neusoft.nmaf.im.ui.event.UIEvent e = new com.neusoft.nmaf.im.ui.event.UIEvent(com.neusoft.nmaf.im.ui.event.UIEventType.RefreshMeetingState);
        e.putData("type", "video");
        e.putData("id", "ch1");
        com.neusoft.nmaf.im.ui.event.UIEventManager.getInstance().broadcast(e);
        assertTrue(shows(det, det.getString(R.string.team_meeting_join_video_meeting)));
        tap(det.findViewById(R.id.send_video_layout));
        Activity ch = next();
        assertEquals("ch1", ch.getIntent().getStringExtra("EXTRA_CHANNEL_ID"));
        TextView time = ch.findViewById(R.id.channel_duration_text);
        AppHarness.advance(2100);
        assertTrue(time.getText().toString().startsWith("00:0"));
        tap(ch.findViewById(R.id.channel_hangup_btn));
        assertTrue(waitFor(ch::isFinishing, 3000));
    }

    @Test
    public void discussionSentWithTwoImages() throws Exception {
        login();
        Activity send = open(com.neusoft.snap.activities.group.team.TeamSendDiscussActivity.class, new Intent().putExtra("TEAM_TEAM_ID", "t1").putExtra("TEAM_TEAM_NAME", "宣传小组"));
        ((EditText) send.findViewById(R.id.team_send_et)).setText("活动照片两张");
        tap(send.findViewById(R.id.team_send_discuss_photo));
        tap(dialog().getWindow().getDecorView(), send.getString(R.string.photo_picker_album));
        Intent req = shadowOf(send).peekNextStartedActivityForResult().intent;
        android.content.ClipData clip = null;
        for (String n : new String[] {"a.png", "b.png"}) {
            java.io.File f = new java.io.File(send.getCacheDir(), n);
            try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
            android.content.ClipData.Item it = new android.content.ClipData.Item(android.net.Uri.fromFile(f));
            if (clip == null) clip = new android.content.ClipData("img", new String[] {"image/png"}, it); else clip.addItem(it);
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(send).receiveResult(req, Activity.RESULT_OK, data);
        tap(((SnapTitleBar) send.findViewById(R.id.team_send_title_bar)).getRightLayout());
        assertTrue(waitFor(send::isFinishing, 8000));
        com.google.gson.JsonObject feed = call("team/feed/list", "teamId", "t1").getAsJsonArray("feeds").get(0).getAsJsonObject();
        String body = feed.get("bodyParameter").getAsString();
        assertTrue(body, body.contains("活动照片两张") && body.matches(".*\"imgList\":\"img\\d+,img\\d+\".*"));
    }

    /** The page the web view loaded last, fetched with the cookies the app gave it. */
    static String page(WebView v) throws Exception {
        assertTrue(waitFor(() -> shadowOf(v).getLastLoadedUrl() != null, 5000));
        return page(shadowOf(v).getLastLoadedUrl());
    }

    static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The stub server's own record (what it stored), read as the backend holds it. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String started() {
        Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
    }

    @Test
    public void cordovaScreensLoadTheirPagesAndBridgeForwards() throws Exception {
        login();
        Activity c = open(com.neusoft.snap.activities.webView.CommunityActivity.class, new Intent());
        assertTrue(page((WebView) c.findViewById(R.id.webview)).contains("张三"));
        Activity f = open(com.neusoft.snap.activities.webView.FeedbackActivity.class, new Intent());
        WebView fv = f.findViewById(R.id.webview);
        assertTrue(page(fv).contains("意见反馈") && page(fv).contains("张三"));
        String mv = AppHarness.server().baseUrl() + "/snap-user-org/tenant/movein?tenantId=djpt";
        Activity m = open(com.neusoft.snap.activities.webView.H5MovieInActivity.class, new Intent().putExtra("H5_URL", mv).putExtra("H5_TITLE", "入驻").putExtra("H5_TITLE_FIX_FLAG", true));
        assertTrue(page((WebView) m.findViewById(R.id.webview)).contains("党建平台"));
        started();
        ((org.apache.cordova.CordovaWebView) shadowOf(fv).getJavascriptInterface("_cordovaNative")).exec("SnapCallBridge", "fromHtmlData", "cb1", "[{\"select\":\"shareChannel\",\"parameter\":{\"url\":\"http://x/a\"}}]");
        AppHarness.idle();
        assertTrue(started().endsWith("SelectMembersActivity"));
        assertTrue(shadowOf(fv).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"cb1\",true"));
        Activity mc = open(com.neusoft.snap.activities.webView.MediaCircleActivity.class, new Intent().putExtra("H5_URL", mv));
        tap(((SnapTitleBar) mc.findViewById(R.id.title_bar)).getRightLayout());
        assertTrue(started().endsWith("SelectMembersActivity"));
    }

    @Test
    public void shareSheetsActOnTheirChoices() throws Exception {
        login();
        String url = AppHarness.server().baseUrl() + "/microinfo/app/a1";
        H5AppActivity web = (H5AppActivity) open(H5AppActivity.class, new Intent().putExtra("H5_URL", url));
        tap(((SnapTitleBar) web.findViewById(R.id.title_bar)).getRightLayout());
        tap(dialog().findViewById(R.id.webview_open));
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(url, view.getDataString());
        com.neusoft.snap.views.ShareDialogFragment share = new com.neusoft.snap.views.ShareDialogFragment();
        com.neusoft.libuicustom.share.ShareContent sc = new com.neusoft.libuicustom.share.ShareContent();
        sc.url = url;
        share.setShareInfo(sc);
        for (int id : new int[] {R.id.share_dialog_message, R.id.share_dialog_qq, R.id.share_dialog_wechat, R.id.share_dialog_forward, R.id.share_dialog_work_circle}) {
            share.show(web.getFragmentManager(), "share");
            AppHarness.idle();
            tap(share.getDialog().findViewById(id));
            assertTrue(!share.isAdded());
        }
        ok(web);
        assertTrue(waitFor(() -> "发布成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        List<String> seen = new ArrayList<>();
        for (String s; (s = started()) != null; ) seen.add(s);
        assertTrue(seen.toString(), seen.contains(Intent.ACTION_SENDTO) && seen.get(0).endsWith("SelectMembersActivity"));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("分享失败"));
        Activity feeds = open(FeedListActivity.class, new Intent());
        assertTrue(shows(feeds, url));
    }

    @Test
    public void positionsChosenAndLocationFixed() throws Exception {
        login();
        Activity pos = open(com.neusoft.snap.activities.feed.GetPositionActivity.class, new Intent().putExtra("positiontype", false));
        assertTrue(shows(pos, "第一党支部"));
        tap(pos, "第一党支部");
        assertEquals("d2", shadowOf(pos).getResultIntent().getStringExtra("positionflag"));
        Activity scope = open(com.neusoft.snap.activities.feed.GetTrendsPositionActivity.class, new Intent().putExtra("positionFlag", "g1"));
        tap(scope, scope.getString(R.string.gw_all));
        tap(scope, scope.getString(R.string.gw_back));
        assertEquals("open", shadowOf(scope).getResultIntent().getStringExtra("positionflag"));
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        shadowOf((android.location.LocationManager) pos.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        Activity rel = open(com.neusoft.snap.activities.feed.ReleaseTrendsActivity.class, new Intent());
        tap(rel, rel.getString(R.string.gw_location));
        assertTrue(waitFor(() -> rel.getString(R.string.neterrtogetposition).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Activity map = open(com.neusoft.snap.activities.LocationMapActivity.class, new Intent());
        tap(((SnapTitleBar) map.findViewById(R.id.title_bar)).getRightLayout());
        assertEquals(41.8, shadowOf(map).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
        Activity view = open(com.neusoft.snap.activities.LocationMapActivity.class, new Intent().putExtra("latitude", 41.8).putExtra("longitude", 123.4));
        tap(((SnapTitleBar) view.findViewById(R.id.title_bar)).getLeftLayout());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
    }

    @Test
    public void teleconferenceStartedWithPickedMember() throws Exception {
        login();
        Activity tele = open(com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity.class, new Intent().putExtra("type", "voice"));
        tap(tele.findViewById(R.id.btn_start_tele_confrence));
        assertEquals(tele.getString(R.string.conference_please_add_member), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.widget.GridView grid = tele.findViewById(R.id.gridview_tele_memebers);
        assertTrue(waitFor(() -> grid.getChildCount() == 1, 3000));
        tap(grid.getChildAt(0));
        Activity pick = next();
        tap(pick, "李四");
        tap(pick, pick.getString(R.string.select_members_confirm, 1));
        assertTrue(shows(tele, "李四"));
        tap(tele.findViewById(R.id.btn_start_tele_confrence));
        Intent ch = shadowOf(tele).getNextStartedActivity();
        assertEquals(257, ch.getIntExtra("EXTRA_CALLING_TYPE", 0));
        Object conf = field(field(AppHarness.server(), "groupRoutes"), "conferences");
        assertTrue(waitFor(() -> conf.toString().contains("\"userIdList\":\"u2\"") && conf.toString().contains(ch.getStringExtra("EXTRA_CHANNEL_ID")), 5000));
    }

    @Test
    public void liveRoomJoinedAndLeftAndWechatAnswersNothing() throws Exception {
        login();
        Activity entry = open(com.neusoft.snap.videolive.VideoLiveEntryActivity.class, new Intent());
        tap(entry.findViewById(R.id.video_live_broadcaster_layout));
        Activity room = next();
        assertTrue(shows(room, room.getString(R.string.live_room_online, 1)));
        tap(((SnapTitleBar) room.findViewById(R.id.live_room_title_bar)).getLeftLayout());
        assertTrue(room.isFinishing());
        Activity pay = open(com.neusoft.snap.newTimeBuildParty.wxapi.WXPayEntryActivity.class, new Intent());
        tap(pay.findViewById(R.id.wxpay_back_btn));
        assertTrue(pay.isFinishing() && org.robolectric.shadows.ShadowToast.getLatestToast() == null);
        assertTrue(open(com.neusoft.snap.newTimeBuildParty.wxapi.WXEntryActivity.class, new Intent()).isFinishing());
    }
}
