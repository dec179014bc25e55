/*
 * Checks the main screen reached after login. It covers each tab's content from the stub server,
 * the tab label colors, the conversation and contact badges, pressing back twice to exit, logout,
 * automatic login on a later start, being pushed out by a login on another device, and IM
 * reconnection after a network change. Helpers find views by their shown text: tapText climbs from
 * a matching TextView to the nearest clickable ancestor. started peeks at the next requested
 * activity without consuming it, after idling so that posted starts are recorded.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.*;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.meetinggroup.meetinglist.MGMeetingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The main screen after login: its five tabs with what the stub holds, badges, back to leave, logout, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * Idles after the tap so the tab switch is done before the caller reads the screen.
     */
    static Activity tab(Activity main, int container) { main.findViewById(container).performClick(); AppHarness.idle(); return main; }

    static boolean shows(Activity a, String text) { return AppHarness.texts(a).contains(text); }

    /** Taps the nearest clickable view holding the text. */
    static boolean tapText(View v, String text) {
        // For a TextView whose whole text matches, walks up from it through its ancestors and
        // clicks the first with a click listener.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p.hasOnClickListeners()) return p.performClick();
        }
        // Searches depth-first; a match with no clickable ancestor yields false here, so the
        // search goes on to later siblings.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean online(String user) {
        // Rethrows the checked IOException as an AssertionError so the helper can be called inside
        // waitFor lambdas.
        try { return AppHarness.server().online(user); } catch (java.io.IOException e) { throw new AssertionError(e); }
    }

    static Intent started() {
        AppHarness.idle();
        // Peeking leaves the Intent queued, so calling started twice in a row, as logout and
        // offline checks do, sees the same Intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void informationTabLoadsHomePage() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        WebView web = main.findViewById(R.id.fragment_inf_webview);
        // The info tab's WebView has loaded a page under /microinfo/ of the stub; the page is
        // fetched again here to check its text.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHarness.server().baseUrl() + "/microinfo/"));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole response as one string.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("支部主题党日活动通知"));
        }
    }

    @Test
    public void tabLabelsShowWhichTabIsSelected() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        View bar = main.findViewById(R.id.main_tab_bar);
        int[] labels = {R.string.tab_session, R.string.tab_address_book, R.string.tab_work, R.string.tab_mine};
        for (int tapped : labels) {
            assertTrue(tapText(bar, main.getString(tapped)));
            AppHarness.idle();
            for (int label : labels) {
                int color = ContactsTest.find(bar, main.getString(label)).getCurrentTextColor();
                // The tapped label alone has the top_bar_normal_bg color; each other label must
                // have a different one.
                assertEquals(main.getString(label), label == tapped, color == main.getResources().getColor(R.color.top_bar_normal_bg));
            }
        }
    }

    @Test
    public void conversationTabListsPushedMessageWithBadgeAndOpensChat() throws Exception {
        Activity main = tab(AppHarness.login("zhangsan", "123456"), R.id.btn_container_conversation);
        JsonObject body = new JsonObject();
        body.addProperty("id", "m-core-1");
        body.addProperty("msg", "张三你好");
        // Has the stub send u1 a chat from u2 on /app/chat, with the message id and text in the
        // body.
        AppHarness.server().chat("u2", "/app/chat", "u1", body);
        assertTrue(AppHarness.waitFor(() -> shows(main, "张三你好"), 10000));
        assertTrue(shows(main, "李四"));
        assertEquals("1", MainTabActivity.imTabText.getText().toString());
        android.graphics.Rect badge = new android.graphics.Rect();
        // The badge must be fully visible: its visible rectangle is as tall as the view itself.
        assertTrue(MainTabActivity.imTabText.getGlobalVisibleRect(badge) && badge.height() == MainTabActivity.imTabText.getHeight());
        assertTrue(tapText(main.getWindow().getDecorView(), "张三你好"));
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void addressTabShowsFriendsAndRequestBadge() throws Exception {
        Activity main = tab(AppHarness.login("zhangsan", "123456"), R.id.btn_container_address_list);
        android.widget.ListView list = main.findViewById(R.id.address_list);
        // Scrolls to the last row on each poll, so a row past the first screen is laid out and its
        // text can be read.
        assertTrue(AppHarness.waitFor(() -> { list.setSelection(list.getCount() - 1); return shows(main, "李四"); }, 10000));
        TextView badge = main.findViewById(R.id.contactTabTxt);
        assertTrue(AppHarness.waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void taskTabShowsAppsAndRoutesTap() throws Exception {
        Activity main = tab(AppHarness.login("zhangsan", "123456"), R.id.btn_container_network);
        assertTrue(AppHarness.waitFor(() -> shows(main, "三会一课"), 10000));
        assertTrue(tapText(main.getWindow().getDecorView(), "三会一课"));
        assertEquals(MGMeetingListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void mineTabShowsProfile() throws Exception {
        Activity main = tab(AppHarness.login("zhangsan", "123456"), R.id.btn_container_setting);
        assertTrue(shows(main, "张三"));
        assertTrue(shows(main, "支部书记"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first back press does not finish but shows the exit hint as a toast; only the hint's
        // first two characters are compared.
        assertTrue(AppHarness.shown(true).get(0).startsWith(main.getString(R.string.press_again_and_exit).substring(0, 2)));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        Activity main = tab(AppHarness.login("zhangsan", "123456"), R.id.btn_container_setting);
        main.findViewById(R.id.setting).performClick();
        Activity settings = AppHarness.next();
        assertTrue(settings instanceof CommonFragmentActivity);
        settings.findViewById(R.id.logout).performClick();
        AppHarness.idle();
        // Confirms the logout dialog through its OK button.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(AppHarness.waitFor(() -> started() != null, 10000));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Logout turns auto-login off and closes the IM socket, so u1 goes offline at the stub.
        assertFalse(UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin());
        assertTrue(AppHarness.waitFor(() -> !online("u1"), 5000));
    }

    @Test
    public void laterStartLogsInByItself() throws Exception {
        AppHarness.login("zhangsan", "123456");
        // Clears start requests left from the first login, so only starts from the new launch are
        // seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(AppHarness.launch() instanceof SplashActivity);
        // One second on the clock lets the splash screen move on; the saved auto-login takes it
        // straight to the main tab.
        AppHarness.advance(1000);
        Activity main = AppHarness.next();
        assertTrue(main instanceof MainTabActivity);
        assertNotNull(main.findViewById(R.id.fragment_inf_webview));
    }

    @Test
    public void loginOnAnotherDeviceShowsOfflineDialogThenLogin() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(AppHarness.server().baseUrl()
                + "/snap-app-im/mobile/login?username=zhangsan&password=123456&tenantId=djpt&devId=other-phone").openConnection();
        assertEquals(200, c.getResponseCode());
        // The app must show a dialog saying the account logged in on another device.
        assertTrue(AppHarness.waitFor(() -> AppHarness.shown(false).toString().contains("在其他设备登录"), 10000));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Confirming that dialog opens the login screen and finishes the main tab.
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkChangeRefreshesSessionAndServiceReconnectsIm() throws Exception {
        AppHarness.login("zhangsan", "123456");
        // Closes the IM socket from the app side and waits until the stub sees u1 offline.
        com.neusoft.nmaf.im.ImHelper.closeImConnection();
        assertTrue(AppHarness.waitFor(() -> !online("u1"), 5000));
        // The connectivity broadcast makes the app request SnapService with CMD set to RESET,
        // checked next.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("RESET", reset.getStringExtra("CMD"));
        try {
            // Robolectric records service starts without running them, so the service is built and
            // driven here by hand with the recorded Intent.
            Robolectric.buildService(SnapService.class, reset).create().startCommand(0, 1);
        } catch (NullPointerException hostOnly) {
            // startForeground(0, null) stops foreground on a device; the host's ShadowService reads the null notification.
        }
        // u1 is online again, so the service reopened the IM connection even though the host threw
        // during startCommand.
        assertTrue(AppHarness.waitFor(() -> online("u1"), 10000));
    }
}
