/*
 * Tests of burn-after-reading chat and the view-once image screen, logged in as u2 with the stub
 * server playing the peer u1. ImRoutes.secret switches whether u1 is present in the secret chat,
 * and the @After method switches it off so each test starts with the peer absent. Incoming
 * messages are pushed to /app/mobile-security-chat, outgoing ones are read back with
 * ChatTest.stored, and timed removal and closing are driven with AppHarness.advance.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.idle;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatTest.openChat;
import static com.neusoft.snap.ChatTest.send;
import static com.neusoft.snap.ChatTest.stored;
import static com.neusoft.snap.ChatTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.activities.ImageShowActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.VoiceRecorder;
import com.neusoft.snap.views.AudioPlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.ImRoutes;

/** Burn-after-reading chat (SecurityChatActivity) and the view-once image screen (ImageShowActivity). */
@RunWith(RobolectricTestRunner.class)
public class SecretChatTest {

    /** The user picks "secret chat" in the more menu of the chat with the peer and confirms. */
    static Activity openSecret(Activity main, String userId, String name) throws Exception {
        // The secret chat entry sits in the one-to-one chat's more menu and needs a confirming
        // dialog before the screen opens.
        openChat(main, userId, name).findViewById(R.id.tv_sec_chat).performClick();
        tapDialog("确定");
        return next();
    }

    /** The peer the tests play leaves any secret chat the test opened. */
    @After
    public void peerLeaves() throws Exception {
        ImRoutes.secret(AppHarness.server(), "u1", "u2", false);
    }

    static boolean barShown(Activity sec) { return sec.findViewById(R.id.security_chat_bar_container).getVisibility() == View.VISIBLE; }

    static String title(Activity sec) { return ((android.widget.TextView) sec.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString(); }

    @Test
    public void secretTextReachesPeerAndIsBurntOnceRead() throws Exception {
        Activity sec = openSecret(login("lisi", "123456"), "u1", "张三");
        // FLAG_SECURE on the window keeps its contents out of screenshots and recordings.
        assertTrue((sec.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Invites are recorded as "sender>recipient", so u2 must have invited u1.
        assertTrue(waitFor(() -> ImRoutes.invites().contains("u2>u1"), 5000));
        ListAdapter ad = ((ListView) sec.findViewById(R.id.mListView)).getAdapter();
        List<String> seen = new ArrayList<>();
        // Every item is recorded on each change because the message is removed soon after display,
        // so a final look at the adapter would miss it.
        ad.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() {
                for (int i = 0; i < ad.getCount(); i++) seen.add(((ReceivedMessageBodyBean) ad.getItem(i)).getMessage().getMsg());
            }
        });
        JsonObject b = new JsonObject();
        b.addProperty("id", "s1");
        b.addProperty("msg", "看完即焚");
        AppHarness.server().chat("u1", "/app/mobile-security-chat", "u2", b);
        assertTrue(waitFor(() -> seen.contains("看完即焚"), 5000));
        assertTrue(waitFor(() -> ad.getCount() == 0, 5000));
        // Once burnt, the message is gone from the local database as well as the list.
        assertFalse(SnapDBManager.getInstance(sec).hasMessage("s1"));
    }

    @Test
    public void peerJoinsThenTextIsSentAndPeerLeavingStartsTheCountdown() throws Exception {
        com.neusoft.nmaf.contact.ContactHelper.openSecurityChatSelect(login("lisi", "123456"));
        Activity pick = next();
        assertTrue(waitFor(() -> ChatTest.find(pick.getWindow().getDecorView(), "张三") != null, 5000));
        ChatKindsTest.tap(pick, "张三");
        Activity sec = next();
        // The screen opened from the contact selection carries the from extra 4.
        assertEquals(4, sec.getIntent().getIntExtra("from", 0));
        assertFalse(barShown(sec));
        // With the peer absent the bar is hidden and the title counts down in seconds to leaving.
        assertTrue(waitFor(() -> title(sec).matches("对方已离线，\\d+秒后退出"), 3000));
        // The peer joining shows the input bar and the online title.
        ImRoutes.secret(AppHarness.server(), "u1", "u2", true);
        assertTrue(waitFor(() -> barShown(sec), 5000));
        assertEquals(sec.getString(R.string.online_msg), title(sec));
        send(sec, "只说一次");
        assertTrue(waitFor(() -> stored("只说一次") != null, 5000));
        // The sent text is stored as a security message addressed to u1.
        assertEquals("security", stored("只说一次").get("type").getAsString());
        assertEquals("u1", stored("只说一次").get("recipient").getAsString());
        ImRoutes.secret(AppHarness.server(), "u1", "u2", false);
        // The peer leaving again hides the bar and restarts the countdown.
        assertTrue(waitFor(() -> !barShown(sec) && title(sec).matches("对方已离线，\\d+秒后退出"), 5000));
    }

    @Test
    public void photoAndVoiceAreUploadedThenSent() throws Exception {
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        // A PNG in the public Pictures directory gives the image picker a row to list.
        try (FileOutputStream o = new FileOutputStream(new File(pics, "秘.png"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        Activity main = login("lisi", "123456");
        ImRoutes.secret(AppHarness.server(), "u1", "u2", true);
        Activity sec = openSecret(main, "u1", "张三");
        assertTrue(waitFor(() -> barShown(sec), 5000));
        File blocked = new File(Environment.getExternalStorageDirectory(), "snap_im/images"); // the compressed copy can't be written: the picked image itself is sent
        blocked.getParentFile().mkdirs();
        // A plain file takes the path the compressed copies would need as a directory.
        assertTrue(blocked.createNewFile());
        sec.findViewById(R.id.tv_picture).performClick();
        ChatKindsTest.forResult(sec, sel -> {
            ListView list = ChatKindsTest.first(sel.getWindow().getDecorView(), ListView.class);
            // The first listed image is picked and confirmed.
            list.performItemClick(list.getChildAt(0), 0, 0);
            ChatKindsTest.tap(sel, sel.getString(android.R.string.ok));
        });
        assertTrue(waitFor(() -> stored("[图片]") != null, 8000));
        JsonObject img = stored("[图片]");
        assertEquals("security", img.get("type").getAsString());
        assertEquals(0, img.getAsJsonObject("message").getAsJsonObject("fmfb").get("imgType").getAsInt());
        // The fmfb id of the sent image points to an upload with content.
        assertTrue(ImRoutes.upload(img.getAsJsonObject("message").getAsJsonObject("fmfb").get("id").getAsString()).length > 0);
        blocked.delete();
        sec.findViewById(R.id.btn_chat_voice).performClick();
        idle();
        View speak = sec.findViewById(R.id.btn_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While the button is held, the recorder's file gets an AMR header plus three bytes, 6 + 3
        // = 9 bytes, which is the upload size checked afterwards.
        Files.write(new File(VoiceRecorder.getInstance(null).getFilePath()).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(waitFor(() -> stored("[语音]") != null, 5000));
        JsonObject voice = stored("[语音]").getAsJsonObject("message").getAsJsonObject("fmfb");
        assertEquals(9, ImRoutes.upload(voice.get("id").getAsString()).length);
    }

    @Test
    public void receivedVoiceIsRemovedFiveSecondsAfterItPlayed() throws Exception {
        Activity sec = openSecret(login("lisi", "123456"), "u1", "张三");
        JsonObject f = new JsonObject(), b = new JsonObject();
        // The voice bytes are uploaded first; the returned id goes into fileInfo with the amr
        // extension and a length of 2 seconds.
        f.addProperty("id", ImRoutes.upload(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3}));
        f.addProperty("from", "file");
        f.addProperty("ext", "amr");
        f.addProperty("second", 2.0);
        b.addProperty("id", "v1");
        b.addProperty("msg", "张三的语音");
        b.add("fileInfo", f);
        AppHarness.server().chat("u1", "/app/mobile-security-chat", "u2", b);
        // The media player reports a 2000 ms duration for any source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertTrue(waitFor(() -> sec.findViewById(R.id.layout_voice) != null, 5000));
        View voice = sec.findViewById(R.id.layout_voice);
        // The tap is repeated until playback starts, since the row may not respond at once.
        assertTrue(waitFor(() -> {
            voice.performClick();
            return AudioPlayerManager.isPlaying;
        }, 5000));
        // Just past 2 s playback has ended but the message is still kept; 5 s later it is gone
        // from both the list and the database.
        AppHarness.advance(2100);
        assertFalse(AudioPlayerManager.isPlaying);
        assertTrue(SnapDBManager.getInstance(sec).hasMessage("v1"));
        AppHarness.advance(5000);
        assertEquals(0, ((ListView) sec.findViewById(R.id.mListView)).getAdapter().getCount());
        assertFalse(SnapDBManager.getInstance(sec).hasMessage("v1"));
    }

    @Test
    public void imageShowClosesAfterTtlAndIsSecure() throws Exception {
        login("zhangsan", "123456");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "once.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The ttl extra of 3000 ms sets how long the image stays open.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class).putExtra("imageUrl", "file://" + f).putExtra("ttl", 3000L);
        Activity show = Robolectric.buildActivity(ImageShowActivity.class, i).setup().get();
        assertTrue((show.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The progress bar disappearing marks the loaded image, and the screen is still open then;
        // advancing the clock by 3000 ms finishes it.
        assertTrue(waitFor(() -> show.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 5000));
        assertFalse(show.isFinishing());
        AppHarness.advance(3000);
        assertTrue(show.isFinishing());
    }
}
