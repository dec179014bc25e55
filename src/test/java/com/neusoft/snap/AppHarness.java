package com.neusoft.snap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the app the way the host does: stub server, then the manifest's launcher activity, then each screen it opens. */
public final class AppHarness {
    private static StubServer server;

    private AppHarness() {
    }

    public static synchronized StubServer server() throws java.io.IOException {
        if (Boolean.getBoolean("stub.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        if (server == null) {
            server = StubServer.start();
            System.setProperty("snap.server", server.baseUrl());
        }
        return server;
    }

    /** The user allows the permissions the app asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static final String[] SINGLETONS = {"com.neusoft.nmaf.im.UserProfileManager", "com.neusoft.nmaf.im.ImLoginManager",
            "com.neusoft.nmaf.im.TalkGroupManager", "com.neusoft.nmaf.im.ImMessageSender", "com.neusoft.nmaf.im.ImProvider",
            "com.neusoft.nmaf.im.ImHelper", "com.neusoft.nmaf.im.ui.event.UIEventManager", "com.neusoft.nmaf.common.AppActivityManager",
            "com.neusoft.snap.db.SnapDBManager", "com.neusoft.snap.db.ImDbHelper", "com.neusoft.snap.db.ContactDbHelper",
            "com.neusoft.snap.db.GroupDbHelper", "com.neusoft.snap.fragments.ImListFragment", "com.neusoft.snap.utils.UserPreferences",
            "com.neusoft.snap.utils.VoicePlayer", "com.neusoft.snap.utils.RequestHelper", "com.neusoft.snap.upload.UploadManager"};

    /**
     * What a new process of the app starts without (each test, and each later start): the IM socket of the last start
     * and the app's singletons, with the preferences and databases they cached.
     */
    public static void restart() throws Exception {
        java.lang.reflect.Field pf = com.neusoft.nmaf.im.ImProvider.class.getDeclaredField("instance");
        pf.setAccessible(true);
        com.neusoft.nmaf.im.ImProvider p = (com.neusoft.nmaf.im.ImProvider) pf.get(null);
        if (p != null) {
            com.neusoft.nmaf.im.ImHelper.closeImConnection();
            p.clearSubscriptions();
            for (long end = System.currentTimeMillis() + 3000; p.isOpen() && System.currentTimeMillis() < end; ) Thread.sleep(20);
            Thread.sleep(200);
        }
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && (t == c || t == android.content.SharedPreferences.class
                        || t == android.database.sqlite.SQLiteOpenHelper.class || t.getSimpleName().equals("SnapHttpClient"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Builds the LAUNCHER activity that the manifest declares. */
    public static Activity launch() throws Exception {
        server();
        restart();
        grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, main).setup().get();
        idle();
        return a;
    }

    /**
     * A later start (guide already seen): launches the app, logs in on the login screen as the user types it, and
     * returns the next screen the app opens (the main tab after a good login), or null when it opens none.
     */
    public static Activity login(String user, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("start", false).commit();
        launch();
        Activity login = next();
        TextView tenant = login.findViewById(com.neusoft.newTimeBuildParty.R.id.login_tenant);
        waitFor(() -> tenant.getText().length() > 0, 10000);
        ((android.widget.EditText) login.findViewById(com.neusoft.newTimeBuildParty.R.id.login_username)).setText(user);
        ((android.widget.EditText) login.findViewById(com.neusoft.newTimeBuildParty.R.id.login_password)).setText(password);
        login.findViewById(com.neusoft.newTimeBuildParty.R.id.login_btn).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null, 15000);
        return next();
    }

    /** Builds the activity that the app started last, or returns null when it started none. */
    public static Activity next() throws Exception {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    /** Runs the taps while the stub server is down and tells whether they end in that toast; the server starts again after. */
    public static boolean toastWhileServerDown(Runnable taps, String toast) throws java.io.IOException {
        server().stop();
        try {
            taps.run();
            return waitFor(() -> toast.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            server().restart();
        }
    }

    /** Runs the main looper, and what is due on it, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the visible text views under a view (a dialog's or a toast's). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The texts of the latest dialog shown, or of the latest toast (toast=true); empty when none. */
    public static List<String> shown(boolean toast) {
        idle();
        if (toast) {
            android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
            List<String> out = new ArrayList<>();
            if (t != null && t.getView() != null) collectAll(t.getView(), out);
            else if (t != null) out.add(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return out;
        }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) collectAll(d.getWindow().getDecorView(), out);
        return out;
    }

    /** Runs the main looper over the given time (delayed messages of the app come due). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void collectAll(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
