package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatTest.stored;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.snap.activities.im.MsgToDoListActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsDynamicListActivity;
import com.neusoft.snap.fragments.ImListFragment;
import com.neusoft.snap.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ImGroupRoutes;

/** Micro-app chat, official-account chat and the list screens of chat: to-do, meetings, official accounts. */
@RunWith(RobolectricTestRunner.class)
public class ImListsTest {

    /** A message of an app to a user, delivered at a past time (ms): only in the history. */
    static void past(String app, String name, String to, String type, String msg, long time) throws Exception {
        JsonObject m = ImGroupRoutes.notify(AppHarness.server(), app, name, to, type, msg);
        m.addProperty("time", time);
        m.add("pending", new com.google.gson.JsonArray());
    }

    @Test
    public void toDoListOpensMicroAppChat() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        main.findViewById(R.id.btn_container_conversation).performClick();
        ImGroupRoutes.notify(AppHarness.server(), "m1", "待办助手", "u1", "micro_app_msg", "请审批发展党员");
        assertTrue(waitFor(() -> ImListFragment.getRecentMessages().containsKey("m1micro_app_msg"), 5000));
        Activity todo = ImGroupTest.open(MsgToDoListActivity.class, new Intent());
        assertTrue(texts(todo).contains("请审批发展党员"));
        ImGroupTest.tap(todo, "待办助手");
        Activity chat = ImGroupTest.next();
        assertTrue(chat instanceof MicroAppChatActivity);
        assertTrue(waitFor(() -> texts(chat).contains("请审批发展党员"), 5000));
    }

    @Test
    public void microAppChatPullsOlderAndClears() throws Exception {
        AppHarness.server();
        AppHarness.restart(); // no socket of an earlier test takes the pushes below
        long t = System.currentTimeMillis() - 3600000;
        String app = "m" + t; // an app of its own: its history holds just these
        for (int i = 1; i <= 22; i++) past(app, "待办助手", "u1", "micro_app_msg", "待办" + i, t + i * 1000);
        Activity main = AppHarness.login("zhangsan", "123456");
        main.findViewById(R.id.btn_container_conversation).performClick();
        ImGroupRoutes.notify(AppHarness.server(), app, "待办助手", "u1", "micro_app_msg", "请审批发展党员");
        assertTrue(waitFor(() -> ImListFragment.getRecentMessages().containsKey(app + "micro_app_msg"), 5000));
        ContactHelper.openMicroAppChat(main, app, "待办助手", "");
        Activity chat = ImGroupTest.next();
        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(waitFor(() -> list.getCount() == 21, 5000));
        ((PtrFrameLayout) chat.findViewById(R.id.mlistview_frame)).autoRefresh();
        assertTrue(waitFor(() -> list.getCount() == 23, 5000));
        ((SnapTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        ChatTest.tapDialog("确定");
        assertTrue(waitFor(() -> list.getCount() == 0, 5000));
        assertTrue(stored("待办1").getAsJsonArray("deletedFor").toString().contains("u1"));
    }

    /** The wrapped adapter's row count of a list with header/footer views. */
    static int rows(ListView l) {
        android.widget.ListAdapter a = l.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    @Test
    public void meetingListPagesAndFilters() throws Exception {
        AppHarness.login("zhangsan", "123456");
        for (int i = 0; i < 10; i++)
            AppHarness.server().call("u1", "/dangjian/conference/create", "meetingName", "支部会" + i, "conferenceName", "支部会" + i, "time", "" + (System.currentTimeMillis() + i * 60000), "place", "会议室", "ids", "u2");
        int all = JsonParser.parseString(AppHarness.server().call("u1", "/snap-app-im/meeting/listall", "status", "-1", "page", "1", "size", "100")).getAsJsonObject().getAsJsonArray("meetings").size();
        Activity a = ImGroupTest.open(MeetingMsgListActivity.class, new Intent());
        XListView list = a.findViewById(R.id.listView1);
        assertTrue(waitFor(() -> rows(list) == 10, 5000));
        ((android.view.View) GroupsWebTest.field(list, "footer")).performClick(); // the "more" row under the list
        assertTrue(waitFor(() -> rows(list) == Math.min(all, 20), 5000));
        a.findViewById(R.id.title).performClick();
        Object panel = GroupsWebTest.field(a, "listPanel");
        ((android.widget.ListPopupWindow) GroupsWebTest.field(panel, "filterPopup")).performItemClick(2);
        assertTrue(waitFor(() -> rows(list) == 1, 5000));
        assertTrue(ChatTest.find(list, "第一季度党员大会") != null);
    }

    @Test
    public void officialAccountDynamicListOpensTheAccount() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        ImGroupRoutes.notify(AppHarness.server(), "p2", "组工动态", "u1", "public_account_1", "换届工作通知",
                JsonParser.parseString("[{id:'a2',title:'换届工作通知',brief:'要点',url:'http://127.0.0.1/a2',time:1}]").getAsJsonArray());
        Activity list = ImGroupTest.open(OfficialAccountsDynamicListActivity.class, new Intent());
        assertTrue(waitFor(() -> texts(list).contains("组工动态") && texts(list).contains("换届工作通知"), 5000));
        ImGroupTest.tap(list, "组工动态");
        Activity chat = ImGroupTest.next();
        assertTrue(chat instanceof OfficialAccountsChatActivity);
        assertTrue(waitFor(() -> texts(chat).contains("换届工作通知"), 5000));
    }
}
