/*
 * Drives the login screen: a good login lands on the main tab with the user online at the stub, a
 * wrong password shows the server's message, an empty password stops at a toast, and a chosen
 * tenant is used and saved. loginScreen reaches the screen by launching with the start flag off
 * and waits for the default tenant name to load. typeAndLogin fills both fields and taps the login
 * button.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.utils.UserPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Login screen: a good login opens the main tab over a live IM socket; a wrong password, empty fields, the tenant choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static Activity loginScreen() throws Exception {
        // Sets start to false in the neusoft-start preferences before launch, so the screen taken
        // by the next AppHarness.next() is the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", Context.MODE_PRIVATE).edit().putBoolean("start", false).commit();
        AppHarness.launch();
        Activity login = AppHarness.next();
        TextView tenant = login.findViewById(R.id.login_tenant);
        // The tenant label fills in asynchronously; waiting for the default tenant keeps a later
        // login from running before it is set.
        assertTrue(AppHarness.waitFor(() -> "党建平台".equals(tenant.getText().toString()), 10000));
        return login;
    }

    static void typeAndLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void loginOpensMainTab() throws Exception {
        assertTrue(AppHarness.login("zhangsan", "123456") instanceof MainTabActivity);
        assertTrue(AppHarness.server().online("u1"));
        assertEquals("张三", UserProfileManager.getInstance().getCurrentUser().getUserName());
        // The successful login is kept with auto-login on; MainTabTest's later-start test relies
        // on this.
        assertTrue(UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        Activity login = loginScreen();
        typeAndLogin(login, "zhangsan", "654321");
        assertTrue(AppHarness.waitFor(() -> AppHarness.shown(false).contains("用户名或密码错误"), 10000));
        // After the failure the login button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void emptyPasswordGivesToast() throws Exception {
        Activity login = loginScreen();
        typeAndLogin(login, "zhangsan", "");
        assertTrue(AppHarness.shown(true).contains(login.getString(R.string.login_no_name)));
        // No activity was asked to start, so the empty field stopped the login on this screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void chosenTenantIsUsedAndKept() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.login_tenant).performClick();
        AppHarness.idle();
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.login_pop_recycler);
        // The popup's list is measured and laid out by hand at 480 by 800 so its rows exist as
        // children; otherwise getChildAt(1) would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Picks the second tenant row.
        list.getChildAt(1).findViewById(R.id.item_login_tenant_name).performClick();
        assertEquals("示范党建", ((TextView) login.findViewById(R.id.login_tenant)).getText().toString());
        typeAndLogin(login, "zhaoliu", "123456");
        assertTrue(AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
        assertTrue(AppHarness.next() instanceof MainTabActivity);
        // The chosen tenant's id is what user preferences keep after login.
        assertEquals("sfdj", UserPreferences.getInstance().getTenantId());
        // The login screen finishes itself once the main tab opens.
        assertTrue(login instanceof LoginActivity && login.isFinishing());
    }
}
