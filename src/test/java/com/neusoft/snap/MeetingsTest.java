package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.meetinggroup.meetinglist.MGMeetingListActivity;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MeetingsTest {
    static final long DAY = 24 * 3600 * 1000L;

    /** Opens a screen by its intent, the host's way. */
    static Activity open(Class<? extends Activity> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        AppHarness.idle();
        return a;
    }

    static boolean shows(Activity a, String text) {
        boolean ok = waitFor(() -> texts(a).stream().anyMatch(t -> t.contains(text)), 8000);
        if (!ok) System.out.println("texts of " + a.getClass().getSimpleName() + ": " + texts(a));
        return ok;
    }

    /** The list row that shows the text. */
    static View row(Activity a, String text) {
        ListView l = find(a.getWindow().getDecorView());
        for (int i = 0; i < l.getChildCount(); i++) if (texts(l.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return l.getChildAt(i);
        return null;
    }

    static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { ListView l = find(((android.view.ViewGroup) v).getChildAt(i)); if (l != null) return l; }
        return null;
    }

    /** The visible view of the id (rows repeat ids). */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = shown(((android.view.ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps a row that opens an editor or picker and hands back what the user entered there. */
    static void enter(Activity a, View row, String value) {
        row.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", value));
    }

    static Intent nextStarted() {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        return i[0];
    }

    /** Fills the create-meeting screen; an empty group name is left out. */
    static Activity fillMeeting(Activity list, String group, String meeting) throws Exception {
        ListView lv = list.findViewById(R.id.meeting_list_meeting_list);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 8000));
        shown(list.getWindow().getDecorView(), R.id.meeting_list_create_meeting_layout).performClick();
        Activity c = AppHarness.next();
        if (!group.isEmpty()) enter(c, c.findViewById(R.id.meeting_group_edit_group_name), group);
        enter(c, c.findViewById(R.id.meeting_group_edit_name), meeting);
        enter(c, c.findViewById(R.id.meeting_group_edit_pos), "三楼会议室");
        enter(c, c.findViewById(R.id.meeting_group_edit_date_layout), String.valueOf(System.currentTimeMillis() + DAY));
        ((com.neusoft.libuicustom.SnapTitleBar) c.findViewById(R.id.meeting_group_edit_title_bar)).getRightLayout().performClick();
        return c;
    }

    @Test
    public void meetingCreatedIsListedWithItsDetail() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity list = open(MGMeetingListActivity.class);
        fillMeeting(list, "支部学习群", "五月学习会");
        Intent chat = nextStarted();
        assertEquals(MeetingGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        String gid = chat.getStringExtra("discussionGroupId");
        assertTrue(shows(open(MGMeetingListActivity.class), "支部学习群"));
        Activity records = open(MeetingRecordsActivity.class, "TEAM_TEAM_ID", gid, "creatorId", "u1");
        assertTrue(shows(records, "五月学习会"));
        row(records, "五月学习会").performClick();
        Activity detail = AppHarness.next();
        assertTrue(detail instanceof MeetingGroupMeetingDetailActivity);
        assertTrue(shows(detail, "五月学习会"));
        assertTrue(shows(detail, "三楼会议室"));
    }

    @Test
    public void meetingWithoutGroupNameIsRefused() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity c = fillMeeting(open(MGMeetingListActivity.class), "", "无名会议");
        assertEquals("请输入会议群名称", ShadowToast.getTextOfLatestToast());
        assertTrue(!c.isFinishing());
    }

    @Test
    public void memberSignsInByTheMeetingQrCode() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity records = open(MeetingRecordsActivity.class, "TEAM_TEAM_ID", "mg1");
        assertTrue(shows(records, "第二季度党员大会"));
        row(records, "第二季度党员大会").performClick();
        Activity detail = AppHarness.next();
        assertTrue(shows(detail, "第二季度党员大会"));
        detail.findViewById(R.id.meeting_detail_meeting_qrcode_layout).performClick();
        Activity qr = AppHarness.next();
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.meeting_sign_qrcode_iv)).getDrawable()).getBitmap();
        boolean[] done = new boolean[1];
        com.neusoft.snap.utils.MeetingSignUtils.handleSignPayload(com.neusoft.nmaf.contact.ImageUtils.decodeQrCode(code).getText(), () -> done[0] = true);
        assertTrue(waitFor(() -> done[0], 8000));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.meeting_detail_meeting_signed_layout).performClick();
        Activity signs = AppHarness.next();
        assertTrue(shows(signs, "李四"));
        View lisi = row(signs, "李四");
        assertTrue(texts(lisi).toString(), texts(lisi).stream().anyMatch(t -> t.matches(".*\\d{2}:\\d{2}.*")));
    }

    @Test
    public void lectureCreatedThenEnded() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity records = open(com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordsActivity.class);
        records.findViewById(R.id.party_lecture_list_recreate_lecture_layout).performClick();
        Activity c = AppHarness.next();
        enter(c, c.findViewById(R.id.create_party_lecture_edit_name), "党章学习");
        enter(c, c.findViewById(R.id.create_party_lecture_edit_pos), "党员活动室");
        enter(c, c.findViewById(R.id.create_party_lecture_edit_date_layout), String.valueOf(System.currentTimeMillis() + DAY));
        c.findViewById(R.id.btn_create_party_lecture).performClick();
        assertTrue(waitFor(c::isFinishing, 8000));
        assertTrue(shows(records, "党章学习"));
        row(records, "党章学习").performClick();
        Activity detail = AppHarness.next();
        assertTrue(shows(detail, "党员活动室"));
        detail.findViewById(R.id.party_lecture_detail_cancel).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        View ended = detail.findViewById(R.id.party_lecture_detail_meeting_state);
        assertTrue(waitFor(() -> ended.getVisibility() == View.VISIBLE, 8000));
    }

    @Test
    public void exercisePublishedIsListed() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity records = open(com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordListActivity.class, "TEAM_TEAM_ID", "eg1");
        assertTrue(shows(records, "社区清洁"));
        records.findViewById(R.id.exercise_record_create_layout).performClick();
        Activity p = AppHarness.next();
        enter(p, p.findViewById(R.id.exercise_publish_time_layout), String.valueOf(System.currentTimeMillis() + DAY));
        enter(p, p.findViewById(R.id.exercise_publish_place_layout), "滨河公园");
        enter(p, p.findViewById(R.id.exercise_publish_theme_layout), "植树活动");
        p.findViewById(R.id.btn_exercise_publish_confirm).performClick();
        assertTrue(waitFor(p::isFinishing, 8000));
        assertTrue(shows(records, "植树活动"));
        row(records, "植树活动").performClick();
        Activity detail = AppHarness.next();
        assertTrue(shows(detail, "滨河公园"));
    }

    @Test
    public void meetingRecreatedWithTypeFromEntry() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity entry = open(com.neusoft.snap.meetinggroup.createmeetingentry.CreateMeetingEntryActivity.class);
        assertTrue(shows(entry, "第一党支部委员会"));
        row(entry, "第一党支部委员会").performClick();
        Activity c = AppHarness.next();
        c.findViewById(R.id.meeting_group_edit_type_layout).performClick();
        AppHarness.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.meet_type_zuzhi).performClick();
        enter(c, c.findViewById(R.id.meeting_group_edit_name), "六月组织生活会");
        enter(c, c.findViewById(R.id.meeting_group_edit_pos), "二楼会议室");
        enter(c, c.findViewById(R.id.meeting_group_edit_date_layout), String.valueOf(System.currentTimeMillis() + DAY));
        ((com.neusoft.libuicustom.SnapTitleBar) c.findViewById(R.id.meeting_group_edit_title_bar)).getRightLayout().performClick();
        assertTrue(waitFor(c::isFinishing, 8000));
        Activity records = open(MeetingRecordsActivity.class, "TEAM_TEAM_ID", "mg2");
        assertTrue(shows(records, "六月组织生活会"));
        assertTrue(texts(row(records, "六月组织生活会")).contains("组织生活会"));
    }

    @Test
    public void exerciseGroupCreatedIsListed() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity list = open(com.neusoft.snap.exercisegroup.exercisegrouplist.ExerciseGroupListActivity.class);
        assertTrue(shows(list, "志愿服务队"));
        ((com.neusoft.libuicustom.SnapTitleBar) list.findViewById(R.id.exercise_group_title_bar)).getRightLayout().performClick();
        Activity c = AppHarness.next();
        enter(c, c.findViewById(R.id.exercise_group_name_layout), "读书小组");
        c.findViewById(R.id.btn_exercise_add_member).performClick();
        com.neusoft.snap.vo.ContactsInfoVO wangwu = new com.neusoft.snap.vo.ContactsInfoVO();
        wangwu.setUserId("u3");
        wangwu.setUserName("王五");
        com.neusoft.snap.activities.im.SelectMembersHelper.notifySelected(new java.util.ArrayList<>(java.util.Collections.singletonList(wangwu)));
        Intent chat = nextStarted();
        while (chat != null && !chat.getComponent().getClassName().endsWith("ExerciseGroupChatActivity")) chat = nextStarted();
        assertNotNull(chat);
        assertEquals("读书小组", chat.getStringExtra("name"));
        assertTrue(shows(open(com.neusoft.snap.exercisegroup.exercisegrouplist.ExerciseGroupListActivity.class), "读书小组"));
    }

    @Test
    public void reportCommentedByTheSecretary() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity list = open(com.neusoft.snap.partylecture.partylecturereport.PartyLectureReportListActivity.class);
        assertTrue(shows(list, "学习心得"));
        row(list, "学习心得").performClick();
        Activity d = AppHarness.next();
        assertTrue(shows(d, "党员活动室"));
        enter(d, d.findViewById(R.id.party_lecture_report_detail_comment_layout), "认真深刻");
        d.findViewById(R.id.party_lecture_report_detail_cancel).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> false, 1500);
        row(open(com.neusoft.snap.partylecture.partylecturereport.PartyLectureReportListActivity.class), "学习心得").performClick();
        assertTrue(shows(AppHarness.next(), "认真深刻"));
    }
}
