/*
 * Robolectric tests that each drive one user flow against the server reached through
 * AppHarness.server(), then check the resulting screen, toast, dialog, started intent or served
 * file. Most log in through AppHarness.login and tap by visible text with helpers shared from the
 * other test classes; tapped() joins such a tap to fetching the activity it starts. Asynchronous
 * results are polled with waitFor and a millisecond timeout. Some tests change server state first
 * (a release, a group, a push).
 */
package com.neusoft.snap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.neusoft.snap.AppHarness.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.aisearch.multi.AIComplexActivity;
import com.neusoft.snap.label.TopicLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs that stopped on a stub server answer or a small slip: H5 pages, work apps, update, invites, contacts tab, labels, back. */
@RunWith(RobolectricTestRunner.class)
public class StubAnswersTest {

    /**
     * Fails with the sought text as the message when MainTabTest.tapText finds nothing to tap;
     * otherwise returns the next started activity from AppHarness.next().
     */
    static Activity tapped(Activity a, String text) throws Exception {
        assertTrue(text, MainTabTest.tapText(a.getWindow().getDecorView(), text));
        return next();
    }

    @Test
    public void registerAndMoveInPagesOpenFromTheLoginScreen() throws Exception {
        Activity login = AccountTest.loginScreen();
        // The tenant is loaded asynchronously, and both pages opened below are expected to name
        // it, so the taps wait until the label has text.
        assertTrue(waitFor(() -> ((TextView) login.findViewById(R.id.login_tenant)).getText().length() > 0, 10000));
        login.findViewById(R.id.login_register).performClick();
        assertTrue(GroupsWebTest.page(next()).contains("党建平台"));
        login.findViewById(R.id.movieIn).performClick();
        assertTrue(GroupsWebTest.page(next()).contains("党建平台"));
    }

    @Test
    public void knowledgeHomeReadHistoryAndTopicsOpenFromTheMineTab() throws Exception {
        MainTabActivity main = AccountTest.mine("zhangsan", "123456");
        // The knowledge home must show its title and the logged-in user's display name, 张三 for
        // zhangsan.
        String home = GroupsWebTest.page(tapped(main, main.getString(R.string.mine_knowledge)));
        assertTrue(home, home.contains("知识家园") && home.contains("张三"));
        assertTrue(GroupsWebTest.page(tapped(main, main.getString(R.string.mine_read_history))).contains("支部主题党日活动通知"));
        assertTrue(tapped(main, main.getString(R.string.edit_topic_label_textview)) instanceof TopicLabelActivity);
    }

    @Test
    public void workTabShowsTheAppsTheUserAdds() throws Exception {
        Activity main = MainTabTest.tab(login("zhangsan", "123456"), R.id.btn_container_network);
        // Before anything is added, the work tab lists 三会一课 but not 学习园地; the add screen below
        // turns the latter on.
        assertTrue(waitFor(() -> MainTabTest.shows(main, "三会一课"), 10000));
        assertFalse(MainTabTest.shows(main, "学习园地"));
        ContactsTest.tap(main, main.getString(R.string.task_add_app_title));
        // The add-app screen is built by hand from the intent the tap queued, so the test owns its
        // lifecycle and can destroy it further down.
        org.robolectric.android.controller.ActivityController<com.neusoft.snap.task.TaskAddAppActivity> c = Robolectric.buildActivity(
                com.neusoft.snap.task.TaskAddAppActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity apps = c.get();
        assertTrue(waitFor(() -> MainTabTest.shows(apps, "学习园地"), 10000));
        GroupsWebTest.tap(GroupsWebTest.row(apps, "学习园地", R.id.app_state_btn));
        // After the row's button is tapped, it must switch to the delete text, which shows the add
        // went through.
        assertTrue(waitFor(() -> MainTabTest.shows(apps, apps.getString(R.string.add_app_item_delete_text)), 10000));
        GroupsWebTest.bar(apps, R.id.activity_task_add_app_title_bar, false);
        assertTrue(apps.isFinishing());
        c.pause().stop().destroy(); // the host ends the screen the user left
        // The work tab is checked only after the add screen has been destroyed, and it must now
        // list 学习园地.
        assertTrue(waitFor(() -> MainTabTest.shows(main, "学习园地"), 10000));
    }

    @Test
    public void updateDownloadsTheReleaseForTheInstaller() throws Exception {
        login("zhangsan", "123456");
        // Announces a newer release 9.9.9 on the server; the finally block clears it with nulls so
        // later tests see no update.
        server().release("9.9.9", "0", "新增学习专区");
        try {
            // A fresh main tab activity is built so that its start-up check sees the release.
            Robolectric.buildActivity(MainTabActivity.class).setup();
            assertTrue(waitFor(() -> CoreTest.dialog("9.9.9"), 10000));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            // A one-element array lets the lambda hand the polled intent out, since a lambda can
            // capture only effectively final locals.
            Intent[] i = new Intent[1];
            assertTrue(waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
            // Confirming the update must end at the system installer: a VIEW intent with the APK
            // MIME type.
            assertTrue(Intent.ACTION_VIEW.equals(i[0].getAction()) && "application/vnd.android.package-archive".equals(i[0].getType()));
        } finally {
            server().release(null, null, null);
        }
    }

    @Test
    public void conferenceInviteOfAnotherUserShows() throws Exception {
        Activity main = login("zhangsan", "123456");
        // server_online turns a failing check into false, so polling goes on until the server
        // reports u1 online.
        assertTrue(waitFor(() -> server_online("u1"), 10000));
        // A condition that is never true makes waitFor a 500 ms pause before the call is sent.
        waitFor(() -> false, 500);
        // u2 creates a voice conference whose members include u1; the dialog shown must name lisi
        // with the invitation text.
        server().call("u2", "/snap-app-im/teleconference/create", "conferenceId", "lisi123456", "userIdList", "u1,u2", "type", "voice");
        assertTrue(waitFor(() -> CoreTest.dialog("lisi" + main.getString(R.string.chat_phone_conference_invitation)), 10000));
    }

    static boolean server_online(String u) {
        try { return server().online(u); } catch (Exception e) { return false; }
    }

    @Test
    public void groupJoinRequestToastsTheServersWord() throws Exception {
        // Registers group g17 (学习小组) on the server with u1 before lisi logs in and applies to it.
        stubserver.ContactRoutes.group(server(), "g17", "学习小组", "u1");
        login("lisi", "123456");
        assertTrue(waitFor(ContactActionsTest.applyTo("g17")::isFinishing, 10000));
        // The toast must carry the server's own reply text.
        assertTrue(AccountTest.toast("申请已发送，等待群主审核"));
    }

    @Test
    public void contactsTabShowsTitleFriendsAndAddsFromPlus() throws Exception {
        Activity main = MainTabTest.tab(login("zhangsan", "123456"), R.id.btn_container_address_list);
        ListView list = main.findViewById(R.id.address_list);
        // The list can be longer than the screen, so each poll first scrolls to the last row, then
        // looks for 李四.
        assertTrue(waitFor(() -> { list.setSelection(list.getCount() - 1); return MainTabTest.shows(main, "李四"); }, 10000));
        assertTrue(texts(main.findViewById(R.id.title_bar)).contains(main.getString(R.string.tab_address_book)));
        GroupsWebTest.bar(main, R.id.title_bar, true);
        // The title bar's plus button must open member selection.
        assertTrue(next() instanceof SelectMembersActivity);
    }

    @Test
    public void backAfterTheHintLapsedHintsAgain() throws Exception {
        Activity main = login("zhangsan", "123456");
        // Each press is followed by 2.3 s of sleep, so every later press comes after the previous
        // hint has lapsed; the third press should only hint again, not finish the activity.
        for (int i = 0; i < 2; i++) {
            main.onBackPressed();
            Thread.sleep(2300);
        }
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void assistantAnswersAQuestionWithWhatMatchesAndTheAnswerOpensIt() throws Exception {
        Activity main = MainTabTest.tab(login("zhangsan", "123456"), R.id.btn_container_address_list);
        ListView list = main.findViewById(R.id.address_list);
        assertTrue(waitFor(() -> { list.setSelection(list.getCount() - 1); return MainTabTest.shows(main, "智能助手"); }, 10000));
        ContactsTest.tap(main, "智能助手");
        Activity detail = next();
        View talk = detail.findViewById(R.id.single_talk_layout); // the contact's "send message" button
        // The detail screen shows the send-message button only once the contact has loaded.
        assertTrue(waitFor(talk::isShown, 10000));
        talk.performClick();
        Activity chat = next();
        // The assistant's greeting lists the user's groups, among them 1、第一党支部群.
        assertTrue(waitFor(() -> texts(chat).stream().anyMatch(t -> t.startsWith("您好，我是智能助手") && t.contains("1、第一党支部群")), 10000));
        ChatTest.send(chat, "李四在第一党支部群吗");
        ListView rows = chat.findViewById(R.id.mListView);
        assertTrue(waitFor(() -> { rows.setSelection(rows.getCount() - 1); return MainTabTest.shows(chat, "为您找到以下结果"); }, 10000));
        // The card text is formatted from the same string resource with 2 and the question as
        // arguments, so it must match exactly.
        Activity result = tapped(chat, chat.getString(R.string.ai_multi_type_desc_message, 2, "李四在第一党支部群吗")); // the answer's card
        assertTrue(result instanceof AIComplexActivity);
        assertTrue(waitFor(() -> MainTabTest.shows(result, "李四") && MainTabTest.shows(result, "第一党支部群"), 10000));
    }

    @Test
    public void teamAvatarUploadedFromTeamInfoIsServedBack() throws Exception {
        Activity chat = MeetingEntriesTest.groupChat("zhangsan", "宣传小组");
        MeetingsTest.right(chat, R.id.title_bar);
        Activity info = next();
        // A real 1024×768 PNG is written to external storage so the album pick can return its file
        // URI; type 1 is BufferedImage.TYPE_INT_RGB.
        java.io.File pic = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/team.png");
        pic.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1024, 768, 1), "png", pic); // a camera-sized photo
        info.findViewById(R.id.team_info_pic_layout).performClick();
        idle();
        // Chooses the album entry of the photo source dialog.
        assertTrue(AccountTest.dialogTap(info.getString(R.string.photo_picker_album)));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the device has no crop app
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the returned picture cannot pass through a crop step.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
        assertTrue(AccountTest.toast(info.getString(R.string.edit_team_pic_suc)));
        // The photo's width of 1024 divided by 16 gives the expected bitmap width of 64 px.
        org.junit.Assert.assertEquals(1024 / 16, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) info.findViewById(R.id.team_info_pic)).getDrawable()).getBitmap().getWidth()); // decoded near the 44-px preview's size
        MeetingsTest.right(chat, R.id.title_bar);
        Activity again = next();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the album pick above stays listed
        String[] url = new String[1];
        // Each poll taps the avatar again and reads the next started intent, succeeding once the
        // viewer gets a first image URL containing _original.
        assertTrue(waitFor(() -> { again.findViewById(R.id.team_info_pic).performClick(); Intent v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return v != null && (url[0] = v.getStringArrayExtra("image_urls")[0]).contains("_original"); }, 10000));
        // Downloads that URL and requires the same bytes as the file written above, so the server
        // serves the upload unchanged.
        try (java.io.InputStream in = new java.net.URL(url[0]).openStream()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(pic.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void profileShowsTheUsersDepartment() throws Exception {
        Activity info = AccountTest.profile("zhangsan", "张三");
        // Walks up from the department row through its parents to the enclosing ScrollView.
        View v = info.findViewById(R.id.detail_info_dep_layout);
        while (!(v instanceof android.widget.ScrollView)) v = (View) v.getParent();
        android.widget.ScrollView page = (android.widget.ScrollView) v; // the user scrolls down to the departments
        // Each poll scrolls to the bottom, then looks for the department path 机关党委-第一党支部.
        assertTrue(waitFor(() -> { page.fullScroll(View.FOCUS_DOWN); return texts(info).contains("机关党委-第一党支部"); }, 10000));
    }

    @Test
    public void officialAccountMessageArrivingLiveShowsInTheConversationTab() throws Exception {
        Activity main = ConversationTabTest.tab("zhangsan");
        assertTrue(waitFor(() -> server_online("u1"), 10000));
        waitFor(() -> false, 500);
        // Pushes an official-account message from p3 (党建公告) to u1 with an article; the
        // conversation tab must list it as account name, colon, title.
        stubserver.ImGroupRoutes.notify(server(), "p3", "党建公告", "u1", "public_account_0", "支部换届选举", ConversationTabTest.article("a3", "支部换届选举"));
        assertTrue(waitFor(() -> texts(main).contains("党建公告:支部换届选举"), 5000));
    }
}
