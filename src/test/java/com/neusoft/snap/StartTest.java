/*
 * Drives the app's start-up under Robolectric through AppHarness, with three tests. The first
 * checks what the application object set up. The second walks a first launch from the splash
 * through the three-page guide to the login screen and its tenant popup. The third checks that a
 * stored "start" flag of false sends the splash straight to login. The guide's start button writes
 * that flag in the "neusoft-start" preferences. Robolectric resets the application between tests,
 * so a flag written in one test does not reach another.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.receivers.ScreenOnOffReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The start of the app: application, splash routing, guide pages, login screen with the server's tenants. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsItsServices() throws Exception {
        // Robolectric creates the application class the manifest declares, so these checks show
        // that SnapApplication's start-up ran, with the image loader initialised and a screen
        // receiver registered.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SnapApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        boolean screenReceiver = false;
        // The |= keeps the flag true once any registered wrapper holds a ScreenOnOffReceiver, so
        // other receivers and their order don't matter.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            screenReceiver |= w.getBroadcastReceiver() instanceof ScreenOnOffReceiver;
        }
        assertTrue(screenReceiver);
    }

    @Test
    public void firstLaunchShowsGuideWhoseStartButtonOpensLoginWithTenants() throws Exception {
        // With no "start" value stored yet, the splash is expected to open the guide rather than
        // login.
        Activity splash = AppHarness.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity guide = AppHarness.next();
        assertTrue(guide instanceof StartPageActivity);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button sits on the last of the three pages (index 2), so the pager moves there
        // before the button is looked up.
        pager.setCurrentItem(2);
        View start = pager.findViewById(R.id.start_btn);
        start.performClick();
        assertTrue(guide.isFinishing());
        // The read defaults to true, so this passes only if the button really stored false.
        assertFalse(guide.getSharedPreferences("neusoft-start", Context.MODE_PRIVATE).getBoolean("start", true));

        final Activity login = AppHarness.next();
        assertTrue(login instanceof LoginActivity);
        final TextView tenant = login.findViewById(R.id.login_tenant);
        // The tenant name arrives from the server asynchronously, so the label is polled for up to
        // 10 seconds.
        assertTrue(AppHarness.waitFor(() -> "党建平台".equals(tenant.getText().toString()), 10000));
        tenant.performClick();
        // Runs the queued main-thread work so the popup is showing before it is fetched.
        AppHarness.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.login_pop_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void laterLaunchGoesStraightToLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", Context.MODE_PRIVATE).edit()
                .putBoolean("start", false).commit();
        AppHarness.launch();
        // Only the intent the splash queued is checked; no LoginActivity is built here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
