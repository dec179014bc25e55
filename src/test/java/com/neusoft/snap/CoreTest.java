/*
 * Tests the base screens' cross-cutting behaviour under Robolectric: dialogs, receivers, push
 * handling and badge counts, the crash log, reconnecting on return to the foreground, and the
 * update and screen-lock checks. Most tests log in, then change the stub server's live user record
 * for u1 through u1(); the app's next refresh or reconnect reads that record. Changes to shared
 * state such as that record, the release or the lock preference are undone in finally blocks,
 * since later tests use the same server. Dialog checks go through dialog and tap, and launched
 * activities through MainTabTest.started.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.MainTabTest.online;
import static com.neusoft.snap.MainTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.os.*;
import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.*;
import com.neusoft.snap.activities.*;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.receivers.*;
import com.neusoft.snap.security.screenlock.lock.ScreenLockPrefs;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.xiaomi.mipush.sdk.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.nio.file.*;
import java.util.Collections;

/** Base screens' dialogs, receivers, pushes and badge, crash log, foreground return, update and lock checks, refresh/all. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * The Robolectric application serves as the context for broadcasts, system services and string
     * lookups.
     */
    static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Returns the server's live JSON record for u1, so property changes here are seen by later
     * server answers. The checked IOException is rethrown as an AssertionError so callers need not
     * declare it.
     */
    static JsonObject u1() {
        try { return AppHarness.server().user("u1"); } catch (java.io.IOException e) { throw new AssertionError(e); }
    }

    /** A session cookie (one with no expiry, as a login session id comes) is kept for the requests that follow. */
    @Test
    public void sessionCookieKeptForLaterRequests() {
        // The cookie is built with no expiry set, the way a login session id arrives, and must
        // still be listed by the store.
        com.neusoft.snap.utils.PersistentCookieStore store = new com.neusoft.snap.utils.PersistentCookieStore(app());
        store.addCookie(new org.apache.http.impl.cookie.BasicClientCookie("JSESSIONID", "s1"));
        assertTrue(store.getCookies().toString().contains("s1"));
    }

    /**
     * Matches by substring against the texts of the dialogs AppHarness reports as shown.
     */
    static boolean dialog(String text) { return AppHarness.shown(false).toString().contains(text); }

    /**
     * Clicks a button of the most recent dialog, then idles the main looper so the click's effects
     * have run before any assertion.
     */
    static void tap(int button) { ShadowDialog.getLatestDialog().findViewById(button).performClick(); AppHarness.idle(); }

    static int badge() {
        // Broadcasts are scanned in order, and the first badge update wins, with -1 when none was
        // sent. This is why the push test clears broadcasts before checking the second receiver's
        // count.
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) return i.getIntExtra("badge_count", -1);
        return -1;
    }

    @Test
    public void refreshShowsScreenshotNoticeConfirmedOnOkAndMicroblogPoint() throws Exception {
        // The notice is placed on u1's record before login, so the refresh at start carries it.
        // Pressing OK must make the server drop the property. The microblog post by u2 must make
        // the settings tab's marker visible.
        u1().addProperty("screenshotNotice", "您在保密会话中截屏已被记录");
        AppHarness.server().call("u2", "/co/microblog/ordinary/publish", "content", "今天支部活动");
        MainTabActivity main = (MainTabActivity) login("zhangsan", "123456");
        assertTrue(waitFor(() -> dialog("您在保密会话中截屏已被记录"), 10000));
        tap(R.id.btnOk);
        assertTrue(waitFor(() -> !u1().has("screenshotNotice"), 5000));
        assertTrue(waitFor(() -> main.settingTabText.getVisibility() == android.view.View.VISIBLE, 5000));
    }

    static void conference(String type) {
        // Builds a conference UI event with an id beginning "lisi" and broadcasts it; the
        // invitation dialog's text begins with that name.
        UIEvent e = new UIEvent(UIEventType.ConferenceMsg);
        e.putData("conferenceId", "lisi123456");
        e.putData("conferenceType", type);
        UIEventManager.getInstance().broadcast(e);
    }

    @Test
    public void conferenceInviteAcceptOpensChannelIgnoreStays() throws Exception {
        login("zhangsan", "123456");
        conference("video");
        assertTrue(dialog("lisi" + app().getString(R.string.chat_video_conference_invitation)));
        // Ignoring the invitation launches nothing. Accepting a voice invitation launches
        // ChannelActivity with the calling-type extra the voice choice sets.
        tap(R.id.btnCancel);
        assertNull(started());
        conference("voice");
        tap(R.id.btnOk);
        Intent channel = started();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(257, channel.getIntExtra("EXTRA_CALLING_TYPE", 0));
    }

    /** Screen off closes the IM socket; unlocking reconnects it, whose refresh/all applies the IM permit the server now holds. */
    @Test
    public void screenOffClosesImUnlockReconnectsAndRevokedImPermitLogsOut() throws Exception {
        login("zhangsan", "123456");
        // The screen-off broadcast must make the server see u1's socket closed.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(waitFor(() -> !online("u1"), 5000));
        // The IM permit is revoked while u1 is offline, and restored in finally because the record
        // is shared.
        u1().addProperty("imPermit", "0");
        try {
            app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            // Unlocking reconnects, and that refresh meets the revoked permit, so an activity
            // launch is queued. The launch must be the login screen showing the forbidden tip.
            assertTrue(waitFor(() -> started() != null, 10000));
            Activity login = AppHarness.next();
            assertTrue(login instanceof LoginActivity);
            assertTrue(dialog(login.getString(R.string.im_permission_forbiddened_tip)));
        } finally {
            u1().addProperty("imPermit", "1");
        }
    }

    @Test
    public void permissionDeniedPromptOpensSettings() throws Exception {
        MainTabActivity main = (MainTabActivity) login("zhangsan", "123456");
        // After OK, the app-management settings screen is requested and the main activity
        // finishes.
        main.showPermissionDeniedDlg("相机", true);
        assertTrue(dialog("相机"));
        tap(R.id.btnOk);
        assertEquals(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, started().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backToForegroundReconnectsAndContinuesSession() throws Exception {
        JsonObject u = u1();
        // The marker is removed first, so the wait sees the one this login writes; first keeps its
        // value so the return must be shown to write a new one.
        u.remove("sessionContinued");
        Activity main = login("zhangsan", "123456");
        assertTrue(waitFor(() -> u.has("sessionContinued"), 5000));
        long first = u.get("sessionContinued").getAsLong();
        Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        PowerManager pm = (PowerManager) app().getSystemService(Application.POWER_SERVICE);
        // The screen is made non-interactive before pause and stop, so the app treats the stop as
        // going to the background and closes the socket. The lifecycle is then replayed through
        // Instrumentation in Android's order: restart, start, resume.
        shadowOf(pm).setIsInteractive(false);
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        assertTrue(waitFor(() -> !online("u1"), 5000));
        shadowOf(pm).setIsInteractive(true);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        assertTrue(waitFor(() -> online("u1") && u.get("sessionContinued").getAsLong() != first, 10000));
    }

    @Test
    public void updateCheckShowsNewerVersionOnly() throws Exception {
        login("zhangsan", "123456");
        // With the current release, no update dialog appears. The server then announces a newer
        // release and a freshly set-up MainTabActivity must show its version and notes. The
        // finally block clears the release again.
        assertTrue(!dialog(app().getString(R.string.soft_update_title)));
        AppHarness.server().release("9.9.9", "0", "新增学习专区");
        try {
            Robolectric.buildActivity(MainTabActivity.class).setup();
            assertTrue(waitFor(() -> dialog("新增学习专区") && dialog("9.9.9"), 10000));
        } finally {
            AppHarness.server().release(null, null, null);
        }
    }

    @Test
    public void screenLockSetShowsLockAtMainStart() throws Exception {
        // The preferences are initialised before the per-user flag for u1 is set, and the flag is
        // reset in finally, so only this login sees the lock dialog.
        ScreenLockPrefs.init(app());
        ScreenLockPrefs.setScreenLockSet("u1", true);
        try {
            login("zhangsan", "123456");
            assertTrue(ScreenLockDialog.getInstance() != null && ScreenLockDialog.getInstance().isShowing());
        } finally {
            ScreenLockPrefs.setScreenLockSet("u1", false);
        }
    }

    @Test
    public void pushesBadgeNotifyOpenLauncherAndSendDeviceId() throws Exception {
        login("zhangsan", "123456");
        MyHuaWeiPushReceiver hw = new MyHuaWeiPushReceiver();
        // The push payload is JSON bytes whose extras carry a badge of 3; it must yield a badge
        // broadcast of 3 and exactly one notification.
        hw.onPushMsg(app(), "{\"extras\":[{\"badge\":3}]}".getBytes("UTF-8"), new Bundle());
        assertEquals(3, badge());
        assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE)).size());
        // The token handler must send a device record to the server, compared here as u1's full
        // device JSON.
        hw.onToken(app(), "hw-token-1", new Bundle());
        assertEquals("{\"deviceId\":\"hw-token-1\",\"deviceType\":\"android\",\"maker\":\"HUAWEI\"}", u1().get("device").toString());
        // Clearing broadcasts lets badge() find the second receiver's update instead of the
        // first's 3.
        shadowOf(app()).clearBroadcastIntents();
        MyXiaoMiPushReceiver mi = new MyXiaoMiPushReceiver();
        MiPushMessage m = new MiPushMessage();
        m.setExtra(Collections.singletonMap("badge", "4"));
        mi.onNotificationMessageArrived(app(), m);
        assertEquals(4, badge());
        mi.onNotificationMessageClicked(app(), m);
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        MiPushCommandMessage c = new MiPushCommandMessage();
        c.setCommand("register");
        // A register command whose first argument is the registration id must replace the device
        // id on the server.
        c.setCommandArguments(Collections.singletonList("mi-reg-1"));
        mi.onCommandResult(app(), c);
        assertEquals("mi-reg-1", u1().getAsJsonObject("device").get("deviceId").getAsString());
    }

    @Test
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        Thread t = new Thread(() -> { throw new IllegalStateException("崩溃测试"); });
        // The thread dies with an uncaught exception, and join waits for it, so the crash handler
        // has run before the log directory is listed. logs[0] needs at least one file named
        // crash_log.
        t.start();
        t.join();
        java.io.File[] logs = AppConfig.getLogDir().listFiles((d, n) -> n.startsWith("crash_log"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("崩溃测试"));
    }
}
