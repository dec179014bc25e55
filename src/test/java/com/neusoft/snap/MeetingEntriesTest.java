/*
 * Robolectric tests that reach the meeting, exercise, lecture and team screens the way a user
 * does: log in, switch a main tab, tap visible text, and pick entries from a chat's more panel.
 * open() waits until the application records a started activity and then builds it through
 * AppHarness.next(), so each helper returns the screen it just opened and the helpers chain, for
 * example groupChat into more into open. Several tests first seed or read data straight through
 * the stub server as a given user id with call() or chat(), then check what the UI shows.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.MeetingsTest.row;
import static com.neusoft.snap.MeetingsTest.shows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The meeting, exercise, lecture and team screens reached from the app's group chats, and QR sign-in through the scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w400dp-h1200dp")
public class MeetingEntriesTest {

    /** Taps the text on the screen and builds the screen it opens. */
    static Activity open(Activity a, String text) throws Exception {
        // Waiting for the text to be rendered first matters because tapText fails at once when
        // nothing matches; the text doubles as the assertion message on that failure.
        assertTrue(shows(a, text));
        assertTrue(text, MainTabTest.tapText(a.getWindow().getDecorView(), text));
        // peekNextStartedActivity leaves the intent in place, so AppHarness.next() can still
        // consume it and build the matching activity.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
        return AppHarness.next();
    }

    /** Opens the chat's more panel and taps its entry. */
    static Activity more(Activity chat, int entry) throws Exception {
        // The entries exist only once the more panel is open; the entry is then found by its
        // localized string, which the zh-rCN qualifier selects.
        chat.findViewById(R.id.btn_chat_add).performClick();
        return open(chat, chat.getString(entry));
    }

    /** A group chat opened from the contacts tab's group list. */
    static Activity groupChat(String user, String group) throws Exception {
        // Every fixture user shown here logs in with the same password; the returned main screen
        // is switched to the contacts tab.
        Activity main = MainTabTest.tab(AppHarness.login(user, "123456"), R.id.btn_container_address_list);
        // Two hops: the first tap opens the group list, the second opens the named group's chat.
        return open(open(main, main.getString(R.string.addr_groups)), group);
    }

    /** The meeting chat opened from the work tab's meeting app. */
    static Activity meetingChat(String user) throws Exception {
        Activity main = MainTabTest.tab(AppHarness.login(user, "123456"), R.id.btn_container_network);
        return open(open(main, "三会一课"), "第一党支部党员大会");
    }

    /**
     * Acts as the given user id on the stub server without touching the UI; Gson's getAsJsonObject
     * throws if the reply is not a JSON object.
     */
    static JsonObject call(String user, String path, String... kv) throws Exception {
        return com.google.gson.JsonParser.parseString(AppHarness.server().call(user, path, kv)).getAsJsonObject();
    }

    /** A lecture's group chat, opened from the conversation tab after a member wrote in it. */
    static Activity lectureChat() throws Exception {
        // User u2 creates a lecture for tomorrow with an empty theme and group id; the reply's
        // discussionId is the key for looking up its chat group.
        String disc = call("u2", "/dangjian/course/create", "meetingName", "党章学习", "time", MeetingsTest.TOMORROW, "place", "党员活动室", "theme", "", "groupId", "")
                .get("discussionId").getAsString();
        // The lecture's chat group id is read as u1 from the discussion detail's
        // bodyParameter.teamId.
        String group = call("u1", "/dangjian/discussion/detail", "discussionId", disc).getAsJsonObject("discussion").getAsJsonObject("bodyParameter").get("teamId").getAsString();
        Activity main = MainTabTest.tab(AppHarness.login("zhangsan", "123456"), R.id.btn_container_conversation);
        JsonObject body = new JsonObject();
        body.addProperty("msg", "请大家按时参加");
        stubserver.StubServer srv = AppHarness.server();
        // A one-element array because the lambda may only capture effectively final locals.
        int[] n = {0};
        assertTrue(waitFor(() -> { // once the app has subscribed to the group
            // The message is re-sent on every 50th poll with a new id, since one sent before the
            // subscription is not seen; the first poll sends id m-course-1, later ones
            // m-course-51, m-course-101 and so on.
            if (n[0]++ % 50 == 0) { body.addProperty("id", "m-course-" + n[0]); srv.chat("u2", "/app/discussiongroup-chat", group, body); }
            return AppHarness.texts(main).contains("请大家按时参加");
        }, 15000));
        // The conversation row shows the last message, so tapping that text opens the lecture's
        // chat.
        return open(main, "请大家按时参加");
    }

    @Test
    public void meetingRecordsFromTheMeetingChat() throws Exception {
        Activity records = more(meetingChat("zhangsan"), R.string.meeting_records);
        assertTrue(shows(records, "第二季度党员大会") && shows(records, "第一季度党员大会"));
    }

    @Test
    public void meetingCountsFromTheListBanner() throws Exception {
        Activity main = MainTabTest.tab(AppHarness.login("lisi", "123456"), R.id.btn_container_network);
        Activity list = open(main, "三会一课");
        // The counts banner opens its screen synchronously, so AppHarness.next() is taken without
        // waiting.
        list.findViewById(R.id.meeting_list_counts_layout).performClick();
        Activity counts = AppHarness.next();
        assertTrue(shows(counts, "2024年参加会议次数"));
        // The 2024 row of the counts screen must contain the count 1 for this user.
        assertTrue(AppHarness.texts(row(counts, "2024年")).contains("1"));
    }

    @Test
    public void memberSignsInByScanningTheMeetingCode() throws Exception {
        // The first meeting in group mg1's records, read as u1, supplies the discussion whose
        // detail holds the meetingId.
        JsonObject rec = call("u1", "/dangjian/conference/records", "groupId", "mg1", "classifyType", "");
        String disc = rec.getAsJsonArray("meetings").get(0).getAsJsonObject().get("discussionId").getAsString();
        String meeting = call("u1", "/dangjian/discussion/detail", "discussionId", disc).getAsJsonObject("discussion").getAsJsonObject("bodyParameter").get("meetingId").getAsString();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The QR payload names the meeting id and type "meeting"; 0xff000000 is opaque black,
            // and the PNG in the cache directory plays the photo the user picks.
            com.neusoft.nmaf.contact.ImageUtils.createQrCodeBitmap("{\"djpt_meetings_sign\":{\"meetingId\":\"" + meeting + "\",\"meetingType\":\"meeting\"}}", 0xff000000)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity scan = more(meetingChat("lisi"), R.string.meeting_scan_sign);
        // The right title button starts a picker; the test answers that started intent with the
        // PNG's file Uri as if the user had chosen it.
        MeetingsTest.right(scan, R.id.title_bar);
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The regex relies on the server serializing memberId, memberName and signedStatus next to
        // each other in that order for u2.
        assertTrue(call("u1", "/snap-app-im/meeting/sign/status", "meetingId", meeting).toString().matches(".*\"memberId\":\"u2\",\"memberName\":\"李四\",\"signedStatus\":1.*"));
    }

    @Test
    public void exerciseRecordsFromTheActivityChat() throws Exception {
        Activity records = more(groupChat("lisi", "志愿服务队"), R.string.exercise_records);
        assertTrue(shows(records, "社区清洁") && shows(records, "敬老院慰问"));
    }

    @Test
    public void teamFeedWithAMeetingFromTheTeamChat() throws Exception {
        // The team meeting is saved in team t1 before the team chat is opened, so the feed must
        // list it next to an existing post.
        call("u1", "/snap-app-im/team/meeting/save", "teamId", "t1", "meetingName", "七一主题党日", "place", "三楼", "theme", "重温入党誓词", "time", MeetingsTest.TOMORROW);
        Activity feed = more(groupChat("zhangsan", "宣传小组"), R.string.team_main);
        assertTrue(shows(feed, "七一主题党日") && shows(feed, "本周五下午集中学习"));
    }

    @Test
    public void lectureRecordsAndTheirCountsFromTheLectureChat() throws Exception {
        Activity records = more(lectureChat(), R.string.party_lecture_records);
        assertTrue(shows(records, "党章学习") && shows(records, "二十大精神学习"));
        records.findViewById(R.id.party_lecture_list_counts_layout).performClick();
        Activity counts = AppHarness.next();
        assertTrue(shows(counts, "党课统计") && shows(counts, "2030年参加党课次数"));
    }

    @Test
    public void lectureExperiencesFromTheLectureChat() throws Exception {
        Activity list = more(lectureChat(), R.string.party_lecture_experiences);
        // The experiences list carries the lecture just created but not the other lecture shown in
        // the records list.
        assertTrue(shows(list, "党章学习") && !shows(list, "二十大精神学习"));
        row(list, "党章学习").performClick();
        assertTrue(shows(AppHarness.next(), "党员活动室"));
    }

    @Test
    public void lectureReportsFromTheLectureChat() throws Exception {
        Activity list = more(lectureChat(), R.string.party_lecture_reports);
        assertTrue(shows(list, "学习心得") && shows(list, "王五"));
    }
}
