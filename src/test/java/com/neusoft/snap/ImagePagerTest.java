/*
 * Covers sending a gallery photo with its original, then viewing, saving and sharing it on the
 * receiving side. A PNG is placed behind a MediaStore entry so the chat's photo strip offers it,
 * and the upload on the stub is compared byte for byte with the file. The other user then opens
 * the image in the pager, loads the original and uses the long-press menu, which hold reaches by a
 * simulated touch held past the long-press delay.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.idle;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.ChatKindsTest.file;
import static com.neusoft.snap.ChatTest.openChat;
import static com.neusoft.snap.ChatTest.relogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.ImRoutes;

/** The image pager: view original, then save and share from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

    /** The user holds a finger on the shown image (the screen is drawn first) and gets the image menu. */
    static android.app.Dialog hold(SubsamplingScaleImageView image) {
        // SubsamplingScaleImageView starts loading its image when drawn, so the view is drawn into
        // this offscreen canvas on each poll until isReady turns true.
        Canvas screen = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(waitFor(() -> {
            image.draw(screen);
            return image.isReady();
        }, 5000));
        // A down event at (5,5), then 700 ms on the clock before the up event at the same point;
        // that is longer than the platform's long-press timeout, so the press counts as long.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHarness.advance(700);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The menu is the latest dialog; it must be showing because the caller taps buttons inside
        // it.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void originalIsViewedThenSavedAndShared() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The inserted row's DATA column gives the file path the app reads, and the PNG is written
        // there so the gallery entry has real bytes.
        ContentValues v = new ContentValues(); // a photo in the device's gallery
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "原图.png");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Cursor q = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
        q.moveToFirst();
        File png = new File(q.getString(q.getColumnIndex(MediaStore.Images.Media.DATA)));
        // The folder named by DATA may not exist yet, so it is created before writing.
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            // A 64 by 48 image compressed losslessly; these exact bytes are later compared with
            // the upload and with the saved copy.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        Activity chat = openChat(login("zhangsan", "123456"), "u2", "李四");
        chat.findViewById(R.id.btn_chat_add).performClick();
        AppHarness.advance(100);
        RecyclerView strip = chat.findViewById(R.id.id_list_chat_photo);
        assertTrue(waitFor(() -> strip.getChildCount() > 0, 5000));
        // Selects the first photo in the strip, then sends it; the next lines check that the stub
        // got an image with an original.
        strip.getChildAt(0).performClick();
        chat.findViewById(R.id.chat_add_pic_sendtwo).performClick();
        // Waits for the file record and for its id, which the upload lookup below needs.
        assertTrue(waitFor(() -> file("[图片]") != null && file("[图片]").has("id"), 8000));
        assertEquals(1, file("[图片]").get("haveOriginal").getAsInt());
        byte[] bytes = ImRoutes.upload(file("[图片]").get("id").getAsString());
        assertArrayEquals(Files.readAllBytes(png.toPath()), bytes);

        // Switches to user lisi and opens the chat with u1, the sender.
        Activity chatB = openChat(relogin(chat, "lisi"), "u1", "张三");
        assertTrue(waitFor(() -> chatB.findViewById(R.id.iv_picture) != null && chatB.findViewById(R.id.iv_picture).isShown(), 5000));
        chatB.findViewById(R.id.iv_picture).performClick();
        Activity pager = next();
        View original = pager.findViewById(R.id.large_img_original);
        assertTrue(waitFor(original::isShown, 5000));
        // Tapping the button loads the original, after which the button is gone.
        original.performClick();
        assertEquals(View.GONE, original.getVisibility());
        String key = MessageUtils.getChatKeyByType("u1", "user");
        // Reads the image message back from the app's own database under the chat key of user u1
        // and checks that its record state is now 1.
        assertEquals(1, SnapDBManager.getInstance(pager).getMessagesByMediaType(key, "user", "image").get(0).getRecordState());

        SubsamplingScaleImageView image = pager.findViewById(R.id.subImage);
        hold(image).findViewById(R.id.image_operate_save).performClick();
        idle();
        // Exactly one file is saved, holding the same bytes as the upload.
        File[] saved = AppConfig.getImageSaveDir().listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));

        hold(image).findViewById(R.id.image_operate_share).performClick();
        // Sharing starts a chooser, and the send Intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }
}
