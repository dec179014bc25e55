package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrganizationActivity;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;

import android.content.Intent;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.activities.friends.FriendRequestListActivity;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;

import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.snap.fragments.SearchResultFragment;

import com.neusoft.snap.label.SkillLabelActivity;

import com.neusoft.snap.contact.expert.ExpertListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import stubserver.ContactRoutes;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts: organisation tree, friends and requests, labels, search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The visible view showing exactly this text, or null. */
    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static boolean shows(Activity a, String text) { return find(a.getWindow().getDecorView(), text) != null; }

    /** Taps the row showing the text as the user does: its clickable ancestor, or its item of a list. */
    static void tap(Activity a, String text) {
        assertTrue(text + " shown in " + AppHarness.texts(a), AppHarness.waitFor(() -> shows(a, text), 10000));
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null) {
            if (v.hasOnClickListeners()) { v.performClick(); break; }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> l = (AdapterView<?>) v.getParent();
                int pos = l.getPositionForView(v);
                l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
                break;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("no tap target for " + text, v);
        AppHarness.idle();
    }

    static MainTabActivity addressTab(String user) throws Exception {
        MainTabActivity main = (MainTabActivity) AppHarness.login(user, "123456");
        main.onTabClicked(main.findViewById(R.id.btn_container_address_list));
        AppHarness.idle();
        return main;
    }

    @Test
    public void browsesDepartmentTreeToMemberDetail() throws Exception {
        MainTabActivity main = addressTab("zhangsan");
        main.findViewById(R.id.address_org).performClick();
        Activity depts = AppHarness.next();
        assertTrue(depts instanceof MyDeptListActivity);
        tap(depts, "机关党委");
        Activity org = AppHarness.next();
        assertTrue(org instanceof NewOrganizationActivity);
        tap(org, "第一党支部");
        tap(org, "李四");
        Activity detail = AppHarness.next();
        assertTrue(detail instanceof ContactDetailInfoActivity);
        assertTrue(AppHarness.texts(detail).toString(), AppHarness.waitFor(() -> shows(detail, "组织委员"), 10000));
    }

    @Test
    public void friendRequestSentByOneIsAcceptedByTheOther() throws Exception {
        stubserver.StubServer srv = AppHarness.server();
        AppHarness.login("lisi", "123456");
        Activity detail = Robolectric.buildActivity(ContactDetailInfoActivity.class, new Intent().putExtra("userId", "u3")).setup().get();
        View add = detail.findViewById(R.id.add_friend_layout);
        assertTrue(AppHarness.texts(detail).toString(), AppHarness.waitFor(() -> add.isShown() && add.isEnabled(), 10000));
        add.performClick();
        Activity verify = AppHarness.next();
        assertTrue(verify instanceof FriendVerifyRequestActivity);
        ((android.widget.EditText) verify.findViewById(R.id.edit_msg)).setText("我是李四");
        verify.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
        assertTrue(AppHarness.waitFor(verify::isFinishing, 10000));
        assertEquals("我是李四", ContactRoutes.pendingRequest(srv, "u2", "u3"));

        UserProfileManager.getInstance().setAutoLogin(false);
        MainTabActivity main = addressTab("wangwu");
        main.findViewById(R.id.address_new_friend).performClick();
        Activity reqs = AppHarness.next();
        assertTrue(reqs instanceof FriendRequestListActivity);
        assertTrue(AppHarness.waitFor(() -> shows(reqs, "李四"), 10000));
        View row = find(reqs.getWindow().getDecorView(), "李四");
        while (row.findViewById(R.id.btn_add_friend) == null) row = (View) row.getParent();
        row.findViewById(R.id.btn_add_friend).performClick();
        assertTrue(AppHarness.waitFor(() -> ContactRoutes.friends(srv, "u2", "u3"), 10000));
        assertTrue(AppHarness.waitFor(() -> shows(reqs, reqs.getString(R.string.friend_added)), 5000));

        Activity friends = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertTrue(AppHarness.waitFor(() -> shows(friends, "李四"), 10000));
    }

    static Activity search(String q) throws Exception {
        Activity main = AppHarness.login("zhangsan", "123456");
        ContactHelper.openCommonFragment(main, SearchResultFragment.class, new Intent().putExtra("q", q).putExtra("outer_type", 1));
        return AppHarness.next();
    }

    @Test
    public void searchFindsUsersAndGroupsTheServerHolds() throws Exception {
        Activity a = search("李");
        assertTrue(AppHarness.waitFor(() -> shows(a, "李四") && shows(a, "第一党支部群"), 10000));
        assertTrue(!shows(a, a.getString(R.string.search_none)));
    }

    @Test
    public void searchWithoutHitSaysSo() throws Exception {
        Activity a = search("赵六");
        assertTrue(AppHarness.texts(a).toString(), AppHarness.waitFor(() -> shows(a, a.getString(R.string.search_none)), 10000));
    }

    @Test
    public void skillLabelAddedIsStoredForTheUser() throws Exception {
        stubserver.StubServer srv = AppHarness.server();
        Activity main = AppHarness.login("zhangsan", "123456");
        Activity a = Robolectric.buildActivity(SkillLabelActivity.class, new Intent(main, SkillLabelActivity.class).putExtra("label_first_flag", false)).setup().get();
        assertTrue(AppHarness.waitFor(() -> shows(a, "党建宣传"), 10000));
        a.findViewById(R.id.label_skill_add_btn).performClick();
        Intent req = org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
        Activity custom = AppHarness.next();
        ((android.widget.EditText) custom.findViewById(R.id.custom_skill_label_edit)).setText("理论宣讲");
        custom.findViewById(R.id.custom_skill_label_add_tv).performClick();
        assertTrue(custom.isFinishing());
        org.robolectric.Shadows.shadowOf(a).receiveResult(req, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(custom).getResultIntent());
        assertTrue(AppHarness.waitFor(() -> shows(a, "理论宣讲"), 5000));
        a.findViewById(R.id.label_skill_finish_btn).performClick();
        assertTrue(AppHarness.waitFor(a::isFinishing, 10000));
        assertEquals("[\"理论宣讲\"]", ContactRoutes.skills(srv, "u1"));
    }

    @Test
    public void expertListShowsTheServersExpertGroupsAndOpensDetail() throws Exception {
        MainTabActivity main = addressTab("zhangsan");
        main.findViewById(R.id.address_experts).performClick();
        Activity experts = AppHarness.next();
        assertTrue(experts instanceof ExpertListActivity);
        assertTrue(AppHarness.waitFor(() -> shows(experts, "党建理论专家"), 10000));
        tap(experts, "王五");
        assertTrue(AppHarness.next() instanceof ContactDetailInfoActivity);
    }
}
