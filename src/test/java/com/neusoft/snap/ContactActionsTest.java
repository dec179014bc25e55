/*
 * Robolectric tests of contact features against the stub server. Each test seeds data through
 * ContactRoutes or a fake phone-book provider, logs in, and opens a screen either through the
 * app's navigation or directly with open. It then taps rows by their text and checks which
 * activity the app started, read from the shadow application's queue of started intents, or what
 * the server recorded. find, shows, tap and T come from ContactsTest and waitFor, idle, next,
 * login and server from AppHarness, all imported statically. Member picking reports through
 * SelectMembersHelper's listener, which collects the choices in the instance's picked list.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.*;
import static com.neusoft.snap.ContactsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.contact.*;
import com.neusoft.snap.activities.department.*;
import com.neusoft.snap.activities.friends.*;
import com.neusoft.snap.activities.im.*;
import com.neusoft.snap.aisearch.contacts.MultipleContactsActivity;
import com.neusoft.snap.aisearch.multi.*;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.label.*;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.vo.SelectBaseVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import stubserver.*;

/** Contacts: phone book, organisation picker, friend requests, contact actions, labels, group and AI search. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

    /** The phone's contacts: the rows the test inserts. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The rows the test inserted, in insertion order, held by this provider instance only.
         */
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Stores the values as they are and returns the same URI, not a row URI, so no row ids
         * exist.
         */
        @Override public Uri insert(Uri u, ContentValues v) { rows.add(v); return u; }
        /**
         * Ignores selection and sort order and returns every row with its values in the requested
         * column order. A column a row lacks comes out null; for columns [DISPLAY_NAME, NUMBER] an
         * inserted pair yields a row holding that name and number.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) c.addRow(Arrays.stream(cols).map(v::get).toArray());
            return c;
        }
        /**
         * The remaining operations are no-ops, because the screen under test only queries.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Activity open(Class<? extends Activity> c, Intent i) {
        // Sets the intent's component to the given class, which changes the caller's intent, and
        // runs Robolectric's setup so the activity is created, started and resumed before it is
        // returned.
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static Intent started() {
        // Waits up to 5 s for an intent to appear in the application's started queue, then removes
        // it and returns it, or null if none came. Because each call removes one intent,
        // successive calls check successive launches.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app opened last and the user it is for. */
    static String opened() {
        Intent i = started();
        // Keeps only the text after the last dot of the short class name and appends the userId
        // extra. A launch of the contact detail screen for u2 gives "ContactDetailInfoActivity
        // u2", and a missing extra gives "null".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("userId");
    }

    /** The view with this id in the row showing the text. */
    static View row(Activity a, String text, int id) {
        View v = find(a.getWindow().getDecorView(), text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    static void tapInDialog(int id) {
        // The view is looked up by id in the latest dialog only, and idle then lets the click's
        // work run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test.
     */
    final List<SelectBaseVO> picked = new ArrayList<>();

    void pickInto() {
        // Appends every selection the picker reports, so a test can assert on what was chosen once
        // the screen closes.
        SelectMembersHelper.setListener(new ContactSelectCallback() {
            @Override public void onSelected(List<SelectBaseVO> s, List<Activity> activities) { picked.addAll(s); }
        });
    }

    @Test
    public void phoneContactsMatchedWithServerUsersAddFriendAndOpen() throws Exception {
        // Registers the fake provider under the contacts authority, so the app's queries on
        // Phone.CONTENT_URI reach these rows.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        // One number is written with dashes. The test expects the two numbers the server knows to
        // be labelled with the snap: prefix, the dashed one included, and the third to be shown by
        // name only.
        for (String p : new String[]{"李四 13800000002", "王五 138-0000-0003", "小明 13900000009"}) {
            ContentValues v = new ContentValues();
            v.put(Phone.DISPLAY_NAME, p.split(" ")[0]);
            v.put(Phone.NUMBER, p.split(" ")[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
        }
        addressTab("zhangsan").findViewById(R.id.address_mobile_contacts).performClick();
        Activity a = next();
        assertTrue(a instanceof MobileContactsActivity);
        assertTrue(waitFor(() -> shows(a, "snap:王五") && shows(a, "snap:李四") && shows(a, "小明"), T));
        row(a, "snap:王五", R.id.item_right_button).performClick();
        assertEquals("FriendVerifyRequestActivity u3", opened());
        tap(a, "snap:李四");
        assertEquals("ContactDetailInfoActivity u2", opened());
    }

    @Test
    public void organisationListBrowsesToMembersAndSelectsThem() throws Exception {
        login("zhangsan", "123456");
        pickInto();
        // Department d1 is the start point and select mode is set on the same intent, so taps
        // select members instead of opening them.
        Intent i = new Intent().putExtra("deptId", "d1");
        SelectMembersHelper.setSelectMode(i);
        Activity orgs = open(OrganizationListActivity.class, i);
        tap(orgs, "第一党支部");
        Activity members = next();
        assertTrue(members instanceof NewOrgMemberListActivity);
        tap(members, "李四");
        // The confirm button's label is formatted with the current count, 1 here, so the test taps
        // it by that exact text.
        tap(members, members.getString(R.string.select_members_confirm, 1));
        assertEquals(1, picked.size());
        assertEquals("u2", picked.get(0).getTargetId());
    }

    @Test
    public void friendRequestRowOpensDetailAndLongPressDeletesIt() throws Exception {
        StubServer srv = server();
        login("wangwu", "123456");
        // The request from u1 to u3 is seeded before the list opens, so it is in the first load.
        ContactRoutes.request(srv, "u1", "u3", "请加我为好友");
        Activity a = open(FriendRequestListActivity.class, new Intent());
        tap(a, "请加我为好友");
        assertEquals("ContactDetailInfoActivity u1", opened());
        View row = find(a.getWindow().getDecorView(), "请加我为好友");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        tapInDialog(R.id.im_message_delete);
        assertTrue(waitFor(() -> !shows(a, "请加我为好友"), T));
        // Deleting the row must also remove the pending request on the server.
        assertEquals(null, ContactRoutes.pendingRequest(srv, "u1", "u3"));
    }

    static Activity applyTo(String group) {
        Activity a = open(FriendVerifyRequestActivity.class, new Intent().putExtra("groupId", group).putExtra("GROUP_TYPE", "3")); // the request screen of a team kind
        // The title bar's right button submits the join request.
        a.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
        return a;
    }

    @Test
    public void groupJoinRequestIsSentAndARefusalKeepsTheScreen() throws Exception {
        StubServer srv = server();
        ContactRoutes.group(srv, "g9", "宣传小组", "u1");
        login("lisi", "123456");
        Activity in = applyTo("g1");
        // u2 is already in g1 on the server, so the request is refused with that toast and the
        // screen stays open.
        assertTrue(waitFor(() -> "已在群组中".equals(ShadowToast.getTextOfLatestToast()), T));
        assertFalse(in.isFinishing());
        // The method reference evaluates applyTo("g9") once, so the request is sent once and the
        // wait only polls that screen until it finishes.
        assertTrue(waitFor(applyTo("g9")::isFinishing, T));
    }

    @Test
    public void friendDetailChatsCallsMailsAndDeletesTheFriend() throws Exception {
        StubServer srv = server();
        // Making u3 and u2 friends first puts the detail screen in its friend state, with the chat
        // row shown and add-friend hidden.
        ContactRoutes.befriend(srv, "u3", "u2");
        login("wangwu", "123456");
        Activity a = open(ContactDetailInfoActivity.class, new Intent().putExtra("userId", "u2"));
        View chat = a.findViewById(R.id.single_talk_layout);
        assertTrue(waitFor(() -> chat.isShown() && shows(a, "13800000002"), T));
        assertFalse(a.findViewById(R.id.add_friend_layout).isShown());
        a.findViewById(R.id.formrow_mobile_phone).performClick();
        // Intents have no value equality, so both are compared through their URI form.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13800000002")).toUri(0), started().toUri(0));
        a.findViewById(R.id.formrow_work_email).performClick();
        assertEquals(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:lisi@mail.example")).toUri(0), started().toUri(0));
        chat.performClick();
        assertEquals("ChatActivity u2", opened());
        a.findViewById(R.id.contact_detail_title_bar).findViewById(R.id.right_layout).performClick();
        // The title bar's button opens a menu whose item is found by the delete label and climbed
        // to its clickable row; a confirm dialog follows.
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.delete_friends));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        tapInDialog(R.id.btnOk);
        assertTrue(waitFor(() -> !ContactRoutes.friends(srv, "u2", "u3"), T));
        // After the deletion, the screen offers to add the friend again.
        assertTrue(waitFor(() -> a.findViewById(R.id.add_friend_layout).isShown(), 5000));
    }

    @Test
    public void topicsSubscribedAndLikedSkillsListed() throws Exception {
        StubServer srv = server();
        login("wangwu", "123456");
        Activity t = open(TopicLabelActivity.class, new Intent().putExtra("label_first_flag", false));
        assertTrue(waitFor(() -> shows(t, "志愿服务"), T));
        View box = row(t, "志愿服务", R.id.topic_sub_state_checkbox);
        box.setPressed(true);
        box.performClick();
        t.findViewById(R.id.topic_label_finish_btn).performClick();
        assertTrue(waitFor(t::isFinishing, T));
        // The topic that was ticked is stored on the server for u3 as id t2.
        assertEquals("[\"t2\"]", ContactRoutes.topics(srv, "u3"));

        Activity l = open(LabelLikedActivity.class, new Intent());
        // The liked label is shown together with its count.
        assertTrue(waitFor(() -> shows(l, "党建宣传 |1"), T));
        tap(l, "张三");
        assertEquals("ContactDetailInfoActivity u1", opened());
    }

    @Test
    public void groupSearchSelectsGroupsForForwarding() throws Exception {
        login("zhangsan", "123456");
        Intent i = new Intent().putExtra("searchStr", "").putExtra("singleMode", false);
        SelectMembersHelper.setSelectMode(i);
        Activity a = open(SearchGroupActivity.class, i);
        ((EditText) a.findViewById(R.id.search_group_search_edit)).setText("无此群组");
        assertTrue(waitFor(() -> a.findViewById(R.id.search_no_result).isShown(), T));
        ((EditText) a.findViewById(R.id.search_group_search_edit)).setText("支部");
        tap(a, "第一党支部群");
        a.onBackPressed();
        // Going back returns the selection as the activity result, read here through the shadow.
        ArrayList<SelectBaseVO> sel = shadowOf(a).getResultIntent().getParcelableArrayListExtra("mySelectUserVOs");
        assertEquals("g1", sel.get(0).getTargetId());
    }

    @Test
    public void aiResultsListWhatTheServerMatchesAndOpenThem() throws Exception {
        StubServer srv = server();
        // Seeds an AI message ai1 from u1 to u2 that the three result screens below load by id.
        ContactRoutes.message(srv, "ai1", "u1", "u2", "第一党支部群党建宣传工作要点");
        login("zhangsan", "123456");
        Activity m = open(MultipleContactsActivity.class, new Intent().putExtra("msgId", "ai1"));
        tap(m, "王五");
        assertEquals("ContactDetailInfoActivity u3", opened());
        Activity x = open(AIComplexActivity.class, new Intent().putExtra("MSG_ID", "ai1").putExtra("KEY_WORD", "党建"));
        assertTrue(waitFor(() -> shows(x, "党建宣传工作要点") && shows(x, "第一党支部群"), T));
        tap(x, "王五");
        assertEquals("ContactDetailInfoActivity u3", opened());
        Activity g = open(MultiResultActivity.class, new Intent().putExtra("AI_RESULT_TYPE", "groups").putExtra("AI_RESULT_MSG_ID", "ai1"));
        tap(g, "第一党支部群");
        // Only checks that tapping the group launched some screen.
        assertTrue(started().getComponent() != null);
    }
}
