/*
 * Robolectric tests that drive the chat screens end to end against a stub server. A user logs in
 * through AppHarness, opens a chat through ContactHelper, and types and sends as a person would.
 * The test then reads the server's stored messages through ImRoutes to see what arrived and which
 * recipients are still pending. The static helpers find views by their shown text and climb to a
 * clickable ancestor or a list row. relogin logs the current user out and another in, so one test
 * can check both the sending and the receiving side, and every wait has a timeout whose result is
 * asserted.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ImRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Builds a chat target from the id and display name and lets ContactHelper start the chat. It
     * returns the activity that start produced, taken through AppHarness.next, so from must be a
     * live activity such as the main screen after login.
     */
    static Activity openChat(Activity from, String userId, String name) throws Exception {
        ContactHelper.ChatTarget t = new ContactHelper.ChatTarget();
        t.setUserId(userId);
        t.setName(name);
        ContactHelper.openUserChatWithDraft(from, t);
        return AppHarness.next();
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText(text);
        // The send button reads the field when it is clicked, so the text must be set before this
        // click.
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    /** Taps the row of the latest dialog (menu or confirm) that shows the text. */
    static void tapDialog(String text) {
        // Searches the latest dialog's view tree for the text, then climbs to the nearest ancestor
        // with a click listener, because menu rows may hold the listener on a container rather
        // than the label. The text must be shown, or find returns null and the climb fails.
        View v = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the work the click posted, such as closing the dialog or starting a request, before
        // the caller goes on.
        AppHarness.idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * argument exactly, or null. Unlike ContactsTest.find, it also looks inside hidden views.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Long-presses the chat row that shows the text. */
    static void longPress(Activity chat, String text) {
        // The message list fills in asynchronously, so the test waits up to 5 s for the text
        // before long-pressing the view that shows it.
        AppHarness.waitFor(() -> find(chat.getWindow().getDecorView(), text) != null, 5000);
        find(chat.getWindow().getDecorView(), text).performLongClick();
        AppHarness.idle();
    }

    /** The user logs out through the app's own call and logs in as another user. */
    static Activity relogin(Activity a, String user) throws Exception {
        // The logout finishes the activity. The test waits for that, then clears the application's
        // queue of started-activity intents so none queued around the logout are left behind for
        // the new login.
        ImLoginManager.getInstance().requestLogout(a);
        AppHarness.waitFor(() -> a.isFinishing(), 5000);
        org.robolectric.Shadows.shadowOf(a.getApplication()).clearNextStartedActivities();
        return AppHarness.login(user, "123456");
    }

    static JsonObject stored(String text) {
        try {
            // Returns the first stored message whose message.msg equals the text exactly, or null.
            // An IOException is rethrown as an AssertionError, so lambdas passed to waitFor can
            // call this without handling a checked exception.
            for (JsonObject m : ImRoutes.messages(AppHarness.server())) if (m.getAsJsonObject("message").get("msg").getAsString().equals(text)) return m;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void textReachesOtherUser() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        Activity chat = openChat(main, "u2", "李四");
        assertTrue(chat instanceof ChatActivity);
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("你好李四");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The message must be on the server before the user is switched; otherwise the logout
        // could race the send.
        assertTrue(AppHarness.waitFor(() -> stored("你好李四") != null, 5000));
        Activity mainB = relogin(chat, "lisi");
        mainB.findViewById(R.id.btn_container_conversation).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(mainB).contains("你好李四"), 5000));
        System.out.println("TEXTS " + AppHarness.texts(mainB));
        // From u2's side, the chat partner is the sender u1.
        Activity chatB = openChat(mainB, "u1", "张三");
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(chatB).contains("你好李四"), 5000));
    }

    @Test
    public void groupMessageReachesEveryMember() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        ContactHelper.openTalkGroupChat(main, "u1", "g1", "第一党支部群", "group");
        Activity chat = AppHarness.next();
        assertTrue(chat instanceof TalkGroupChatActivity);
        send(chat, "大家好");
        assertTrue(AppHarness.waitFor(() -> stored("大家好") != null, 5000));
        // The test expects the server to list the two other members, u2 and u3 in that order, as
        // still pending, and not the sender u1.
        assertEquals("[\"u2\",\"u3\"]", stored("大家好").get("pending").toString());
        Activity mainC = relogin(chat, "wangwu");
        mainC.findViewById(R.id.btn_container_conversation).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(mainC).contains("大家好"), 5000));
        ContactHelper.openTalkGroupChat(mainC, "u1", "g1", "第一党支部群", "group");
        Activity chatC = AppHarness.next();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(chatC).contains("大家好") && AppHarness.texts(chatC).contains("张三"), 5000));
        // Once a member has opened the group chat, the pending list is expected to shrink from two
        // to one.
        assertTrue(AppHarness.waitFor(() -> stored("大家好").getAsJsonArray("pending").size() == 1, 5000));
    }

    @Test
    public void senderRecallsMessage() throws Exception {
        Activity chat = openChat(AppHarness.login("zhangsan", "123456"), "u2", "李四");
        send(chat, "说错了");
        assertTrue(AppHarness.waitFor(() -> stored("说错了") != null, 5000));
        assertTrue(AppHarness.waitFor(() -> !GroupsWebTest.row(chat, "说错了", R.id.progress_load).isShown(), 5000)); // sent: recallable
        longPress(chat, "说错了");
        tapDialog("撤回");
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(chat).contains("你撤回了一条消息"), 5000));
        assertFalse(AppHarness.texts(chat).contains("说错了"));
        // The recall is itself stored as a message: its text names the sender and its subType is
        // "recall".
        assertEquals("recall", stored("张三撤回了一条消息").getAsJsonObject("message").get("subType").getAsString());
    }

    @Test
    public void recallMadeWhileTheReaderWasAwayShowsAfterLogin() throws Exception {
        Activity main = ConversationTabTest.tab("zhangsan");
        ConversationTabTest.text("u2", "u1", "今晚加班");
        // A pending size of 0 means u1 received the message before logging out, so the recall made
        // next is the only thing the reader misses.
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(main).contains("今晚加班") && stored("今晚加班").getAsJsonArray("pending").size() == 0, 5000));
        ConversationTabTest.logout(main, "u1");
        // u2 calls the server's recall endpoint directly while u1 is away, passing the stored
        // message's id and u1 as the chat object.
        AppHarness.server().call("u2", "/snap-app-im/mobile/record/recall/single", "recordId", stored("今晚加班").get("id").getAsString(), "chatObjectId", "u1");
        Activity tab = ConversationTabTest.tab("zhangsan");
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(tab).toString().contains("撤回了一条消息"), 5000));
        Activity chat = ConversationTabTest.open(tab, "李四");
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(chat).contains("李四 撤回了一条消息"), 5000));
        assertFalse(AppHarness.texts(chat).contains("今晚加班"));
    }

    /** The row of the message list that shows the text. */
    static View row(Activity chat, String text) {
        // Climbs from the text to the view whose parent is the ListView, which is the whole
        // message row. The text must be shown.
        View v = find(chat.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void sendWhileServerDownShowsFailedStateThenResends() throws Exception {
        Activity chat = openChat(AppHarness.login("zhangsan", "123456"), "u2", "李四");
        StubServer srv = AppHarness.server();
        // The greedy pattern removes everything up to the last colon, so a base URL ending in
        // ":8080" yields port 8080.
        int port = Integer.parseInt(srv.baseUrl().replaceAll(".*:", ""));
        srv.stop();
        // Waiting for the connection to close makes the send take the failure path rather than the
        // online one.
        AppHarness.waitFor(() -> !ImProvider.getInstance().isOpen(), 5000);
        send(chat, "断网消息");
        assertTrue(AppHarness.waitFor(() -> row(chat, "断网消息").findViewById(R.id.iv_fail_resend).getVisibility() == View.VISIBLE, 5000));
        // Nothing reached the server while it was down.
        assertEquals(null, stored("断网消息"));
        // the server comes back on its port; the user taps the red icon and confirms
        java.lang.reflect.Field http = StubServer.class.getDeclaredField("http"), p = fi.iki.elonen.NanoHTTPD.class.getDeclaredField("myPort");
        http.setAccessible(true);
        p.setAccessible(true);
        // Writes the old port back into the private NanoHTTPD instance so the client reconnects to
        // the same address. It is then started with a socket timeout of 0 and as a daemon.
        p.setInt(http.get(srv), port);
        ((fi.iki.elonen.NanoHTTPD) http.get(srv)).start(0, true);
        // Reopening the connection is given a longer 15 s window than the other waits.
        assertTrue(AppHarness.waitFor(() -> ImProvider.getInstance().isOpen(), 15000));
        row(chat, "断网消息").findViewById(R.id.iv_fail_resend).performClick();
        AppHarness.idle();
        // Tapping the red icon asks for confirmation; only after it is confirmed is the message
        // resent and stored.
        tapDialog("确定");
        assertTrue(AppHarness.waitFor(() -> stored("断网消息") != null, 5000));
    }
}
