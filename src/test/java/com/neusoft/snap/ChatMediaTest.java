/*
 * Checks chat and web features that depend on device services by staging what the device would
 * supply, then reading the outcome at the stub server and on the peer's screens. The video and
 * location tests register metadata, a frame, a location fix and a geocoder address before the app
 * needs them. The lecture, disk and feed tests create their data first through the stub server,
 * and the muted-group test pushes group messages from another sender and reads the vibrator. They
 * build on the helpers of ChatTest, ChatKindsTest, DiskTest and DiskMoreTest, and on login
 * resetting the app's state for each test.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.idle;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatTest.openChat;
import static com.neusoft.snap.ChatTest.relogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import stubserver.ImRoutes;

/** Video, cloud files, mentions, the party-lecture group chat and the web page bridge. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /** The user records a video (the host's recorder writes the file and knows its frames); the peer taps it and it plays. */
    @Test
    public void videoIsRecordedSentAndPlayedByThePeer() throws Exception {
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        chat.findViewById(R.id.tv_video).performClick();
        // Only the exact bytes matter here: they must reach the server and the peer's downloaded
        // file unchanged.
        byte[] clip = "ftypmp42-clip".getBytes();
        ChatKindsTest.forResult(chat, rec -> {
            // The camera intent that the recorder started for a result names the output file: the
            // last path segment of EXTRA_OUTPUT, placed under the app's photo folder.
            Intent cam = shadowOf(rec).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
            File f = new File(AppConfig.getPhotoDir(), ((android.net.Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
            try {
                Files.write(f.toPath(), clip);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            int[] keys = {android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION};
            // Registers width 32, height 24 and duration 2000 for that path, so the app reads
            // these values when it builds the video message.
            for (int k = 0; k < 3; k++) ShadowMediaMetadataRetriever.addMetadata(f.getPath(), keys[k], new String[] {"32", "24", "2000"}[k]);
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1_000_000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)); // the frame the cover is taken from
            // Reports success to the recorder screen, which then finishes with its own result;
            // forResult passes that result on to the chat.
            shadowOf(rec).receiveResult(cam, Activity.RESULT_OK, null);
        });
        assertTrue(waitFor(() -> ChatKindsTest.file("[视频]") != null && ChatKindsTest.file("[视频]").has("id"), 8000));
        JsonObject f = ChatKindsTest.file("[视频]");
        assertArrayEquals(clip, ImRoutes.upload(f.get("id").getAsString()));
        // videoImage holds the id of the uploaded cover, whose content must be non-empty.
        assertTrue(ImRoutes.upload(f.get("videoImage").getAsString()).length > 0);
        Activity chatB = openChat(relogin(chat, "lisi"), "u1", "张三");
        assertTrue(waitFor(() -> chatB.findViewById(R.id.layout_video) != null, 5000));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String name = f.get("name").getAsString();
        // The peer's download target: for a name such as a.mp4 it is the app folder path plus
        // a/a.mp4, because replacing .mp4 with a slash forms the subfolder.
        File local = new File(AppConfig.getAppDirPath() + name.replace(".mp4", "/") + name);
        int[] keys = {android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        // Registered before the tap, so the values are already in place when the player reads this
        // file.
        for (int k = 0; k < 3; k++) ShadowMediaMetadataRetriever.addMetadata(local.getPath(), keys[k], new String[] {"32", "24", "270"}[k]); // a portrait clip turned by 270
        chatB.findViewById(R.id.layout_video).performClick();
        Activity player = next();
        assertEquals("VideoPlayerActivity", player.getClass().getSimpleName());
        assertTrue(waitFor(() -> local.exists() && ((com.neusoft.libuicustom.SurfaceVideoView) player.findViewById(R.id.videoview)).isPlaying(), 8000));
        int width = player.getResources().getDisplayMetrics().widthPixels;
        // With the 270 rotation the clip counts as 24 wide and 32 tall, so the view's height is
        // the screen width times 32/24: a 480 px wide screen gives 640. The delta of 1 absorbs
        // integer rounding.
        assertEquals(width * 32 / 24, player.findViewById(R.id.videoview).getLayoutParams().height, 1);
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
        // A tap on the root view must close the player.
        player.findViewById(R.id.root).performClick();
        assertTrue(player.isFinishing());
    }

    /** The platform geocoder of the device: the address of a fix. */
    @Implements(android.location.Geocoder.class)
    public static class ShadowPlace {
        /**
         * Every lookup returns one address with the same street line, whatever the coordinates or
         * max.
         */
        @Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
            a.setAddressLine(0, "沈阳市浑南区新秀街2号");
            return java.util.Collections.singletonList(a);
        }
    }

    /** The user sends the place the device reports (its fix and the geocoder's address); the server keeps both. */
    @Test
    @Config(shadows = ShadowPlace.class)
    public void locationIsSentWithTheDevicesAddress() throws Exception {
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        fix.setTime(System.currentTimeMillis());
        // The fix becomes GPS's last known location before the location screen opens, so it is
        // already there when the screen asks.
        shadowOf((LocationManager) chat.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        chat.findViewById(R.id.tv_location).performClick();
        ChatKindsTest.forResult(chat, loc -> ((com.neusoft.libuicustom.SnapTitleBar) loc.findViewById(R.id.title_bar)).getRightLayout().performClick());
        String text = chat.getString(R.string.msg_body_location);
        assertTrue(waitFor(() -> ChatKindsTest.file(text) != null, 5000));
        // The server keeps the position as latitude, a comma, then longitude, so 41.8 and 123.4
        // give 41.8,123.4.
        assertEquals("41.8,123.4", ChatKindsTest.file(text).get("location").getAsString());
        assertTrue(ChatKindsTest.file(text).get("info").getAsString().contains("新秀街2号"));
    }

    /** A lecture created without a group gets its own; its detail screen opens the lecture's group chat, where a message goes to every member. */
    @Test
    public void partyLectureGroupChatOpensFromTheLectureAndSends() throws Exception {
        Activity main = login("zhangsan", "123456");
        // Creates the lecture as u1 through the server, one day ahead and with an empty groupId,
        // so the server has to make a group; the discussionId from its reply opens the detail
        // screen.
        JsonObject c = com.google.gson.JsonParser.parseString(AppHarness.server().call("u1", "/dangjian/course/create", "meetingName", "党章学习",
                "time", String.valueOf(System.currentTimeMillis() + 86400000L), "place", "党员活动室", "theme", "党章", "groupId", "")).getAsJsonObject();
        Activity detail = Robolectric.buildActivity(com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailActivity.class,
                new Intent(main, com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailActivity.class)
                        .putExtra("TEAM_DISCUSS_ID", c.get("discussionId").getAsString())).setup().get();
        assertTrue(waitFor(() -> AppHarness.texts(detail).toString().contains("党员活动室"), 8000));
        // The 党课群 entry on the detail screen opens the lecture's group chat.
        ChatKindsTest.tap(detail, "党课群");
        Activity chat = next();
        assertEquals("PartyLectureGroupChatActivity", chat.getClass().getSimpleName());
        ChatTest.send(chat, "党课群消息");
        assertTrue(waitFor(() -> ChatTest.stored("党课群消息") != null, 5000));
        JsonObject m = ChatTest.stored("党课群消息");
        assertEquals("groupCourse", m.get("type").getAsString());
        // pending must list u2 and u3, the group's members other than the sender u1.
        assertEquals("[\"u2\",\"u3\"]", m.get("pending").toString());
        assertTrue(waitFor(() -> AppHarness.texts(chat).contains("党课群消息"), 5000));
    }

    /** A file of the user's disk sent from the chat's more menu reaches the peer, whose bubble opens the file's details. */
    @Test
    public void cloudFileFromChatReachesThePeer() throws Exception {
        // Adds 计划.docx, owned by u1, to u1's disk before login, so the disk screen lists it.
        DiskTest.server().addFile("u:u1", "计划.docx", "0", "u1", "plan".getBytes());
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        chat.findViewById(R.id.tv_pan).performClick();
        Activity disk = next();
        assertTrue(waitFor(() -> DiskTest.names(disk).contains("计划.docx"), 10000));
        // With the disk opened from the chat, tapping the row leads to the file being sent, which
        // DiskMoreTest.sent then reports.
        DiskTest.tap(disk, "计划.docx", 0);
        assertTrue(waitFor(() -> DiskMoreTest.sent("计划.docx") != null, 10000));
        Activity chatB = openChat(relogin(chat, "lisi"), "u1", "张三");
        assertTrue(waitFor(() -> AppHarness.texts(chatB).contains("计划.docx"), 8000));
        chatB.findViewById(R.id.layout_file).performClick();
        Activity d = next();
        assertEquals("NetFileDetailActivity", d.getClass().getSimpleName());
        // The details screen must show both the file name and its sender 张三.
        assertTrue(waitFor(() -> AppHarness.texts(d).toString().contains("计划.docx") && AppHarness.texts(d).toString().contains("张三"), 8000));
    }

    /** A feed naming a #topic# shows it highlighted; tapping it opens the topic's feeds. */
    @Test
    public void feedTopicIsHighlightedAndOpensTheTopic() throws Exception {
        login("zhangsan", "123456");
        // Publishes, as u2, a feed whose text names a topic between # marks.
        AppHarness.server().call("u2", "/co/microblog/ordinary/publish", "content", "今天学习 #党史学习# 收获很大");
        Activity feeds = Robolectric.buildActivity(com.neusoft.snap.activities.feed.FeedListActivity.class).setup().get();
        assertTrue(waitFor(() -> ChatTest.find(feeds.getWindow().getDecorView(), "今天学习 #党史学习# 收获很大") != null, 8000));
        android.widget.TextView tv = (android.widget.TextView) ChatTest.find(feeds.getWindow().getDecorView(), "今天学习 #党史学习# 收获很大");
        android.text.Spanned text = (android.text.Spanned) tv.getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span must cover exactly #党史学习# once spaces are trimmed, while the topic screen gets
        // the name without the # marks.
        assertEquals("#党史学习#", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString().trim());
        spans[0].onClick(tv);
        Activity topic = next();
        assertEquals("TopicActivity", topic.getClass().getSimpleName());
        assertEquals("党史学习", topic.getIntent().getStringExtra("topic"));
    }

    /** The web page calls the bridge as WebSnapBridge: login hands it a signed token of the user, im opens a chat. */
    @Test
    public void webPageBridgeGivesTokenAndOpensChat() throws Exception {
        Activity main = login("zhangsan", "123456");
        String home = AppHarness.server().baseUrl() + "/microinfo/mobile/index";
        Activity web = Robolectric.buildActivity(com.neusoft.snap.activities.webView.H5AppActivity.class,
                new Intent(main, com.neusoft.snap.activities.webView.H5AppActivity.class).putExtra("H5_URL", home).putExtra("H5_TITLE", "首页")).setup().get();
        android.webkit.WebView wv = ChatKindsTest.first(web.getWindow().getDecorView(), android.webkit.WebView.class);
        // Fetches the object the page sees as WebSnapBridge from the shadow WebView and calls its
        // methods directly, as the page's script would.
        com.neusoft.snap.jsbridge.SnapJsBridge bridge = (com.neusoft.snap.jsbridge.SnapJsBridge) shadowOf(wv).getJavascriptInterface("WebSnapBridge");
        bridge.snap_jsdk_login("{}");
        assertTrue(waitFor(() -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("snap_jsdk_sendToken"), 5000));
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        // Takes the JSON between the first ( and the last ) of the evaluated call
        // snap_jsdk_sendToken({...}) and reads its token field.
        String token = com.google.gson.JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject().get("token").getAsString();
        // The server must accept the token as u1's, whose page then names 张三.
        assertTrue(AppHarness.server().call(null, "/microinfo/mobile/index", "urlToken", token).contains("张三"));
        bridge.snap_jsdk_share("{\"title\":\"党史学习\",\"url\":\"" + home + "\"}");
        // Sharing must add a fragment tagged share to the web screen.
        assertTrue(waitFor(() -> web.getFragmentManager().findFragmentByTag("share") != null, 5000));
        bridge.snap_jsdk_im("{\"id\":\"u2\",\"name\":\"李四\",\"avatar\":\"a.png\"}");
        Activity chat = next();
        assertEquals("ChatActivity", chat.getClass().getSimpleName());
        assertEquals("u2", chat.getIntent().getStringExtra("userId"));
        assertTrue(AppHarness.texts(chat).contains("李四") && !AppHarness.texts(chat).contains("a.png")); // the title names the peer
    }

    /** In a group the user muted, a message naming the user (@, referUserIds) still alerts; one that does not stays silent. */
    @Test
    public void mutedGroupAlertsOnlyWhenTheUserIsNamed() throws Exception {
        Activity main = login("lisi", "123456");
        // Opens g1's detail as lisi (u2), then mutes the group from its no-notify row.
        com.neusoft.nmaf.contact.ContactHelper.openTalkGroupDetail(main, "g1", "第一党支部群", "u1");
        Activity d = next();
        assertTrue(waitFor(() -> AppHarness.texts(d).contains("王五"), 5000));
        d.findViewById(R.id.group_detail_no_notify_layout).performClick();
        android.widget.CheckBox mute = d.findViewById(R.id.group_detail_no_notify_chk);
        // Muting goes through the server, so the check box is polled until it is checked.
        assertTrue(waitFor(mute::isChecked, 5000));
        // The vibrator's shadow is taken before any message arrives, so every pattern it reports
        // comes from the messages below.
        org.robolectric.shadows.ShadowVibrator vib = shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE));
        main.findViewById(R.id.btn_container_conversation).performClick();
        say("m1", "大家看一下", null);
        assertTrue(waitFor(() -> AppHarness.texts(main).contains("大家看一下"), 5000));
        // A message that does not name the user in the muted group must not vibrate at all.
        assertEquals(null, vib.getPattern());
        com.google.gson.JsonArray refer = new com.google.gson.JsonArray();
        refer.add("u2");
        say("m2", "@李四 请你看一下", refer);
        assertTrue(waitFor(() -> AppHarness.texts(main).contains("@李四 请你看一下"), 5000));
        // A message whose referUserIds holds u2 must vibrate, using this exact pattern.
        assertArrayEquals(new long[] {0, 180, 80, 120}, vib.getPattern());
    }

    /** zhangsan sends to group g1 from another device. */
    static void say(String id, String text, com.google.gson.JsonArray refer) throws Exception {
        // Builds a body with id, msg and an optional referUserIds, then posts it as u1 to group g1
        // through the server's group chat route; the distinct ids m1 and m2 keep the two messages
        // apart.
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("msg", text);
        if (refer != null) b.add("referUserIds", refer);
        AppHarness.server().chat("u1", "/app/discussiongroup-chat", "g1", b);
    }
}
