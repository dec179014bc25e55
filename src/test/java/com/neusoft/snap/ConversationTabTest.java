/*
 * Tests the conversation tab under Robolectric against the stub server. Each test logs in through
 * AppHarness and has the server push a notice, create a meeting, activity or course, or relay chat
 * texts. It then polls the activity's visible texts with waitFor until they reflect that change.
 * Finally it taps rows with open to walk to the screen under test, checking its class and
 * contents. The helpers tab, open, rows, text, logout and unread are static, so each test composes
 * them. The server-side change must happen before the wait that looks for its row.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsDynamicListActivity;
import com.neusoft.snap.exercisegroup.exercisemsglist.ExerciseMsgListActivity;
import com.neusoft.snap.partylecture.PartyLectureGroupChatActivity;
import com.neusoft.snap.partylecture.partylecturemsglist.PartyLectureMsgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ImGroupRoutes;

/** The conversation tab's announcement and to-do rows and the lists they open; secret texts in the tab; the lecture group of the group list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTabTest {

    /**
     * Logs the user in with the shared password, then clicks the conversation button so the tab's
     * list is the one on screen. The main activity itself is returned, not a new screen.
     */
    static Activity tab(String user) throws Exception {
        Activity main = AppHarness.login(user, "123456");
        main.findViewById(R.id.btn_container_conversation).performClick();
        return main;
    }

    /** Taps the row that shows each text in turn, on the screen each tap opens; the last screen. */
    static Activity open(Activity a, String... rows) throws Exception {
        // Each tap launches an activity, and ImGroupTest.next hands it back, so the following row
        // text is searched on that new screen. For example, open(main, "待办", "待办助手") taps the
        // to-do row on main, then the assistant row on the list it opened. With no rows, the given
        // activity comes back unchanged.
        for (String row : rows) {
            ImGroupTest.tap(a, row);
            a = ImGroupTest.next();
        }
        return a;
    }

    /**
     * Builds a one-element article array in Gson's lenient syntax, with unquoted keys and single
     * quotes. The id and title are spliced in raw, so neither may contain a single quote. The url
     * is made unique per id.
     */
    static JsonArray article(String id, String title) {
        return JsonParser.parseString("[{id:'" + id + "',title:'" + title + "',brief:'要点',url:'http://127.0.0.1/" + id + "',time:1}]").getAsJsonArray();
    }

    @Test
    public void toDoRowOpensMicroAppChat() throws Exception {
        Activity main = tab("zhangsan");
        // The notice is pushed after login, so it reaches the tab live over the open socket; the
        // tab shows it as "sender:text".
        ImGroupRoutes.notify(AppHarness.server(), "m1", "待办助手", "u1", "micro_app_msg", "请审批发展党员");
        assertTrue(waitFor(() -> texts(main).contains("待办助手:请审批发展党员"), 5000));
        Activity chat = open(main, "待办", "待办助手");
        assertTrue(chat instanceof MicroAppChatActivity);
        assertTrue(waitFor(() -> texts(chat).contains("请审批发展党员"), 5000));
    }

    /** The wrapped adapter's row count of a list with header/footer views. */
    static int rows(android.widget.ListView l) {
        android.widget.ListAdapter a = l.getAdapter();
        // Adding header or footer views wraps the adapter in a HeaderViewListAdapter. Counting the
        // wrapped adapter leaves those views out, so the result is data rows only; for example,
        // ten meetings plus the footer gives 10, not 11.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    @Test
    public void meetingNoticeOpensMeetingListThatPagesAndFilters() throws Exception {
        Activity main = tab("zhangsan");
        // Ten meetings are created by u2 with u1 invited, their times one minute apart, so the
        // newest, numbered 9, is the one the tab's notice row names.
        for (int i = 0; i < 10; i++)
            AppHarness.server().call("u2", "/dangjian/conference/create", "meetingName", "支部会" + i, "conferenceName", "支部会" + i, "time", "" + (System.currentTimeMillis() + i * 60000), "place", "会议室", "ids", "u1");
        // The server's own total of u1's meetings (status -1, one page of 100) sets the
        // expectation after paging. If u1 already had 3 meetings, all is 13, and the second page
        // brings the list to 13 rather than 20.
        int all = JsonParser.parseString(AppHarness.server().call("u1", "/snap-app-im/meeting/listall", "status", "-1", "page", "1", "size", "100")).getAsJsonObject().getAsJsonArray("meetings").size();
        assertTrue(waitFor(() -> texts(main).contains("会议通知:新会议：支部会9"), 5000));
        Activity a = open(main, "待办", "会议通知");
        assertTrue(a instanceof MeetingMsgListActivity);
        XListView list = a.findViewById(R.id.listView1);
        // The first page shows ten rows before the footer is used.
        assertTrue(waitFor(() -> rows(list) == 10, 5000));
        ((android.view.View) GroupsWebTest.field(list, "footer")).performClick(); // the "more" row under the list
        assertTrue(waitFor(() -> rows(list) == Math.min(all, 20), 5000));
        // Tapping the title opens the list panel's filter popup. Entry index 2 must narrow the
        // list to the single seeded meeting checked below, none of the ten created here.
        a.findViewById(R.id.title).performClick();
        Object panel = GroupsWebTest.field(a, "listPanel");
        ((android.widget.ListPopupWindow) GroupsWebTest.field(panel, "filterPopup")).performItemClick(2);
        assertTrue(waitFor(() -> rows(list) == 1, 5000));
        assertTrue(ChatTest.find(list, "第一季度党员大会") != null);
    }

    @Test
    public void exerciseNoticeOpensExerciseList() throws Exception {
        Activity main = tab("zhangsan");
        // The activity is set one day ahead (86400000 ms) and tied to team eg1; its notice row
        // shows the theme.
        AppHarness.server().call("u2", "/dangjian/activity/create", "teamId", "eg1", "theme", "义务植树", "place", "滨河公园", "time", "" + (System.currentTimeMillis() + 86400000L));
        assertTrue(waitFor(() -> texts(main).contains("活动通知:新活动：义务植树"), 5000));
        Activity list = open(main, "待办", "活动通知");
        assertTrue(list instanceof ExerciseMsgListActivity);
        assertTrue(waitFor(() -> texts(list).contains("义务植树"), 5000));
    }

    @Test
    public void lectureNoticeOpensLectureList() throws Exception {
        Activity main = tab("zhangsan");
        // The course is created with an empty groupId; the tab's notice row names it by its
        // meeting name.
        AppHarness.server().call("u2", "/dangjian/course/create", "meetingName", "党史学习", "time", "" + (System.currentTimeMillis() + 86400000L), "place", "党员活动室", "theme", "党史", "groupId", "");
        assertTrue(waitFor(() -> texts(main).contains("党课通知:新党课：党史学习"), 5000));
        Activity list = open(main, "待办", "党课通知");
        assertTrue(list instanceof PartyLectureMsgListActivity);
        assertTrue(waitFor(() -> texts(list).contains("党史学习"), 5000));
    }

    @Test
    public void announcementRowOpensAccountChat() throws Exception {
        // Here the notice is pushed before login, so the row has to come from what the tab loads
        // at start, not from a live push.
        ImGroupRoutes.notify(AppHarness.server(), "p1", "党建公告", "u1", "public_account_0", "年度考核安排", article("a1", "年度考核安排"));
        Activity main = tab("zhangsan");
        assertTrue(waitFor(() -> texts(main).contains("党建公告:年度考核安排"), 5000));
        Activity chat = open(main, "公告", "党建公告");
        assertTrue(chat instanceof OfficialAccountsChatActivity);
        assertTrue(waitFor(() -> texts(chat).contains("年度考核安排"), 5000));
    }

    @Test
    public void accountsRowOfAnnouncementsOpensDynamicListAndAccount() throws Exception {
        // Two pushes: the account's own article, and an entry for the aggregate "public_account"
        // row. The aggregate row opens the dynamic list, whose account row then opens that
        // account's chat.
        ImGroupRoutes.notify(AppHarness.server(), "p2", "组工动态", "u1", "public_account_1", "换届工作通知", article("a2", "换届工作通知"));
        ImGroupRoutes.notify(AppHarness.server(), "public_account", "公众号动态", "u1", "public_account", "组工动态更新");
        Activity list = open(tab("zhangsan"), "公告", "公众号动态");
        assertTrue(list instanceof OfficialAccountsDynamicListActivity);
        Activity chat = open(list, "组工动态");
        assertTrue(chat instanceof OfficialAccountsChatActivity);
        assertTrue(waitFor(() -> texts(chat).contains("换届工作通知"), 5000));
    }

    @Test
    public void secretTextIsNotShownInTheList() throws Exception {
        // Logged in as u2, who receives a secret-chat text from u1.
        Activity main = tab("lisi");
        JsonObject b = new JsonObject();
        b.addProperty("id", "s-tab-1");
        b.addProperty("msg", "看完即焚");
        AppHarness.server().chat("u1", "/app/mobile-security-chat", "u2", b);
        // Once the sender's row is present, the secret body is checked at that same moment and
        // must be absent from every visible text.
        assertTrue(waitFor(() -> texts(main).contains("张三"), 5000));
        assertFalse(texts(main).contains("看完即焚"));
    }

    /** A text that user "from" sends to "to" (the server pushes it to the open sockets of "to"). */
    static void text(String from, String to, String... texts) throws Exception {
        for (String t : texts) {
            JsonObject b = new JsonObject();
            // A fresh UUID per text makes the server treat each as a separate message, even when
            // the bodies repeat.
            b.addProperty("id", java.util.UUID.randomUUID().toString());
            b.addProperty("msg", t);
            AppHarness.server().chat(from, "/app/chat", to, b);
        }
    }

    /** The user logs out through the app's own call, until the server sees the user's socket closed. */
    static void logout(Activity a, String userId) {
        ImLoginManager.getInstance().requestLogout(a);
        // The wait is on the server's view of the socket, so texts sent after this return are
        // queued as offline rather than pushed.
        assertTrue(waitFor(() -> !StubAnswersTest.server_online(userId), 5000));
        org.robolectric.Shadows.shadowOf(a.getApplication()).clearNextStartedActivities(); // the login screen the logout opened
    }

    /** The unread count that the tab's row of the conversation shows, "" when none. */
    static String unread(Activity main, String name) {
        // The sender name is found in the tab's list, then the code climbs to the view whose
        // parent is the ListView. That way the badge is looked up only within that one row, and v
        // ends null when the name is not shown.
        View v = ChatTest.find(main.findViewById(R.id.mListView), name);
        while (v != null && !(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
        TextView t = v == null ? null : v.findViewById(R.id.tv_msg_unread);
        // A missing or hidden badge reads as "", so a row with no unread texts compares unequal to
        // any count.
        return t != null && t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void rowsCountTheTextsReceivedOfflineAndLive() throws Exception {
        // Logging in and out leaves u1 offline, so u3's two texts are held by the server and must
        // be counted when the tab loads after the next login.
        logout(AppHarness.login("zhangsan", "123456"), "u1");
        text("u3", "u1", "在吗", "回个话");
        Activity main = tab("zhangsan");
        assertTrue(waitFor(() -> unread(main, "王五").equals("2"), 5000));
        // Three texts from u2 arrive live while the tab is open, so u2's row must reach 3. The tab
        // total is then at least 2 + 3 = 5, since other rows may hold unread texts too.
        text("u2", "u1", "一", "二", "三");
        assertTrue(waitFor(() -> unread(main, "李四").equals("3"), 5000));
        assertTrue(Integer.parseInt(MainTabActivity.imTabText.getText().toString()) >= 5);
    }

    @Test
    public void lectureGroupOfGroupListOpensItsChat() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        // The course is created before the address-list tab opens, so its group must already be in
        // the group list the tap walks into.
        AppHarness.server().call("u2", "/dangjian/course/create", "meetingName", "党章学习", "time", "" + (System.currentTimeMillis() + 86400000L), "place", "党员活动室", "theme", "党章", "groupId", "");
        main.findViewById(R.id.btn_container_address_list).performClick();
        Activity chat = open(main, "群组", "党章学习");
        assertTrue(chat instanceof PartyLectureGroupChatActivity);
        assertTrue(waitFor(() -> texts(chat).contains("党章学习"), 5000));
    }
}
