package com.neusoft.snap;

import static com.neusoft.snap.ContactsTest.shows;
import static com.neusoft.snap.ContactsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.activities.contact.MobileContactsActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.friends.FriendRequestListActivity;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.aisearch.contacts.MultipleContactsActivity;
import com.neusoft.snap.aisearch.multi.AIComplexActivity;
import com.neusoft.snap.aisearch.multi.MultiResultActivity;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.label.LabelLikedActivity;
import com.neusoft.snap.label.TopicLabelActivity;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.vo.SelectBaseVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContactRoutes;
import stubserver.StubServer;

/** Contacts: phone book, organisation picker, friend requests, contact actions, labels, group and AI search. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

    /** The phone's contacts provider: rows the test inserts, answered in the columns asked. */
    public static class PhoneBook extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri u, ContentValues v) { rows.add(v); return u; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) {
                Object[] r = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) r[i] = v.get(cols[i]);
                c.addRow(r);
            }
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Activity open(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static Intent started() {
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void tapInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        AppHarness.idle();
    }

    final List<SelectBaseVO> picked = new ArrayList<>();

    void pickInto() {
        SelectMembersHelper.setListener(new ContactSelectCallback() {
            @Override public void onSelected(List<SelectBaseVO> s, List<Activity> activities) { picked.addAll(s); }
        });
    }

    @Test
    public void phoneContactsMatchedWithServerUsersAddFriendAndOpen() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        String[][] book = {{"李四", "13800000002"}, {"王五", "138-0000-0003"}, {"小明", "13900000009"}};
        for (String[] p : book) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, p[0]);
            v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, p[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        }
        ContactsTest.addressTab("zhangsan").findViewById(R.id.address_mobile_contacts).performClick();
        Activity a = AppHarness.next();
        assertTrue(a instanceof MobileContactsActivity);
        assertTrue(AppHarness.texts(a).toString(), AppHarness.waitFor(() -> shows(a, "snap:王五") && shows(a, "snap:李四") && shows(a, "小明"), 10000));
        View row = ContactsTest.find(a.getWindow().getDecorView(), "snap:王五");
        while (row.findViewById(R.id.item_right_button) == null) row = (View) row.getParent();
        row.findViewById(R.id.item_right_button).performClick();
        Intent verify = started();
        assertEquals(FriendVerifyRequestActivity.class.getName() + " u3", verify.getComponent().getClassName() + " " + verify.getStringExtra("userId"));
        tap(a, "snap:李四");
        assertEquals("u2", started().getStringExtra("userId"));
    }

    @Test
    public void organisationListBrowsesToMembersAndSelectsThem() throws Exception {
        AppHarness.login("zhangsan", "123456");
        pickInto();
        Intent i = new Intent().putExtra("deptId", "d1");
        SelectMembersHelper.setSelectMode(i);
        Activity orgs = open(OrganizationListActivity.class, i);
        tap(orgs, "第一党支部");
        Activity members = AppHarness.next();
        assertTrue(members instanceof NewOrgMemberListActivity);
        tap(members, "李四");
        tap(members, members.getString(R.string.select_members_confirm, 1));
        assertEquals(1, picked.size());
        assertEquals("u2", picked.get(0).getTargetId());
    }

    @Test
    public void friendListPicksAFriend() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity a = open(ContactsActivity.class, new Intent());
        tap(a, "李四");
        assertTrue(a.isFinishing());
        assertEquals("u2", shadowOf(a).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void friendRequestRowOpensDetailAndLongPressDeletesIt() throws Exception {
        StubServer srv = AppHarness.server();
        AppHarness.login("wangwu", "123456");
        ContactRoutes.request(srv, "u1", "u3", "请加我为好友");
        Activity a = open(FriendRequestListActivity.class, new Intent());
        tap(a, "请加我为好友");
        assertEquals("u1", started().getStringExtra("userId"));
        View row = ContactsTest.find(a.getWindow().getDecorView(), "请加我为好友");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        tapInDialog(R.id.im_message_delete);
        assertTrue(AppHarness.waitFor(() -> !shows(a, "请加我为好友"), 10000));
        assertEquals(null, ContactRoutes.pendingRequest(srv, "u1", "u3"));
    }

    @Test
    public void groupJoinRequestIsSentAndARefusalKeepsTheScreen() throws Exception {
        StubServer srv = AppHarness.server();
        ContactRoutes.group(srv, "g9", "宣传小组", "u1");
        AppHarness.login("lisi", "123456");
        Activity in = open(FriendVerifyRequestActivity.class, new Intent().putExtra("groupId", "g1").putExtra("GROUP_TYPE", "1"));
        in.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
        assertTrue(AppHarness.waitFor(() -> "已在群组中".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(in.isFinishing());
        Activity a = open(FriendVerifyRequestActivity.class, new Intent().putExtra("groupId", "g9").putExtra("GROUP_TYPE", "1"));
        a.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
        assertTrue(AppHarness.waitFor(a::isFinishing, 10000));
    }

    @Test
    public void friendDetailChatsCallsMailsAndDeletesTheFriend() throws Exception {
        StubServer srv = AppHarness.server();
        ContactRoutes.befriend(srv, "u3", "u2");
        AppHarness.login("wangwu", "123456");
        Intent lisi = new Intent().putExtra("userId", "u2");
        Activity a = open(ContactDetailInfoActivity.class, lisi);
        View chat = a.findViewById(R.id.single_talk_layout);
        assertTrue(AppHarness.waitFor(() -> chat.isShown() && shows(a, "13800000002"), 10000));
        assertFalse(a.findViewById(R.id.add_friend_layout).isShown());
        a.findViewById(R.id.formrow_mobile_phone).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());
        a.findViewById(R.id.formrow_work_email).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO + " mailto:lisi@mail.example", mail.getAction() + " " + mail.getData());
        chat.performClick();
        Intent c = started();
        assertEquals(ChatActivity.class.getName() + " u2", c.getComponent().getClassName() + " " + c.getStringExtra("userId"));

        Activity b = open(ContactDetailInfoActivity.class, lisi);
        assertTrue(AppHarness.waitFor(() -> b.findViewById(R.id.single_talk_layout).isShown(), 10000));
        b.findViewById(R.id.contact_detail_title_bar).findViewById(R.id.right_layout).performClick();
        View item = ContactsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b.getString(R.string.delete_friends));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        tapInDialog(R.id.btnOk);
        assertTrue(AppHarness.waitFor(() -> !ContactRoutes.friends(srv, "u2", "u3"), 10000));
        assertTrue(AppHarness.waitFor(() -> b.findViewById(R.id.add_friend_layout).isShown(), 5000));
    }

    @Test
    public void topicsSubscribedAndLikedSkillsListed() throws Exception {
        StubServer srv = AppHarness.server();
        AppHarness.login("wangwu", "123456");
        Activity t = open(TopicLabelActivity.class, new Intent().putExtra("label_first_flag", false));
        assertTrue(AppHarness.waitFor(() -> shows(t, "志愿服务"), 10000));
        View row = ContactsTest.find(t.getWindow().getDecorView(), "志愿服务");
        while (row.findViewById(R.id.topic_sub_state_checkbox) == null) row = (View) row.getParent();
        row.findViewById(R.id.topic_sub_state_checkbox).setPressed(true);
        row.findViewById(R.id.topic_sub_state_checkbox).performClick();
        t.findViewById(R.id.topic_label_finish_btn).performClick();
        assertTrue(AppHarness.waitFor(t::isFinishing, 10000));
        assertEquals("[\"t2\"]", ContactRoutes.topics(srv, "u3"));

        Activity l = open(LabelLikedActivity.class, new Intent());
        assertTrue(AppHarness.texts(l).toString(), AppHarness.waitFor(() -> shows(l, "党建宣传 |1"), 10000));
        tap(l, "张三");
        assertEquals("u1", started().getStringExtra("userId"));
    }

    @Test
    public void groupSearchSelectsGroupsForForwarding() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Intent i = new Intent().putExtra("searchStr", "").putExtra("singleMode", false);
        SelectMembersHelper.setSelectMode(i);
        Activity a = open(SearchGroupActivity.class, i);
        ((android.widget.EditText) a.findViewById(R.id.search_group_search_edit)).setText("无此群组");
        assertTrue(AppHarness.waitFor(() -> a.findViewById(R.id.search_no_result).isShown(), 10000));
        ((android.widget.EditText) a.findViewById(R.id.search_group_search_edit)).setText("支部");
        tap(a, "第一党支部群");
        a.onBackPressed();
        ArrayList<SelectBaseVO> sel = shadowOf(a).getResultIntent().getParcelableArrayListExtra("mySelectUserVOs");
        assertEquals("g1", sel.get(0).getTargetId());
    }

    @Test
    public void aiResultsListWhatTheServerMatchesAndOpenThem() throws Exception {
        StubServer srv = AppHarness.server();
        ContactRoutes.message(srv, "ai1", "u1", "u2", "第一党支部群党建宣传工作要点");
        AppHarness.login("zhangsan", "123456");
        Activity m = open(MultipleContactsActivity.class, new Intent().putExtra("msgId", "ai1"));
        tap(m, "王五");
        assertEquals("u3", started().getStringExtra("userId"));
        Activity x = open(AIComplexActivity.class, new Intent().putExtra("MSG_ID", "ai1").putExtra("KEY_WORD", "党建"));
        assertTrue(AppHarness.texts(x).toString(), AppHarness.waitFor(() -> shows(x, "党建宣传工作要点") && shows(x, "第一党支部群"), 10000));
        tap(x, "王五");
        assertEquals("u3", started().getStringExtra("userId"));
        Activity g = open(MultiResultActivity.class, new Intent().putExtra("AI_RESULT_TYPE", "groups").putExtra("AI_RESULT_MSG_ID", "ai1"));
        tap(g, "第一党支部群");
        assertTrue(started().getComponent() != null);
    }
}
