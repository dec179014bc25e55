/*
 * Robolectric tests of the contacts screens, plus shared view helpers that the other test classes
 * import statically: find, shows, tap, T and addressTab. Tests log in through AppHarness, move
 * through the contacts tab or open screens directly, and check either what appears or what the
 * stub server recorded through ContactRoutes. find only sees visible views, so tap and shows act
 * on what a user could see. One test also checks the two name comparators directly, and another
 * checks that the group search adapter resets reused rows.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.activities.department.*;
import com.neusoft.snap.activities.friends.*;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.contact.expert.ExpertListActivity;
import com.neusoft.snap.label.SkillLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubserver.ContactRoutes;

/** Contacts: organisation tree, friends and requests, labels, search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The visible view showing exactly this text, or null. */
    static TextView find(View v, String text) {
        // A view that is not VISIBLE ends the search in its whole subtree, so text inside a hidden
        // or collapsed section never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // String.valueOf turns a null text into "null" rather than throwing.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Default wait in milliseconds for data loaded from the server.
     */
    static final int T = 10000;

    static boolean shows(Activity a, String text) { return find(a.getWindow().getDecorView(), text) != null; }

    /** Taps the row showing the text as the user does: its clickable ancestor, or its item of a list. */
    static void tap(Activity a, String text) {
        // On failure, the message lists every text the activity shows, which helps locate a
        // mistyped label.
        assertTrue(text + " shown in " + texts(a), waitFor(() -> shows(a, text), T));
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null) {
            // The nearest ancestor with a click listener wins, even when a list item lies further
            // up.
            if (v.hasOnClickListeners()) { v.performClick(); break; }
            if (v.getParent() instanceof AdapterView) {
                // Without a listener, a list child is tapped through its AdapterView, which
                // reports it to the list's item-click listener with its position and id.
                AdapterView<?> l = (AdapterView<?>) v.getParent();
                int pos = l.getPositionForView(v);
                l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
                break;
            }
            // Climbing past the root leaves v null, which the assertion below reports as no tap
            // target.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("no tap target for " + text, v);
        idle();
    }

    static MainTabActivity addressTab(String user) throws Exception {
        // Logs in with the shared test password and switches to the contacts tab through the tab
        // handler, then idles so the tab's content loads.
        MainTabActivity main = (MainTabActivity) login(user, "123456");
        main.onTabClicked(main.findViewById(R.id.btn_container_address_list));
        idle();
        return main;
    }

    @Test
    public void browsesDepartmentTreeToMemberDetail() throws Exception {
        MainTabActivity main = addressTab("zhangsan");
        main.findViewById(R.id.address_org).performClick();
        Activity depts = next();
        assertTrue(depts instanceof MyDeptListActivity);
        tap(depts, "机关党委");
        Activity org = next();
        assertTrue(org instanceof NewOrganizationActivity);
        tap(org, "第一党支部");
        tap(org, "李四");
        Activity detail = next();
        assertTrue(detail instanceof ContactDetailInfoActivity);
        // The member's detail is expected to show the role the server holds for u2.
        assertTrue(texts(detail).toString(), waitFor(() -> shows(detail, "组织委员"), T));
    }

    @Test
    public void friendRequestSentByOneIsAcceptedByTheOther() throws Exception {
        stubserver.StubServer srv = server();
        login("lisi", "123456");
        // The detail screen for u3 is built directly, without navigating, with u2 logged in.
        Activity detail = Robolectric.buildActivity(ContactDetailInfoActivity.class, new Intent().putExtra("userId", "u3")).setup().get();
        View add = detail.findViewById(R.id.add_friend_layout);
        assertTrue(texts(detail).toString(), waitFor(() -> add.isShown() && add.isEnabled(), T));
        add.performClick();
        Activity verify = next();
        assertTrue(verify instanceof FriendVerifyRequestActivity);
        ((EditText) verify.findViewById(R.id.edit_msg)).setText("我是李四");
        verify.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
        assertTrue(waitFor(verify::isFinishing, T));
        // The server holds the request from u2 to u3 with the typed message as its text.
        assertEquals("我是李四", ContactRoutes.pendingRequest(srv, "u2", "u3"));

        UserProfileManager.getInstance().setAutoLogin(false);
        MainTabActivity main = addressTab("wangwu");
        main.findViewById(R.id.address_new_friend).performClick();
        Activity reqs = next();
        assertTrue(reqs instanceof FriendRequestListActivity);
        assertTrue(waitFor(() -> shows(reqs, "李四"), T));
        View row = find(reqs.getWindow().getDecorView(), "李四");
        while (row.findViewById(R.id.btn_add_friend) == null) row = (View) row.getParent();
        row.findViewById(R.id.btn_add_friend).performClick();
        assertTrue(waitFor(() -> ContactRoutes.friends(srv, "u2", "u3"), T));
        assertTrue(waitFor(() -> shows(reqs, reqs.getString(R.string.friend_added)), 5000));

        Activity friends = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        tap(friends, "李四");
        // Picking a friend closes the list with the chosen id, u2, in the "name" extra.
        assertEquals("u2", Shadows.shadowOf(friends).getResultIntent().getStringExtra("name"));

        // Two friends (or public accounts) under the same '#' letter are ordered by name, either way round.
        com.neusoft.snap.vo.ContactsInfoVO a = new com.neusoft.snap.vo.ContactsInfoVO(), b = new com.neusoft.snap.vo.ContactsInfoVO();
        a.setSortLetters("#"); a.setUserName("1号");
        b.setSortLetters("#"); b.setUserName("2号");
        // Two entries under the same '#' letter are ordered by user name. Both directions are
        // checked, so "1号" sorts before "2号" whichever comes first in the call.
        assertTrue(new com.neusoft.snap.utils.ContactsComparator().compare(b, a) > 0 && new com.neusoft.snap.utils.ContactsComparator().compare(a, b) < 0);
        com.neusoft.snap.vo.OfficialAccountsVO x = new com.neusoft.snap.vo.OfficialAccountsVO(), y = new com.neusoft.snap.vo.OfficialAccountsVO();
        x.setSortLetters("@"); x.setName("1号");
        y.setSortLetters("@"); y.setName("2号");
        assertTrue(new com.neusoft.snap.utils.OfficialAccountsComparator().compare(y, x) > 0);
    }

    /** The user types the keyword into the contacts tab's search field and taps the keyboard's search key. */
    static Activity search(String q) throws Exception {
        EditText field = addressTab("zhangsan").findViewById(R.id.search_edt);
        // The search field must be visible on the contacts tab and must show a hint.
        assertTrue(field.isShown() && field.getHint().length() > 0);
        field.setText(q);
        // Simulates the keyboard's search key, which makes the tab open the search results screen.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return next();
    }

    @Test
    public void searchFindsUsersAndGroupsTheServerHolds() throws Exception {
        Activity a = search("李");
        assertTrue(waitFor(() -> shows(a, "李四") && shows(a, "第一党支部群"), T));
        assertTrue(!shows(a, a.getString(R.string.search_none)));
        // a row that showed a meeting group's badge, reused for the plain group, shows no badge
        ListView groups = a.findViewById(R.id.im_search_group_listview);
        java.util.List<com.neusoft.snap.vo.TalkGroupVO> found = ((com.neusoft.snap.search.group.GroupSearchAdapter) groups.getAdapter()).getGroups();
        int meeting = -1, plain = -1;
        for (int i = 0; i < found.size(); i++) {
            if ("groupMeeting".equals(found.get(i).getType())) meeting = i;
            if ("第一党支部群".equals(found.get(i).getName())) plain = i;
        }
        // The first row is built fresh for the meeting group and must show the team badge.
        View row = groups.getAdapter().getView(meeting, null, groups);
        assertNotNull(row.findViewById(R.id.item_group_list_team_icon).getBackground());
        // The same row is passed back as the reused view for the plain group, so its badge must be
        // cleared rather than left from the meeting group.
        row = groups.getAdapter().getView(plain, row, groups);
        assertNull(row.findViewById(R.id.item_group_list_team_icon).getBackground());
    }

    @Test
    public void searchWithoutHitSaysSo() throws Exception {
        Activity a = search("赵六");
        assertTrue(texts(a).toString(), waitFor(() -> shows(a, a.getString(R.string.search_none)), T));
    }

    @Test
    public void skillLabelAddedIsStoredForTheUser() throws Exception {
        stubserver.StubServer srv = server();
        Activity main = login("zhangsan", "123456");
        Activity a = Robolectric.buildActivity(SkillLabelActivity.class, new Intent(main, SkillLabelActivity.class).putExtra("label_first_flag", false)).setup().get();
        assertTrue(waitFor(() -> shows(a, "党建宣传"), T));
        a.findViewById(R.id.label_skill_add_btn).performClick();
        // The request intent is peeked and kept, because receiveResult below needs it to hand the
        // custom screen's result back to a.
        Intent req = Shadows.shadowOf(a).peekNextStartedActivity();
        Activity custom = next();
        ((EditText) custom.findViewById(R.id.custom_skill_label_edit)).setText("理论宣讲");
        custom.findViewById(R.id.custom_skill_label_add_tv).performClick();
        // Adding the custom label closes that screen at once, leaving its result intent to be
        // delivered.
        assertTrue(custom.isFinishing());
        Shadows.shadowOf(a).receiveResult(req, Activity.RESULT_OK, Shadows.shadowOf(custom).getResultIntent());
        assertTrue(waitFor(() -> shows(a, "理论宣讲"), 5000));
        a.findViewById(R.id.label_skill_finish_btn).performClick();
        assertTrue(waitFor(a::isFinishing, T));
        // Finishing saves only the user's added label, "理论宣讲", for u1.
        assertEquals("[\"理论宣讲\"]", ContactRoutes.skills(srv, "u1"));
    }

    @Test
    public void expertListShowsTheServersExpertGroupsAndOpensDetail() throws Exception {
        MainTabActivity main = addressTab("zhangsan");
        main.findViewById(R.id.address_experts).performClick();
        Activity experts = next();
        assertTrue(experts instanceof ExpertListActivity);
        assertTrue(waitFor(() -> shows(experts, "党建理论专家"), T));
        // Tapping a member of the expert list opens that member's detail screen.
        tap(experts, "王五");
        assertTrue(next() instanceof ContactDetailInfoActivity);
    }
}
