/*
 * Helpers and tests for the meeting, lecture, exercise and report screens that start each activity
 * directly by intent rather than through the main tabs. Activities are built with Robolectric,
 * then AppHarness.idle() or next() lets posted work run and hands over follow-on screens. Values a
 * user would type or pick go in through enter(), which answers the started editor with a
 * "result_from_edit" extra. shows, row, first and find search the view tree by text or type, and
 * call() queries the stub server as u2 so tests can compare server state with what the screens
 * show. The calendar test feeds canned content-provider cursors through cursor().
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.meetinggroup.CalendarHelper;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.meetinggroup.meetinglist.MGMeetingListActivity;
import com.neusoft.snap.meetinggroup.meetingrecords.MeetingRecordsActivity;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordListActivity;
import com.neusoft.snap.exercisegroup.exercisegrouplist.ExerciseGroupListActivity;
import com.neusoft.snap.exercisegroup.exercisemsglist.ExerciseMsgListActivity;
import com.neusoft.snap.meetinggroup.createmeetingentry.CreateMeetingEntryActivity;
import com.neusoft.snap.partylecture.partylectureexperiencelist.PartyLectureExperienceListActivity;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordsActivity;
import com.neusoft.snap.partylecture.partylecturemsglist.PartyLectureMsgListActivity;
import com.neusoft.snap.partylecture.partylecturereport.PartyLectureReportListActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w400dp-h1200dp")
public class MeetingsTest {
    /**
     * Milliseconds since the epoch as a string, for example now plus 86,400,000; it is computed
     * once at class load, so every test in this class shares the same value.
     */
    static final String TOMORROW = String.valueOf(System.currentTimeMillis() + 24 * 3600 * 1000L);

    /** Opens a screen by its intent, the host's way. */
    static Activity open(Class<? extends Activity> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras are read as key/value pairs, so ("TEAM_TEAM_ID", "mg1") becomes one string extra;
        // an odd count runs past the array end on the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // setup() takes the activity through create, start and resume before idle() lets its
        // posted work run.
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        AppHarness.idle();
        return a;
    }

    static boolean shows(Activity a, String text) {
        // Matches by substring and polls up to 8 s, because list contents arrive asynchronously
        // after the screen is built.
        boolean ok = waitFor(() -> texts(a).stream().anyMatch(t -> t.contains(text)), 8000);
        // On failure the texts that did render are printed to show what the screen held instead.
        if (!ok) System.out.println("texts of " + a.getClass().getSimpleName() + ": " + texts(a));
        return ok;
    }

    /** The list row that shows the text. */
    static View row(Activity a, String text) {
        // Searches only the first ListView in depth-first order and only its laid-out children, so
        // rows scrolled off screen are not found; null means no visible row matched.
        ListView l = find(a.getWindow().getDecorView());
        for (int i = 0; i < l.getChildCount(); i++) if (texts(l.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return l.getChildAt(i);
        return null;
    }

    /** Taps the text the user sees. */
    static void tap(View root, String text) {
        // Unlike shows, this needs an exact text match and takes the first match in depth-first
        // order.
        View v = first(root, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void filter(Activity a, int title, int pos) {
        a.findViewById(title).performClick();
        // The title tap opens a list popup; pos is the zero-based item chosen from it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(pos);
    }

    static void right(Activity a, int bar) {
        ((SnapTitleBar) a.findViewById(bar)).getRightLayout().performClick();
    }

    static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /** Opens a meeting's detail from the group's records. */
    static Activity detail(String group, String name) throws Exception {
        // The records screen picks its group from the TEAM_TEAM_ID extra.
        Activity records = open(MeetingRecordsActivity.class, "TEAM_TEAM_ID", group);
        assertTrue(shows(records, name));
        row(records, name).performClick();
        Activity d = AppHarness.next();
        assertTrue(shows(d, name));
        return d;
    }

    static View first(View v, java.util.function.Predicate<View> p) {
        // Pre-order: a parent that matches wins over any matching child.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static ListView find(View v) {
        return (ListView) first(v, x -> x instanceof ListView);
    }

    /** Taps a row that opens an editor or picker and hands back what the user entered. */
    static void enter(Activity a, int row, String value) {
        // The click is repeated on each poll until something is started, since the row may not
        // respond until the screen has loaded.
        AppHarness.waitFor(() -> {
            a.findViewById(row).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        }, 5000);
        Intent started = shadowOf(a).getNextStartedActivity();
        // Text, dates (as millisecond strings such as TOMORROW) and picked values all come back
        // under the same extra key.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", value));
    }

    static Intent nextStarted() {
        Intent[] i = new Intent[1];
        // The assignment inside the condition keeps the intent the poll consumed; after 8 s
        // without one, null is returned.
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        return i[0];
    }

    /** Fills the create-meeting screen; an empty group name is left out. */
    static Activity fillMeeting(Activity list, String group, String meeting) throws Exception {
        ListView lv = list.findViewById(R.id.meeting_list_meeting_list);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 8000));
        // The create layout is chosen by both id and isShown, so the visible one is tapped when
        // the id appears more than once in the tree.
        first(list.getWindow().getDecorView(), x -> x.getId() == R.id.meeting_list_create_meeting_layout && x.isShown()).performClick();
        Activity c = AppHarness.next();
        // An empty group name skips its editor, which lets a test check the refusal.
        if (!group.isEmpty()) enter(c, R.id.meeting_group_edit_group_name, group);
        enter(c, R.id.meeting_group_edit_name, meeting);
        enter(c, R.id.meeting_group_edit_pos, "三楼会议室");
        enter(c, R.id.meeting_group_edit_date_layout, TOMORROW);
        // The right title button submits the form.
        right(c, R.id.meeting_group_edit_title_bar);
        return c;
    }

    @Test
    public void meetingCreatedIsListedWithItsDetail() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity list = open(MGMeetingListActivity.class);
        fillMeeting(list, "支部学习群", "五月学习会");
        // A successful create starts the meeting group chat, whose discussionGroupId is the group
        // id the records screen needs.
        Intent chat = nextStarted();
        assertEquals(MeetingGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        String gid = chat.getStringExtra("discussionGroupId");
        // A new list screen is opened so the list is loaded again and includes the new group.
        assertTrue(shows(open(MGMeetingListActivity.class), "支部学习群"));
        assertTrue(shows(detail(gid, "五月学习会"), "三楼会议室"));
    }

    @Test
    public void meetingWithoutGroupNameIsRefused() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity c = fillMeeting(open(MGMeetingListActivity.class), "", "无名会议");
        assertEquals("请输入会议群名称", ShadowToast.getTextOfLatestToast());
        // The refused form stays open rather than finishing.
        assertTrue(!c.isFinishing());
    }

    @Test
    public void memberSignsInByTheMeetingQrCode() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity detail = detail("mg1", "第二季度党员大会");
        detail.findViewById(R.id.meeting_detail_meeting_qrcode_layout).performClick();
        Activity qr = AppHarness.next();
        android.widget.ImageView code = qr.findViewById(R.id.meeting_sign_qrcode_iv);
        // A long press offers the save dialog, whose option is found by exact text.
        code.performLongClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至"));
        assertTrue(com.neusoft.snap.config.AppConfig.getImageSaveDir().list().length > 0);
        boolean[] done = new boolean[1];
        // The QR is decoded back from the image view's bitmap and handed straight to the sign
        // handler instead of going through the scanner; the callback sets the flag the wait polls.
        String payload = com.neusoft.nmaf.contact.ImageUtils.decodeQrCode(((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap()).getText();
        com.neusoft.snap.utils.MeetingSignUtils.handleSignPayload(payload, () -> done[0] = true);
        assertTrue(waitFor(() -> done[0], 8000));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.meeting_detail_meeting_signed_layout).performClick();
        Activity signs = AppHarness.next();
        assertTrue(shows(signs, "李四"));
        // A signed member's row shows a time of the form HH:MM.
        assertTrue(texts(row(signs, "李四")).stream().anyMatch(t -> t.matches(".*\\d{2}:\\d{2}.*")));
        // Switching to unsigned members must show u3 and drop u2's row, so row() returns null for
        // it.
        signs.findViewById(R.id.meeting_sign_unsigned_members_layout).performClick();
        assertTrue(shows(signs, "王五"));
        assertEquals(null, row(signs, "李四"));
    }

    @Test
    public void lectureCreatedThenEnded() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity records = open(PartyLectureRecordsActivity.class);
        records.findViewById(R.id.party_lecture_list_recreate_lecture_layout).performClick();
        Activity c = AppHarness.next();
        enter(c, R.id.create_party_lecture_edit_name, "党章学习");
        enter(c, R.id.create_party_lecture_edit_pos, "党员活动室");
        enter(c, R.id.create_party_lecture_edit_date_layout, TOMORROW);
        tap(c.getWindow().getDecorView(), c.getString(R.string.party_lecture_create_add_member_title));
        Activity pick = AppHarness.next();
        ImGroupTest.tap(pick, "张三");
        // The confirm label is a format string filled with the count of picked members, here 1.
        ImGroupTest.tap(pick, pick.getString(R.string.select_members_confirm, 1));
        assertTrue(shows(c, "张三"));
        c.findViewById(R.id.btn_create_party_lecture).performClick();
        // The create screen finishes only once creation succeeds, which makes finishing the
        // success signal.
        assertTrue(waitFor(c::isFinishing, 8000));
        // the lecture reaches the member picked (zhangsan), not wangwu, whom nobody picked
        assertTrue(AppHarness.server().call("u1", "/dangjian/course/listall", "status", "-1").contains("党章学习"));
        assertTrue(!AppHarness.server().call("u3", "/dangjian/course/listall", "status", "-1").contains("党章学习"));
        assertTrue(shows(records, "党章学习"));
        row(records, "党章学习").performClick();
        Activity detail = AppHarness.next();
        assertTrue(shows(detail, "党员活动室"));
        detail.findViewById(R.id.party_lecture_detail_cancel).performClick();
        // The cancel button asks for confirmation; after OK the state label appears and the cancel
        // button is hidden.
        dialogOk();
        View ended = detail.findViewById(R.id.party_lecture_detail_meeting_state);
        assertTrue(waitFor(() -> ended.getVisibility() == View.VISIBLE, 8000));
        assertEquals(View.GONE, detail.findViewById(R.id.party_lecture_detail_cancel).getVisibility());
    }

    @Test
    public void exercisePublishedIsListed() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity records = open(ExerciseRecordListActivity.class, "TEAM_TEAM_ID", "eg1");
        assertTrue(shows(records, "社区清洁"));
        records.findViewById(R.id.exercise_record_create_layout).performClick();
        Activity p = AppHarness.next();
        // The time row receives TOMORROW, a millisecond string, as its result.
        enter(p, R.id.exercise_publish_time_layout, TOMORROW);
        enter(p, R.id.exercise_publish_place_layout, "滨河公园");
        enter(p, R.id.exercise_publish_theme_layout, "植树活动");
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
        Activity entry = open(CreateMeetingEntryActivity.class);
        assertTrue(shows(entry, "第一党支部委员会"));
        row(entry, "第一党支部委员会").performClick();
        Activity c = AppHarness.next();
        c.findViewById(R.id.meeting_group_edit_type_layout).performClick();
        AppHarness.idle();
        // The type row opens a dialog; choosing meet_type_zuzhi puts that type's label on the
        // record row checked at the end.
        ShadowDialog.getLatestDialog().findViewById(R.id.meet_type_zuzhi).performClick();
        enter(c, R.id.meeting_group_edit_name, "六月组织生活会");
        enter(c, R.id.meeting_group_edit_pos, "二楼会议室");
        enter(c, R.id.meeting_group_edit_date_layout, TOMORROW);
        right(c, R.id.meeting_group_edit_title_bar);
        assertTrue(waitFor(c::isFinishing, 8000));
        // The entry row tapped belongs to group mg2, so the new meeting is looked for in mg2's
        // records.
        Activity records = open(MeetingRecordsActivity.class, "TEAM_TEAM_ID", "mg2");
        assertTrue(shows(records, "六月组织生活会"));
        assertTrue(texts(row(records, "六月组织生活会")).contains("组织生活会"));
    }

    @Test
    public void exerciseGroupCreatedIsListed() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity list = open(ExerciseGroupListActivity.class);
        assertTrue(shows(list, "志愿服务队"));
        right(list, R.id.exercise_group_title_bar);
        Activity c = AppHarness.next();
        enter(c, R.id.exercise_group_name_layout, "读书小组");
        c.findViewById(R.id.btn_exercise_add_member).performClick();
        com.neusoft.snap.vo.ContactsInfoVO wangwu = new com.neusoft.snap.vo.ContactsInfoVO();
        wangwu.setUserId("u3");
        wangwu.setUserName("王五");
        // The member selection is delivered through SelectMembersHelper.notifySelected with a
        // hand-built contact for u3 instead of through the picker UI.
        com.neusoft.snap.activities.im.SelectMembersHelper.notifySelected(new ArrayList<>(Arrays.asList(wangwu)));
        Intent chat = nextStarted();
        while (chat != null && !chat.getComponent().getClassName().endsWith("ExerciseGroupChatActivity")) chat = nextStarted();
        assertTrue(chat != null);
        assertEquals("读书小组", chat.getStringExtra("name"));
        assertTrue(shows(open(ExerciseGroupListActivity.class), "读书小组"));
    }

    @Test
    public void reportCommentedByTheSecretary() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity list = open(PartyLectureReportListActivity.class);
        assertTrue(shows(list, "学习心得") && shows(list, "王五"));
        row(list, "学习心得").performClick();
        Activity d = AppHarness.next();
        enter(d, R.id.party_lecture_report_detail_comment_layout, "认真深刻");
        d.findViewById(R.id.party_lecture_report_detail_cancel).performClick();
        dialogOk();
        // The condition never holds, so this is a fixed 1.5 s pause for the comment to be saved
        // before the list is opened again.
        waitFor(() -> false, 1500);
        row(open(PartyLectureReportListActivity.class), "学习心得").performClick();
        assertTrue(shows(AppHarness.next(), "认真深刻"));
    }

    @Test
    public void meetingDetailCalendarPicturesFilesAndCalls() throws Exception {
        AppHarness.login("lisi", "123456");
        // Granting both calendar permissions lets the detail screen go ahead with adding the
        // meeting to the calendar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        ShadowContentResolver cr = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The calendars query returns one row with _id 3, so the inserted event must carry
        // calendar_id 3.
        cursor(CalendarHelper.calendarsUri, Arrays.asList("_id"), 3);
        Activity d = detail("mg1", "第二季度党员大会");
        // Opening the detail asks whether to add the meeting to the calendar; OK triggers the
        // insert.
        dialogOk();
        assertEquals("已添加到日历", ShadowToast.getTextOfLatestToast());
        assertTrue(cr.getInsertStatements().stream().anyMatch(s -> "第二季度党员大会".equals(s.getContentValues().getAsString("title"))
                && Integer.valueOf(3).equals(s.getContentValues().getAsInteger("calendar_id"))));
        // An events row with _id 7 and this title makes opening that meeting's detail delete
        // events/7.
        cursor(CalendarHelper.eventsUri, Arrays.asList("_id", "title"), 7, "第一季度党员大会");
        detail("mg1", "第一季度党员大会");
        assertTrue(cr.getDeletedUris().toString().contains("events/7"));

        java.io.File pic = java.io.File.createTempFile("会议合影", ".jpg");
        // One byte of content is enough for the upload path.
        java.nio.file.Files.write(pic.toPath(), new byte[] {1});
        tap(d.getWindow().getDecorView(), "上传图片");
        // The image picker's answer is a list of paths under "outputList".
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(Arrays.asList(pic.getPath()))));
        // The upload is looked for as u2 in group mg1's disk root, parentId 0.
        assertTrue(waitFor(() -> call("/co/pan/gfile/filelist", "groupId", "mg1", "parentId", "0").contains(pic.getName()), 8000));
        // A second file is added directly to the group disk as u1, and the detail is reopened so
        // it lists both.
        stubserver.DiskRoutes.of(AppHarness.server()).addFile("g:mg1", "议程.docx", "0", "u1", new byte[] {1});
        d = detail("mg1", "第二季度党员大会");
        assertTrue(shows(d, "议程.docx"));
        // The picture grid holds one item, the uploaded image.
        assertEquals(1, ((android.widget.GridView) d.findViewById(R.id.meeting_detail_pic_list)).getAdapter().getCount());
        tap(d.getWindow().getDecorView(), "更多文件");
        assertEquals("mg1", nextStarted().getStringExtra("groupId"));

        d.findViewById(R.id.meeting_detail_meeting_send_voice_textview).performClick();
        assertEquals("voice", nextStarted().getStringExtra("type"));
        UIEvent e = new UIEvent(UIEventType.RefreshMeetingState);
        e.putData("type", "video");
        e.putData("id", "u1abcdef");
        // A RefreshMeetingState event with type video and a channel id turns the video button into
        // a join button.
        UIEventManager.getInstance().broadcast(e);
        assertTrue(shows(d, "加入视频会议"));
        d.findViewById(R.id.meeting_detail_meeting_send_video_textview).performClick();
        Activity ch = AppHarness.next();
        assertEquals("ChannelActivity", ch.getClass().getSimpleName());
        assertEquals(256, ch.getIntent().getIntExtra("EXTRA_CALLING_TYPE", 0));
        // The call screen receives the channel id carried by the event.
        assertEquals("u1abcdef", ch.getIntent().getStringExtra("EXTRA_CHANNEL_ID"));
    }

    /** The calendar provider holds one row. */
    static void cursor(String uri, java.util.List<String> columns, Object... row) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(columns);
        // The varargs become the single result row, so its values must follow the order of
        // columns.
        c.setResults(new Object[][] {row});
        // Any query on exactly this Uri returns the canned cursor.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Uri.parse(uri), c);
    }

    static String call(String path, String... kv) {
        try {
            // Acts as u2; checked exceptions become AssertionError so the call can run inside
            // waitFor lambdas.
            return AppHarness.server().call("u2", path, kv);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void exerciseCountsFilterAndEnd() throws Exception {
        AppHarness.login("lisi", "123456");
        Activity rec = open(ExerciseRecordListActivity.class, "TEAM_TEAM_ID", "eg1");
        assertTrue(shows(rec, "社区清洁"));
        rec.findViewById(R.id.exercise_record_counts_layout).performClick();
        Activity c = AppHarness.next();
        assertTrue(shows(c, "2024年参加活动次数"));
        // The 2024 row shows 2 events attended.
        assertTrue(texts(row(c, "2024年")).contains("2"));
        Activity m = open(ExerciseMsgListActivity.class);
        assertTrue(shows(m, "社区清洁"));
        // Choosing the third filter item must remove one event from the list while another stays.
        filter(m, R.id.exercose_group_msg_title, 2);
        assertTrue(waitFor(() -> row(m, "社区清洁") == null, 8000));
        assertTrue(shows(m, "敬老院慰问"));
        row(m, "敬老院慰问").performClick();
        Activity d = AppHarness.next();
        assertTrue(shows(d, "幸福敬老院"));
        d.findViewById(R.id.exercise_detail_cancel).performClick();
        dialogOk();
        // Ending the event after confirming shows its toast and then the state label.
        assertTrue(waitFor(() -> "已确认完成".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(waitFor(() -> d.findViewById(R.id.exercise_detail_exercise_state).getVisibility() == View.VISIBLE, 8000));
    }

    @Test
    public void lectureListsFilterAndExperiences() throws Exception {
        AppHarness.login("zhangsan", "123456");
        Activity m = open(PartyLectureMsgListActivity.class);
        assertTrue(shows(m, "党史学习第一讲"));
        // The second filter item hides the first lecture but keeps another that can still be
        // opened.
        filter(m, R.id.party_lecture_msg_title, 1);
        assertTrue(waitFor(() -> row(m, "党史学习第一讲") == null, 8000));
        row(m, "二十大精神学习").performClick();
        assertTrue(shows(AppHarness.next(), "二楼会议室"));
        ListView x = find(open(PartyLectureExperienceListActivity.class).getWindow().getDecorView());
        // Only checks that the experience list gets an adapter.
        assertTrue(waitFor(() -> x.getAdapter() != null, 8000));
    }
}
