/*
 * Robolectric tests that drive the app's group and discussion chat screens against the stub server
 * reached through AppHarness. A test logs in or opens a screen with open() or a ContactHelper
 * call, then moves to each newly started screen with next(). It acts through the tap helpers and
 * checks the result in two places: server state through group(), members() and ChatTest.stored(),
 * and screen text through texts(). Every wait polls through waitFor with a timeout, so
 * asynchronous replies from the stub server have time to land. next() only makes sense right after
 * an action that starts an activity.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatTest.find;
import static com.neusoft.snap.ChatTest.send;
import static com.neusoft.snap.ChatTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.ChatDetailInfoActivity;
import com.neusoft.snap.activities.im.GroupListActivity;
import com.neusoft.snap.activities.im.GroupRequestActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ImGroupRoutes;
import stubserver.ImRoutes;

/** Group chats and their screens: member picker, group details, join requests, secret/micro-app/official chats, lists, search. */
@RunWith(RobolectricTestRunner.class)
public class ImGroupTest {

    /**
     * Binds the intent to the requested class, so the caller only supplies extras. setup() runs
     * the lifecycle up to resumed, and idle() then drains queued work so the first loaded state is
     * visible.
     */
    static Activity open(Class<? extends Activity> c, Intent i) {
        Activity a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
        AppHarness.idle();
        return a;
    }

    /** The screen the app starts next, once it has started one. */
    static Activity next() throws Exception {
        // Polls for up to 8000 ms until the application has a started activity waiting. The poll's
        // result is not checked, so AppHarness.next() runs whether or not one appeared.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000);
        return AppHarness.next();
    }

    /**
     * Clicks land on the nearest ancestor that handles them. For example, a text label inside a
     * list row climbs to the row itself.
     */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHarness.idle();
    }

    static void tap(Activity a, String text) {
        // Waits up to 5000 ms for a view showing the text. The view is looked up again here
        // because the lambda's match is not kept.
        waitFor(() -> find(a.getWindow().getDecorView(), text) != null, 5000);
        tap(find(a.getWindow().getDecorView(), text));
    }

    /** Taps the i-th tile of a grid of icons. */
    static void tapGrid(GridView g, int i) {
        // Asks the adapter to build a fresh view for position i with no recycled view. Clicking it
        // therefore runs the listeners the adapter attaches to the tile, not the GridView's
        // item-click path.
        View v = g.getAdapter().getView(i, null, g);
        tapAny(v);
    }

    /**
     * Depth-first search that clicks the view itself before its children and stops at the first
     * view with a listener. It returns false when no view in the subtree has one.
     */
    static boolean tapAny(View v) {
        if (v.hasOnClickListeners()) { v.performClick(); AppHarness.idle(); return true; }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapAny(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /**
     * Opens the details of the single chat with u3, whose grid is expected to hold three tiles.
     * Pinning through the top-chat row must check the box and set u1's topChats on the server to
     * ["u3"]. Tapping tile 2 then starts group creation with 李四. The first message in the new
     * group stays pending for u3 and u2, the members other than the sender.
     */
    @Test
    public void chatDetailsPinThenCreateGroup() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity d = open(ChatDetailInfoActivity.class, new Intent().putExtra("targetUserId", "u3").putExtra("targetUserName", "王五"));
        GridView grid = d.findViewById(R.id.gridview_groups_members);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
        d.findViewById(R.id.chat_detail_chat_top_layout).performClick();
        assertTrue(waitFor(() -> ((CheckBox) d.findViewById(R.id.chat_detail_chat_top)).isChecked(), 5000));
        assertEquals("[\"u3\"]", AppHarness.server().user("u1").get("topChats").toString());
        tapGrid(grid, 2);
        Activity create = next();
        create.findViewById(R.id.create_group_btn).performClick();
        Activity pick = next();
        tap(pick, "李四");
        tap(pick, pick.getString(R.string.select_members_confirm, 1));
        Activity chat = next();
        assertTrue(chat instanceof TalkGroupChatActivity);
        send(chat, "新讨论组你好");
        assertTrue(waitFor(() -> stored("新讨论组你好") != null, 5000));
        assertEquals("[\"u3\",\"u2\"]", stored("新讨论组你好").get("pending").toString());
    }

    /** A discussion group of the creator with the users, made through the server; its id. */
    static String newGroup(String creator, String... ids) throws Exception {
        // The member ids are joined with commas, so ("u1", "u2", "u3") sends ids "u2,u3" as u1.
        // The id is read from data.discussionGroupId of the reply.
        String r = AppHarness.server().call(creator, "/snap-app-im/discussiongroup/create", "ids", String.join(",", ids));
        return com.google.gson.JsonParser.parseString(r).getAsJsonObject().getAsJsonObject("data").get("discussionGroupId").getAsString();
    }

    /** The group as the server holds it (its id, name, userList of profiles ...), or null. */
    static com.google.gson.JsonObject group(String id) {
        // The lookup is always made as u1. Its checked exception is rethrown as an AssertionError,
        // so group() can be called inside waitFor lambdas.
        String r;
        try {
            r = AppHarness.server().call("u1", "/snap-app-im/group/basic", "groupList", id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        com.google.gson.JsonArray a = com.google.gson.JsonParser.parseString(r).getAsJsonObject().getAsJsonArray("data");
        // An empty data array means the server no longer holds the group, which the dismiss test
        // checks for as null.
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    static String members(String id) {
        StringBuilder b = new StringBuilder();
        // Each userList entry is either a bare id or a profile object, and both reduce to the id.
        // The ids are joined with spaces in server order, giving strings such as "u1 u3 u2 u4".
        for (com.google.gson.JsonElement u : group(id).getAsJsonArray("userList")) b.append(u.isJsonPrimitive() ? u.getAsString() : u.getAsJsonObject().get("userId").getAsString()).append(' ');
        return b.toString().trim();
    }

    /**
     * Creator flow on a discussion group of u1 and u3: add two members from the picker, rename the
     * group, then dismiss it. After the creator exits, group() returns null, so the server drops
     * the group rather than just the member.
     */
    @Test
    public void groupDetailsAddMemberRenameDismiss() throws Exception {
        stubserver.ContactRoutes.befriend(AppHarness.server(), "u1", "u4"); // 赵六 in 张三's contacts, so the picker lists him
        Activity main = AppHarness.login("zhangsan", "123456");
        String gid = newGroup("u1", "u3");
        ContactHelper.openTalkGroupDetail(main, gid, "张三、王五", "u1");
        Activity d = next();
        GridView grid = d.findViewById(R.id.group_member_pic_gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
        assertTrue(texts(d).toString(), texts(d).contains("王五"));
        // Position 2 of the member grid is the tile that opens the member picker, as the next
        // screen shows.
        grid.performItemClick(null, 2, 0);
        Activity pick = next();
        tap(pick, "李四");
        android.widget.ListView contacts = pick.findViewById(R.id.addgroupmember_list);
        assertTrue(waitFor(() -> { contacts.setSelection(contacts.getCount() - 1); return find(pick.getWindow().getDecorView(), "赵六") != null; }, 5000)); // his row lies below the fold
        tap(pick, "赵六");
        // The confirm button's label carries the number of selected people, here 2 for 李四 and 赵六.
        tap(pick, pick.getString(R.string.select_members_confirm, 2));
        // New members are appended after the existing ones: u1 and u3, then u2 and u4 in the order
        // they were picked.
        assertTrue(waitFor(() -> members(gid).equals("u1 u3 u2 u4"), 5000));
        d.findViewById(R.id.formrow_group_name).performClick();
        Activity rn = next();
        ((EditText) rn.findViewById(R.id.group_name_edit)).setText("学习小组");
        ((SnapTitleBar) rn.findViewById(R.id.title_bar)).getRightLayout().performClick();
        assertTrue(waitFor(() -> rn.isFinishing() && texts(d).contains("学习小组"), 5000));
        assertEquals("学习小组", group(gid).get("name").getAsString());
        d.findViewById(R.id.btnExitGroup).performClick();
        ChatTest.tapDialog("确定");
        assertTrue(waitFor(() -> d.isFinishing(), 5000));
        assertEquals(null, group(gid));
    }

    /**
     * 李四 (u2) is a member of g1 and not its creator. Leaving removes only u2 from the group,
     * leaving "u1 u3" on the server.
     */
    @Test
    public void memberViewsMembersThenExits() throws Exception {
        Activity main = AppHarness.login("lisi", "123456");
        ContactHelper.openTalkGroupDetail(main, "g1", "第一党支部群", "u1");
        Activity d = next();
        assertTrue(waitFor(() -> texts(d).contains("王五"), 5000));
        d.findViewById(R.id.formrow_view_all_groups_members).performClick();
        Activity mem = next();
        assertTrue(waitFor(() -> texts(mem).contains("张三") && texts(mem).contains("王五"), 5000));
        d.findViewById(R.id.btnExitGroup).performClick();
        ChatTest.tapDialog("确定");
        assertTrue(waitFor(() -> d.isFinishing(), 5000));
        assertEquals("u1 u3", members("g1"));
    }

    @Test
    public void joiningAPlainGroupFoundInSearchOpensItsChat() throws Exception {
        // u2 creates the group and renames it, so the searching user is not a member yet and the
        // search result leads to the apply screen.
        String gid = newGroup("u2", "u3");
        AppHarness.server().call("u2", "/snap-app-im/team/update", "teamId", gid, "name", "读书会");
        Activity found = ContactsTest.search("读书会");
        tap(found, "读书会");
        Activity apply = next();
        assertTrue(apply instanceof ApplyGroupActivity);
        tap(apply, apply.getString(R.string.add_in_group));
        Activity chat = next();
        assertTrue(chat instanceof TalkGroupChatActivity && texts(chat).contains("读书会"));
        // The joining user is appended to the existing members.
        assertEquals("u2 u3 u1", members(gid));
    }

    @Test
    public void managerApprovesATeamJoinRequest() throws Exception {
        // A team made by u2 with u1. Its id comes back under the same discussionGroupId key that
        // discussion groups use.
        String tid = com.google.gson.JsonParser.parseString(AppHarness.server().call("u2", "/snap-app-im/team/create", "name", "学习小组", "ids", "u1"))
                .getAsJsonObject().getAsJsonObject("data").get("discussionGroupId").getAsString();
        ImRoutes.apply("u3", tid); // what group/apply/join files for a team kind
        Activity main = AppHarness.login("lisi", "123456");
        Activity req = open(GroupRequestActivity.class, new Intent(main, GroupRequestActivity.class));
        // 李四 is u2, the team's creator, so the request list holds 王五's application. Agreeing must
        // add u3 on the server and turn the row's button into the agreed label.
        assertTrue(waitFor(() -> texts(req).toString().contains("王五"), 5000));
        req.findViewById(R.id.item_group_request_add).performClick();
        assertTrue(waitFor(() -> members(tid).equals("u2 u1 u3"), 5000));
        assertTrue(waitFor(() -> texts(req).contains(req.getString(R.string.group_agree)), 5000));
    }

    @Test
    public void meetingExerciseAndLectureGroupsShowTheirInfoFromTheirChats() throws Exception {
        // A course created by u2 and scheduled one day (86400000 ms) ahead. Its name joins the
        // names of the existing meeting and exercise groups in the loop below.
        AppHarness.server().call("u2", "/dangjian/course/create", "meetingName", "宪法学习课", "time", "" + (System.currentTimeMillis() + 86400000L), "place", "党员活动室", "theme", "", "groupId", "");
        ContactsTest.addressTab("zhangsan").findViewById(R.id.address_groups).performClick();
        Activity list = next();
        // Each triple holds the group name, the creator's name and the member count as shown.
        // Every info screen must show all three, plus 王五 among its members.
        for (String[] g : new String[][] {{"第一党支部党员大会", "张三", "(3)"}, {"志愿服务队", "李四", "(3)"}, {"宪法学习课", "李四", "(3)"}}) {
            Activity info = chatAndInfo(list, g[0])[1];
            assertTrue(g[0], waitFor(() -> texts(info).containsAll(java.util.Arrays.asList(g)) && texts(info).contains("王五"), 5000));
        }
    }

    /** A meeting group of 张三 with 李四 and 王五: the user's contacts tab → 群组 → its chat → 更多 (its info screen); chat, then info. */
    static Activity[] meetingInfo(String user, String name) throws Exception {
        // The conference is made by u1 with u2 and u3, so its info screen shows three members. The
        // user argument only decides whose contacts tab is opened.
        AppHarness.server().call("u1", "/dangjian/conference/create", "meetingName", name, "conferenceName", "支委会",
                "time", "" + (System.currentTimeMillis() + 86400000L), "place", "会议室", "ids", "u2,u3");
        ContactsTest.addressTab(user).findViewById(R.id.address_groups).performClick();
        return chatAndInfo(next(), name);
    }

    /** From the group list (which may be longer than the screen, so it is filtered): the group's chat, then its info screen (更多). */
    static Activity[] chatAndInfo(Activity list, String name) throws Exception {
        // More than two rows is taken as the sign that the list has loaded. The result is not
        // checked.
        waitFor(() -> ((android.widget.ListView) list.findViewById(R.id.imGroupList)).getCount() > 2, 5000); // loaded: then filtered
        ((EditText) list.findViewById(R.id.imGroupSearchEdt)).setText(name.substring(1)); // a part: the field holds no tap target
        tap(list, name);
        Activity chat = next();
        // The title bar's right side is the 更多 entry that opens the info screen. The chat and the
        // info screen are returned in that order.
        tap(((SnapTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout());
        return new Activity[] {chat, next()};
    }

    @Test
    public void creatorRenamesAMeetingGroupFromItsInfoScreen() throws Exception {
        Activity[] screens = meetingInfo("zhangsan", "第二支部支委会");
        // The info screen receives the team id as the TEAM_TEAM_ID extra. The test reuses it to
        // read the team back from the server.
        String id = screens[1].getIntent().getStringExtra("TEAM_TEAM_ID");
        tap(screens[1], screens[1].getString(R.string.team_info_name_layout));
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.team_info_edit_et)).setText("第二支部支委会（冬）");
        tap(((SnapTitleBar) edit.findViewById(R.id.team_info_edit_title_bar)).getRightLayout());
        // The rename must finish the editor, reach the server, and also update the title of the
        // chat that is still open.
        assertTrue(waitFor(() -> edit.isFinishing() && GroupsWebTest.team(id).contains("第二支部支委会（冬）"), 5000));
        assertTrue(waitFor(() -> texts(screens[0]).contains("第二支部支委会（冬）"), 5000));
    }

    @Test
    public void creatorRemovesAMemberFromAMeetingGroupsMemberScreen() throws Exception {
        Activity info = meetingInfo("zhangsan", "第三支部支委会")[1];
        assertTrue(GroupsWebTest.shows(info, "(3)"));
        tap(info.findViewById(R.id.team_info_member_layout));
        Activity mem = next();
        assertTrue(GroupsWebTest.shows(mem, "王五"));
        // Removal goes through the per-row manager button, a menu entry and a confirm dialog. The
        // member count on the info screen then drops from (3) to (2).
        tap(GroupsWebTest.row(mem, "王五", R.id.btn_team_group_manager));
        GroupsWebTest.menu(mem.getString(R.string.team_group_mem_delete));
        GroupsWebTest.ok();
        assertTrue(waitFor(() -> !texts(mem).contains("王五") && texts(mem).contains("李四") && texts(info).contains("(2)"), 5000));
    }

    @Test
    public void memberRemovedWhileTheInfoScreenIsOpenIsTold() throws Exception {
        Activity info = meetingInfo("lisi", "第四支部支委会")[1];
        String id = info.getIntent().getStringExtra("TEAM_TEAM_ID");
        // u1 removes u2 on the server while u2's info screen is open. The app must then show the
        // group-removed message without any action by the user.
        AppHarness.server().call("u1", "/snap-app-im/team/member/remove", "teamId", id, "userId", "u2");
        assertTrue(waitFor(() -> AppHarness.shown(false).contains(info.getString(R.string.title_group_removed)), 5000));
    }

    @Test
    public void applyScreenShowsATeamTheUserIsNotIn() throws Exception {
        // u1 is not in this two-member team, so the apply screen shows its name, "2" followed by
        // the person unit, and the apply button.
        AppHarness.server().call("u2", "/snap-app-im/team/create", "name", "羽毛球队", "ids", "u3");
        Activity found = ContactsTest.search("羽毛球队");
        tap(found, "羽毛球队");
        Activity apply = next();
        assertTrue(apply instanceof ApplyGroupActivity);
        assertTrue(texts(apply).toString(), waitFor(() -> texts(apply).containsAll(java.util.Arrays.asList("羽毛球队", "2" + apply.getString(R.string.group_person),
                apply.getString(R.string.apply_group))), 5000));
    }

    @Test
    public void groupListShowsUnreadJoinRequests() throws Exception {
        ImRoutes.apply("u2", newGroup("u1", "u3")); // before the login, whose own count must not come after the list's
        AppHarness.login("zhangsan", "123456");
        Activity list = open(GroupListActivity.class, new Intent());
        android.widget.TextView badge = list.findViewById(R.id.group_request_unread_count);
        // The expected count is read from the server after the list has opened. The badge must
        // show exactly that number, and it must be at least the one request filed above.
        String count = com.google.gson.JsonParser.parseString(AppHarness.server().call("u1", "/snap-app-im/group/apply/unread"))
                .getAsJsonObject().getAsJsonObject("data").get("count").getAsString();
        assertTrue(Integer.parseInt(count) >= 1);
        assertTrue(waitFor(() -> count.equals(badge.getText().toString()), 5000));
    }

    @Test
    public void officialAccountArticleOpensAndIsListed() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        // The article array is written in the lenient JSON form that Gson's JsonParser accepts,
        // with unquoted keys and single quotes.
        com.google.gson.JsonArray arts = com.google.gson.JsonParser.parseString("[{id:'a1',title:'学习新党章',brief:'要点',url:'http://127.0.0.1/a1',time:1}]").getAsJsonArray();
        ContactHelper.openOfficialAccountsChat(main, "p1", "党建之声", "public_account_1", "", false);
        Activity chat = next();
        waitFor(() -> false, 1500); // the history reply replaces the list: let it come first
        // Pushes the article to u1's open official-account chat. Tapping its title must open the
        // article detail screen.
        ImGroupRoutes.notify(AppHarness.server(), "p1", "党建之声", "u1", "public_account_1", "学习新党章", arts);
        tap(chat, "学习新党章");
        assertTrue(next() instanceof com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity);
        // The account must then also appear in the official-account message list.
        Activity list = open(com.neusoft.snap.activities.im.OfficialAccountsMsgListActivity.class, new Intent());
        assertTrue(waitFor(() -> texts(list).contains("党建之声"), 5000));
    }

    @Test
    public void chatRecordSearchShowsAndOpensTheChat() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        Activity chat = ChatTest.openChat(main, "u2", "李四");
        send(chat, "明天开会学习");
        assertTrue(waitFor(() -> stored("明天开会学习") != null, 5000));
        // The extras select the one-to-one chat with 李四 and the search text "开会". The stored
        // message contains that text, so it must be listed. Tapping it opens the chat.
        Activity rec = open(com.neusoft.snap.activities.search.SearchChatRecordShowActivity.class, new Intent()
                .putExtra("targetUserId", "u2").putExtra("targetUserName", "李四").putExtra("message_type", "user").putExtra("searchStr", "开会"));
        assertTrue(texts(rec).toString(), texts(rec).contains("明天开会学习"));
        tap(rec, "明天开会学习");
        assertTrue(next() instanceof com.neusoft.snap.activities.im.ChatActivity);
    }

    @Test
    public void groupImagesAreGroupedByDay() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        long day = 86400000L, now = System.currentTimeMillis();
        String g = newGroup("u1", "u2", "u3");
        // Three past images: f1 three days back, and f2 and f3 one day back, 60 s apart. That
        // gives two day groups on the image screen.
        ImGroupRoutes.pastImage(AppHarness.server(), "u2", g, "f1", now - 3 * day);
        ImGroupRoutes.pastImage(AppHarness.server(), "u3", g, "f2", now - day);
        ImGroupRoutes.pastImage(AppHarness.server(), "u2", g, "f3", now - day + 60000);
        ContactHelper.openTalkGroupChat(main, "u1", g, "第一党支部群", "group");
        Activity chat = next();
        assertTrue(waitFor(() -> ((android.widget.ListView) chat.findViewById(R.id.mListView)).getCount() >= 3, 5000));
        ContactHelper.openTalkGroupDetail(chat, g, "第一党支部群", "u1");
        Activity d = next();
        tap(d.findViewById(R.id.formrow_group_image));
        Activity img = next();
        android.widget.ListAdapter days = ((android.widget.ListView) img.findViewById(R.id.group_image_list)).getAdapter();
        assertEquals(2, days.getCount());
        // The first group holds two images, the f2 and f3 day, so the newest day is listed first.
        assertEquals(2, ((java.util.List<?>) days.getItem(0)).size());
    }

}
