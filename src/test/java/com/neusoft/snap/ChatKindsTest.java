/*
 * Checks chat features beyond plain text by driving the logged-in app and then reading both the
 * screens and what the stub server stored or received. Most tests act as one user in a chat, then
 * call relogin to switch to the peer and check what that side sees. The helpers defined here build
 * the screens the app starts for a result, tap by visible text, find views by type, pick list rows
 * and read a stored message's file part; ChatMediaTest uses them as well. Each test begins with
 * login, which runs launch and so resets the app's singletons before the test acts.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.idle;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatTest.find;
import static com.neusoft.snap.ChatTest.longPress;
import static com.neusoft.snap.ChatTest.openChat;
import static com.neusoft.snap.ChatTest.relogin;
import static com.neusoft.snap.ChatTest.send;
import static com.neusoft.snap.ChatTest.stored;
import static com.neusoft.snap.ChatTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.utils.VoiceRecorder;
import com.neusoft.snap.views.AudioPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import stubserver.ImRoutes;

/** The kinds of chat messages (voice, image, card, link), the more menu, the long-press actions and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatKindsTest {

    /** Builds the screen the app started for a result, lets the test drive it, then hands its result back. */
    static Activity forResult(Activity from, java.util.function.Consumer<Activity> drive) throws Exception {
        // The looper is drained first so that a pending startActivityForResult has been recorded;
        // if the app started nothing, i is null and the next line throws.
        idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the shadow's list, so a later next() will
        // not build this same screen again.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        idle();
        drive.accept(a);
        idle();
        // Hands the built screen's result code and data to the caller's onActivityResult, as the
        // platform does when a result screen finishes; without this step the caller never learns
        // what the user chose.
        shadowOf(from).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        return a;
    }

    /**
     * Finds the view that shows the text, then climbs to the nearest ancestor with a click
     * listener, because the text often sits inside a row or button layout that owns the listener.
     * The text must be on screen: a null from find, or reaching the root without any listener,
     * throws.
     */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Searches depth-first, parent before children, so it returns the first view of that type in
     * layout order, or null when there is none.
     */
    static <T extends View> T first(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T t = first(((android.view.ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the row of a list on the screen whose texts hold the text (also rows scrolled out of view). */
    static boolean pickRow(Activity a, String text) {
        // Only the list with id recent_list is searched; on a screen without it the loop does not
        // run and the method returns false.
        ListView l = a.findViewById(R.id.recent_list);
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh row view instead of reading the list's children, so
            // rows scrolled out of view are found as well; the click then goes to that row view.
            View v = l.getAdapter().getView(i, null, l);
            if (find(v, text) != null) {
                v.performClick();
                idle();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the fmfb part of the stored message with that text, or null while the server has
     * stored none; tests poll it until the upload has finished and the part carries an id.
     */
    static JsonObject file(String text) {
        JsonObject m = stored(text);
        return m == null ? null : m.getAsJsonObject("message").getAsJsonObject("fmfb");
    }

    @Test
    public void voiceIsRecordedSentStoredAndPlayed() throws Exception {
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        chat.findViewById(R.id.btn_chat_voice).performClick();
        idle();
        View speak = chat.findViewById(R.id.btn_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // After the down event the test reads the recorder's file path and writes the recording's
        // 9 bytes into that file itself.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String path = VoiceRecorder.getInstance(null).getFilePath();
        Files.write(new File(path).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3}); // what the microphone gives
        // Holds the press for 1.1 seconds of real time before the release; the release is what
        // leads to the upload that the next check waits for.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits until the stored voice message has an id in its file part, which shows the file
        // went up and not just the message text.
        assertTrue(waitFor(() -> file("[语音]") != null && file("[语音]").has("id"), 5000));
        JsonObject f = file("[语音]");
        // The 9 bytes written above must arrive unchanged at the server.
        assertEquals(9, ImRoutes.upload(f.get("id").getAsString()).length);
        Activity chatB = openChat(relogin(chat, "lisi"), "u1", "张三");
        assertTrue(waitFor(() -> chatB.findViewById(R.id.layout_voice) != null, 5000));
        // Gives every media source a 2000 ms length and no prepare delay, so the shadow player can
        // prepare and play the voice.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        View voice = chatB.findViewById(R.id.layout_voice);
        // The click is repeated on each poll until the player's playing flag is set.
        assertTrue(waitFor(() -> {
            voice.performClick();
            return AudioPlayerManager.isPlaying;
        }, 5000));
        // Reads the current speaker setting first, so the test taps whichever dialog entry
        // switches to the other mode: with the speaker on it taps the earpiece entry and then
        // expects false.
        boolean speaker = com.neusoft.nmaf.im.UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker();
        voice.performLongClick();
        idle();
        tapDialog(speaker ? "已切换为听筒播放" : "已切换为扬声器播放");
        assertEquals(!speaker, com.neusoft.nmaf.im.UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker());
    }

    @Test
    public void pickedImageIsUploadedAndShownToTheOtherSide() throws Exception {
        // Puts a 64 by 48 PNG into the public pictures folder, so the image selector has an entry
        // to pick.
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(new File(pics, "花.png"))) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        chat.findViewById(R.id.tv_picture).performClick();
        // In the selector, picks the first row and confirms with the platform's OK text; forResult
        // then passes the selection back to the chat.
        forResult(chat, sel -> {
            ListView list = first(sel.getWindow().getDecorView(), ListView.class);
            list.performItemClick(list.getChildAt(0), 0, 0);
            tap(sel, sel.getString(android.R.string.ok));
        });
        assertTrue(waitFor(() -> file("[图片]") != null, 8000));
        // Non-empty content at the server shows that the image itself was uploaded, not only its
        // message.
        assertTrue(ImRoutes.upload(file("[图片]").get("id").getAsString()).length > 0);
        Activity chatB = openChat(relogin(chat, "lisi"), "u1", "张三");
        // isShown requires the view and all of its ancestors to be visible, so a hidden view does
        // not count.
        assertTrue(waitFor(() -> chatB.findViewById(R.id.iv_picture) != null && chatB.findViewById(R.id.iv_picture).isShown(), 5000));
        chatB.findViewById(R.id.iv_picture).performClick();
        Activity pager = next();
        assertEquals("ImagePagerActivity", pager.getClass().getSimpleName());
        assertTrue(waitFor(() -> pager.findViewById(R.id.subImage) != null, 5000));
    }

    @Test
    public void longPressCollectCopyAndForward() throws Exception {
        Activity main = login("zhangsan", "123456");
        // Messaging 王五 first puts that chat into the recent list, so the forward picker can offer
        // it as a target later on.
        send(openChat(main, "u3", "王五"), "在吗");
        Activity chat = openChat(main, "u2", "李四");
        send(chat, "值得收藏");
        assertTrue(waitFor(() -> stored("值得收藏") != null, 5000));
        // Counts u1's collections beforehand, so the check below needs exactly one more rather
        // than any number.
        int before = stubserver.AccountRoutes.collectionIds("u1").size();
        longPress(chat, "值得收藏");
        tapDialog("收藏");
        assertTrue(waitFor(() -> stubserver.AccountRoutes.collectionIds("u1").size() == before + 1, 5000));
        longPress(chat, "值得收藏");
        tapDialog("复制");
        android.content.ClipboardManager cb = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("值得收藏", cb.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(chat, "值得收藏");
        tapDialog("转发");
        Activity pick = next();
        // Polled until the recent list holds the 王五 row and it has been tapped.
        assertTrue(waitFor(() -> pickRow(pick, "王五"), 5000));
        tapDialog("确定");
        stubserver.StubServer srv = AppHarness.server();
        // Exactly one message to u3 with this text must reach the server; the earlier 在吗 has
        // different text, so only the forward counts.
        assertTrue(waitFor(() -> ImRoutes.messages(srv).stream().filter(m -> m.get("recipient").getAsString().equals("u3")
                && m.getAsJsonObject("message").get("msg").getAsString().equals("值得收藏")).count() == 1, 5000));
    }

    /**
     * Removes the next started intent and names it by its short class name with everything up to
     * the last dot stripped, so ".x.ImageSelectorActivity" becomes "ImageSelectorActivity". An
     * intent without a component, such as the camera's, is named by its action; when nothing was
     * started the result is null.
     */
    static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void contactCardIsSentAndOpensTheContact() throws Exception {
        Activity chat = openChat(login("zhangsan", "123456"), "u3", "王五");
        // The card entry opens a member picker, and tapping 李四 there sends a card for that
        // contact.
        chat.findViewById(R.id.tv_card).performClick();
        Activity sel = next();
        assertTrue(waitFor(() -> find(sel.getWindow().getDecorView(), "李四") != null, 5000));
        tap(sel, "李四");
        assertTrue(waitFor(() -> stored("[名片]") != null, 5000));
        Activity chatB = openChat(relogin(chat, "wangwu"), "u1", "张三");
        assertTrue(waitFor(() -> chatB.findViewById(R.id.card_layout) != null, 5000));
        assertTrue(AppHarness.texts(chatB).contains("李四"));
        chatB.findViewById(R.id.card_layout).performClick();
        Activity detail = next();
        assertEquals("ContactDetailInfoActivity", detail.getClass().getSimpleName());
        // The card opens u2, the contact 李四 picked above, not the peer of the chat it came from.
        assertEquals("u2", detail.getIntent().getStringExtra("userId"));
    }

    @Test
    public void urlInTextIsALinkOpeningTheWebView() throws Exception {
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        send(chat, "看 http://www.baidu.com 吧");
        assertTrue(waitFor(() -> find(chat.getWindow().getDecorView(), "看 http://www.baidu.com 吧") != null, 5000));
        android.widget.TextView tv = (android.widget.TextView) find(chat.getWindow().getDecorView(), "看 http://www.baidu.com 吧");
        // Exactly one clickable span means the URL inside the text is linked and the rest of the
        // text is not.
        android.text.style.ClickableSpan[] spans = ((android.text.Spanned) tv.getText()).getSpans(0, tv.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(tv);
        Activity web = next();
        assertEquals("H5AppActivity", web.getClass().getSimpleName());
        assertEquals("http://www.baidu.com", web.getIntent().getStringExtra("H5_URL"));
    }

    @Test
    public void moreMenuEntriesOpenTheirScreensAndLocationIsRefused() throws Exception {
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        // Parallel arrays pair each more-menu entry with the name started() must report; the
        // camera entry is matched by its action because it starts an intent without a component.
        int[] ids = {R.id.tv_camera, R.id.tv_picture, R.id.tv_card, R.id.tv_pan, R.id.tv_meet_voice};
        String[] want = {"android.media.action.IMAGE_CAPTURE", "ImageSelectorActivity", "SelectMembersActivity", "OnlineDiskActivity", "TeleconfrenceActivity"};
        for (int k = 0; k < ids.length; k++) {
            chat.findViewById(ids[k]).performClick();
            idle();
            assertEquals(want[k], started());
        }
        // The video meeting entry first shows a dialog, and its entry with the same label must
        // start the meeting screen.
        chat.findViewById(R.id.tv_meet_video).performClick();
        tapDialog(chat.getString(R.string.chat_more_meet_video));
        assertEquals("TeleconfrenceActivity", started());
        chat.findViewById(R.id.tv_sec_chat).performClick();
        tapDialog("确定");
        assertEquals("SecurityChatActivity", started());
        chat.findViewById(R.id.tv_location).performClick();
        // Confirms on the location screen at once; with no location fix set in this test, the chat
        // must show the unable-to-get-location toast.
        forResult(chat, loc -> ((com.neusoft.libuicustom.SnapTitleBar) loc.findViewById(R.id.title_bar)).getRightLayout().performClick());
        assertEquals(chat.getString(R.string.unable_to_get_loaction), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensFromMine() throws Exception {
        Activity main = login("zhangsan", "123456");
        // The settings tab must be shown before its about entry can be clicked.
        main.findViewById(R.id.btn_container_setting).performClick();
        idle();
        main.findViewById(R.id.as_snap).performClick();
        Activity about = next();
        assertEquals("AboutActivity", about.getClass().getSimpleName());
    }
}
