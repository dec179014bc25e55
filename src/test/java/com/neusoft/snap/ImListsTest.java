package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatTest.stored;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.fragments.ImListFragment;
import com.neusoft.snap.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ImGroupRoutes;

/** Micro-app chat: older history and clearing (the lists that open it: ConversationTabTest). */
@RunWith(RobolectricTestRunner.class)
public class ImListsTest {

    /** A message of an app to a user, delivered at a past time (ms): only in the history. */
    static void past(String app, String name, String to, String type, String msg, long time) throws Exception {
        JsonObject m = ImGroupRoutes.notify(AppHarness.server(), app, name, to, type, msg);
        m.addProperty("time", time);
        m.add("pending", new com.google.gson.JsonArray());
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
        Activity chat = ConversationTabTest.open(main, "待办", "待办助手");
        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(waitFor(() -> list.getCount() == 21, 5000));
        ((PtrFrameLayout) chat.findViewById(R.id.mlistview_frame)).autoRefresh();
        assertTrue(waitFor(() -> list.getCount() == 23, 5000));
        ((SnapTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        ChatTest.tapDialog("确定");
        assertTrue(waitFor(() -> list.getCount() == 0, 5000));
        assertTrue(stored("待办1").getAsJsonArray("deletedFor").toString().contains("u1"));
    }
}
