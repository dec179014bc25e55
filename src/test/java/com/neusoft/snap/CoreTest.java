package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.PowerManager;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.receivers.MyHuaWeiPushReceiver;
import com.neusoft.snap.receivers.MyXiaoMiPushReceiver;
import com.neusoft.snap.security.screenlock.lock.ScreenLockPrefs;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.StubServer;

/** The base screens' dialogs, receivers, pushes, badge, crash log, foreground return, update and lock checks, refresh/all. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    static final Application APP = RuntimeEnvironment.getApplication();

    static StubServer server() throws Exception {
        return AppHarness.server();
    }

    static boolean dialogShows(String text) {
        return AppHarness.shown(false).toString().contains(text);
    }

    static void tapDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppHarness.idle();
    }

    static boolean online() {
        try {
            return server().online("u1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Intent started() {
        AppHarness.idle();
        return shadowOf(APP).getNextStartedActivity();
    }

    static int badge() {
        for (Intent i : shadowOf(APP).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) return i.getIntExtra("badge_count", -1);
        return -1;
    }

    @Test
    public void refreshShowsScreenshotNoticeConfirmedOnOkAndMicroblogPoint() throws Exception {
        server().user("u1").addProperty("screenshotNotice", "您在保密会话中截屏已被记录");
        server().call("u2", "/co/microblog/ordinary/publish", "content", "今天支部活动");
        MainTabActivity main = (MainTabActivity) AppHarness.login("zhangsan", "123456");
        assertTrue(AppHarness.waitFor(() -> dialogShows("您在保密会话中截屏已被记录"), 10000));
        tapDialog(R.id.btnOk);
        assertTrue(AppHarness.waitFor(() -> !server0().user("u1").has("screenshotNotice"), 5000));
        assertTrue(AppHarness.waitFor(() -> main.settingTabText.getVisibility() == android.view.View.VISIBLE, 5000));
    }

    static StubServer server0() {
        try {
            return server();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void conferenceInviteAcceptOpensChannelIgnoreStays() throws Exception {
        AppHarness.login("zhangsan", "123456");
        conference("video");
        assertTrue(dialogShows("lisi"));
        tapDialog(R.id.btnCancel);
        assertEquals(null, started());
        conference("voice");
        tapDialog(R.id.btnOk);
        Intent channel = started();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(257, channel.getIntExtra("EXTRA_CALLING_TYPE", 0));
        assertEquals("lisi123456", channel.getStringExtra("EXTRA_CHANNEL_ID"));
    }

    static void conference(String type) {
        UIEvent e = new UIEvent(UIEventType.ConferenceMsg);
        e.putData("conferenceId", "lisi123456");
        e.putData("conferenceType", type);
        UIEventManager.getInstance().broadcast(e);
        AppHarness.idle();
    }

    @Test
    public void screenOffClosesImAndUnlockReconnects() throws Exception {
        AppHarness.login("zhangsan", "123456");
        APP.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(AppHarness.waitFor(() -> !online(), 5000));
        APP.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(AppHarness.waitFor(CoreTest::online, 10000));
    }

    @Test
    public void imPermitRevokedOnServerLogsOutWithMessage() throws Exception {
        AppHarness.login("zhangsan", "123456");
        server().user("u1").addProperty("imPermit", "0");
        try {
            ImHelper.closeImConnection();
            assertTrue(AppHarness.waitFor(() -> !online(), 5000));
            APP.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            assertTrue(AppHarness.waitFor(() -> shadowOf(APP).peekNextStartedActivity() != null, 10000));
            Activity login = AppHarness.next();
            assertTrue(login instanceof LoginActivity);
            assertTrue(dialogShows(login.getString(R.string.im_permission_forbiddened_tip)));
        } finally {
            server().user("u1").addProperty("imPermit", "1");
        }
    }

    @Test
    public void permissionDeniedPromptOpensSettings() throws Exception {
        MainTabActivity main = (MainTabActivity) AppHarness.login("zhangsan", "123456");
        main.showPermissionDeniedDlg("相机", true);
        assertTrue(dialogShows("相机"));
        tapDialog(R.id.btnOk);
        assertEquals(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, started().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backToForegroundReconnectsAndContinuesSession() throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        JsonObject u1 = server().user("u1");
        assertTrue(AppHarness.waitFor(() -> u1.has("sessionContinued"), 5000));
        long first = u1.get("sessionContinued").getAsLong();
        Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        shadowOf((PowerManager) APP.getSystemService(APP.POWER_SERVICE)).setIsInteractive(false);
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        assertTrue(AppHarness.waitFor(() -> !online(), 5000));
        shadowOf((PowerManager) APP.getSystemService(APP.POWER_SERVICE)).setIsInteractive(true);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        assertTrue(AppHarness.waitFor(() -> online() && u1.get("sessionContinued").getAsLong() != first, 10000));
    }

    @Test
    public void updateCheckShowsNewerVersionOnly() throws Exception {
        AppHarness.login("zhangsan", "123456");
        assertFalse(dialogShows("新增学习专区"));
        server().release("9.9.9", "0", "新增学习专区");
        try {
            Robolectric.buildActivity(MainTabActivity.class).setup();
            assertTrue(AppHarness.waitFor(() -> dialogShows("新增学习专区") && dialogShows("9.9.9"), 10000));
        } finally {
            server().release(null, null, null);
        }
    }

    @Test
    public void screenLockSetShowsLockAtMainStart() throws Exception {
        ScreenLockPrefs.init(APP);
        ScreenLockPrefs.setScreenLockSet("u1", true);
        try {
            AppHarness.login("zhangsan", "123456");
            assertTrue(ScreenLockDialog.getInstance() != null && ScreenLockDialog.getInstance().isShowing());
        } finally {
            ScreenLockPrefs.setScreenLockSet("u1", false);
        }
    }

    @Test
    public void huaweiPushBadgesAndNotifiesAndTokenIsSent() throws Exception {
        AppHarness.login("zhangsan", "123456");
        MyHuaWeiPushReceiver r = new MyHuaWeiPushReceiver();
        r.onPushMsg(APP, "{\"extras\":[{\"badge\":3}]}".getBytes("UTF-8"), new android.os.Bundle());
        assertEquals(3, badge());
        assertEquals(1, shadowOf((android.app.NotificationManager) APP.getSystemService(APP.NOTIFICATION_SERVICE)).size());
        r.onToken(APP, "hw-token-1", new android.os.Bundle());
        JsonObject dev = server().user("u1").getAsJsonObject("device");
        assertEquals("hw-token-1", dev.get("deviceId").getAsString());
        assertEquals("HUAWEI", dev.get("maker").getAsString());
    }

    @Test
    public void xiaomiPushBadgesOpensLauncherAndRegIdIsSent() throws Exception {
        AppHarness.login("zhangsan", "123456");
        MyXiaoMiPushReceiver r = new MyXiaoMiPushReceiver();
        MiPushMessage m = new MiPushMessage();
        m.setExtra(Collections.singletonMap("badge", "4"));
        r.onNotificationMessageArrived(APP, m);
        assertEquals(4, badge());
        r.onNotificationMessageClicked(APP, m);
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        MiPushCommandMessage c = new MiPushCommandMessage();
        c.setCommand("register");
        c.setCommandArguments(Collections.singletonList("mi-reg-1"));
        r.onCommandResult(APP, c);
        assertEquals("mi-reg-1", server().user("u1").getAsJsonObject("device").get("deviceId").getAsString());
    }

    @Test
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("崩溃测试");
        });
        t.start();
        t.join();
        File[] logs = AppConfig.getLogDir().listFiles((d, n) -> n.startsWith("crash_log"));
        assertTrue(logs != null && logs.length > 0);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("崩溃测试"));
    }
}
