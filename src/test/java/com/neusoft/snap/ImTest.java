/*
 * Exercises chat jobs under Robolectric against the stub server: deleting one message by long
 * press, typing from the emoji grid, keeping an unsent draft, clearing the chat log from chat
 * details, filtering the group list, and pulling older history. Each test logs in through
 * AppHarness and drives views by id or by shown text. It then checks both the screen and what the
 * stub server stored, which ChatTest.stored reads. Server effects arrive asynchronously, so
 * results are polled with waitFor and a timeout rather than asserted at once.
 */
package com.neusoft.snap;

import static com.neusoft.snap.ChatTest.find;
import static com.neusoft.snap.ChatTest.openChat;
import static com.neusoft.snap.ChatTest.send;
import static com.neusoft.snap.ChatTest.stored;
import static com.neusoft.snap.ChatTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belrorix.emoji.EmojiResources;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.snap.activities.im.ChatDetailInfoActivity;
import com.neusoft.snap.activities.im.GroupListActivity;

import com.neusoft.snap.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ImRoutes;
import stubserver.StubServer;

/** Further chat jobs: long-press delete, emoji keyboard, draft, chat details, group list. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @Test
    public void longPressDeleteRemovesMessage() throws Exception {
        Activity chat = openChat(AppHarness.login("zhangsan", "123456"), "u2", "李四");
        send(chat, "删掉我");
        // Waits until the stub holds the message, so the delete below acts on a sent message
        // rather than one still in flight.
        assertTrue(AppHarness.waitFor(() -> stored("删掉我") != null, 5000));
        ChatTest.longPress(chat, "删掉我");
        // The long-press menu and its confirm dialog are two dialogs, tapped in this order.
        tapDialog("删除");
        tapDialog("确定");
        assertTrue(AppHarness.waitFor(() -> !AppHarness.texts(chat).contains("删掉我"), 5000));
        // The stored copy is kept and its deletedFor list names just u1, the logged-in user, so
        // the delete hides the message for that user only.
        assertEquals("[\"u1\"]", stored("删掉我").get("deletedFor").toString());
    }

    @Test
    public void emojiKeyboardTypesEmojiThatIsSent() throws Exception {
        Activity chat = openChat(AppHarness.login("zhangsan", "123456"), "u3", "王五");
        chat.findViewById(R.id.btn_chat_emo).performClick();
        // Idles the main looper so the emoji panel and its grid exist before the grid is looked
        // up.
        AppHarness.idle();
        GridView grid = chat.findViewById(EmojiResources.IdResources.Emoji_GridView);
        // Clicks the first emoji cell, building that cell's view from the adapter to pass as the
        // clicked view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String typed = ((EditText) chat.findViewById(R.id.edit_user_comment)).getText().toString();
        // Which emoji was typed is not asserted, only that the input is no longer empty; the same
        // text must then reach the server.
        assertFalse(typed.isEmpty());
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(AppHarness.waitFor(() -> stored(typed) != null, 5000));
    }

    @Test
    public void draftIsKeptInConversationList() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        ContactHelper.ChatTarget t = new ContactHelper.ChatTarget();
        t.setUserId("u2");
        t.setName("李四");
        ContactHelper.openUserChatWithDraft(main, t);
        // The draft-aware open only asks for the chat activity to start, so controller builds it
        // from that request.
        ActivityController<?> c = controller();
        ((EditText) c.get().findViewById(R.id.edit_user_comment)).setText("没写完的话");
        // Leaving the chat through pause, stop and destroy is what leaves the typed text behind;
        // the conversation list is checked next.
        c.pause().stop().destroy();
        main.findViewById(R.id.btn_container_conversation).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(main).contains("李四"), 5000));
        View row = find(main.getWindow().getDecorView(), "李四");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Activity again = AppHarness.next();
        assertEquals("没写完的话", ((EditText) again.findViewById(R.id.edit_user_comment)).getText().toString());
    }

    @Test
    public void chatDetailsClearChatLog() throws Exception {
        Activity chat = openChat(AppHarness.login("zhangsan", "123456"), "u3", "王五");
        send(chat, "要清空的");
        assertTrue(AppHarness.waitFor(() -> stored("要清空的") != null, 5000));
        // The title bar's right button opens a popup menu, read from the shadow application rather
        // than started as an activity.
        chat.findViewById(R.id.right_layout).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = find(menu.getContentView(), "聊天设置");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        Activity detail = AppHarness.next();
        assertTrue(detail instanceof ChatDetailInfoActivity);
        detail.findViewById(R.id.formrow_clear_chatlog).performClick();
        tapDialog("确定");
        assertTrue(AppHarness.waitFor(() -> stored("要清空的").has("deletedFor"), 5000));
        assertTrue(AccountTest.toast(detail.getString(R.string.clear_chat_log_success))); // the app has cleared its copy too
        // Opening the chat again gives a fresh screen that loads the log anew, so a cached row
        // cannot hide the clear.
        Activity again = openChat(chat, "u3", "王五");
        assertTrue(AppHarness.waitFor(() -> !AppHarness.texts(again).contains("要清空的"), 5000));
    }

    @Test
    public void groupListShowsMyGroupsAndFilters() throws Exception {
        Activity main = AppHarness.login("lisi", "123456");
        Activity list = Robolectric.buildActivity(GroupListActivity.class, new Intent(main, GroupListActivity.class)).setup().get();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(list).contains("第一党支部群"), 5000));
        assertTrue(AppHarness.texts(list).contains("志愿服务队"));
        ((EditText) list.findViewById(R.id.imGroupSearchEdt)).setText("志愿");
        AppHarness.idle();
        assertFalse(AppHarness.texts(list).contains("第一党支部群"));
        assertTrue(AppHarness.texts(list).contains("志愿服务队"));
        View row = find(list.getWindow().getDecorView(), "志愿服务队");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Activity chat = AppHarness.next();
        assertEquals("ExerciseGroupChatActivity", chat.getClass().getSimpleName());
        send(chat, "活动群消息");
        assertTrue(AppHarness.waitFor(() -> stored("活动群消息") != null, 5000));
        // A group message is addressed to the group id, eg1, not to a user.
        assertEquals("eg1", stored("活动群消息").get("recipient").getAsString());
    }

    @Test
    public void pullLoadsOlderHistory() throws Exception {
        StubServer srv = AppHarness.server();
        long t = System.currentTimeMillis() - 3600_000;
        // Stores 25 past messages between u3 and u2, an hour old and one second apart, numbered 1
        // (oldest) to 25.
        for (int i = 1; i <= 25; i++) ImRoutes.past(srv, "u3", "u2", "旧消息" + i, t + i * 1000);
        Activity main = AppHarness.login("lisi", "123456");
        Activity chat = openChat(main, "u3", "王五");
        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() >= 20, 5000));
        int before = list.getAdapter().getCount();
        // The first page holds 20 messages, leaving 25 - 20 = 5 for the pull below.
        assertEquals(20, before);
        ((PtrFrameLayout) chat.findViewById(R.id.mlistview_frame)).autoRefresh();
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == before + 5, 5000));
        // Scrolls to the top so the oldest row, message 1, is laid out and its text can be read.
        list.setSelection(0);
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(chat).contains("旧消息1"), 5000));
    }

    /**
     * Idles first so a posted start request is recorded, then builds and sets up the activity
     * named by the Intent's component, passing that Intent, so it serves any activity class the
     * app starts.
     */
    static ActivityController<?> controller() throws Exception {
        AppHarness.idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
    }
}
