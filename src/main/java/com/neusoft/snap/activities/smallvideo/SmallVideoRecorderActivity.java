/*
 * Hands video recording to the device's camera app with a 10-second limit, writing to a .mp4 named
 * by the current time in the app's photo directory. On return, a non-empty file gets a JPEG
 * thumbnail saved beside it, and both paths go back as video_uri and video_screenshot. Any other
 * outcome finishes without setting a result, and the screen closes at once when no camera app
 * exists.
 */
package com.neusoft.snap.activities.smallvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.snap.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录制小视频(相机应用, 最长10秒), 返回 video_uri(视频路径)和 video_screenshot(首帧截图路径)
 */
public class SmallVideoRecorderActivity extends NmafFragmentActivity {

    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is the millisecond time, and the screenshot reuses it; for example 123.mp4
        // gives 123.jpg.
        video = new File(AppConfig.getPhotoDir(), System.currentTimeMillis() + ".mp4");
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, video))
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10), 1);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The length check catches camera apps that report OK without writing anything to the
        // output file.
        if (resultCode == RESULT_OK && video.length() > 0) {
            File shot = new File(video.getParent(), video.getName().replace(".mp4", ".jpg"));
            // If no frame can be read, the .jpg is still created empty, and its path is still
            // returned.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            try (FileOutputStream out = new FileOutputStream(shot)) {
                if (frame != null) {
                    // JPEG at quality 80 out of 100.
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, new Intent().putExtra("video_uri", video.getPath()).putExtra("video_screenshot", shot.getPath()));
        }
        finish();
    }
}
