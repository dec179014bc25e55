/*
 * Shows one image from the "imageUrl" extra full screen through Universal Image Loader and closes
 * when the image is tapped. A positive "ttl" extra turns on a timed path: the window is marked
 * secure, and once loading completes, a delayed message to FinishHandler closes the activity after
 * ttl milliseconds. onCreate builds the display options, configures the shared loader, and then
 * calls loadImage, whose listener drives the progress overlay and the timer.
 */
package com.neusoft.snap.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class ImageShowActivity extends NmafFragmentActivity {

    /**
     * Receives the delayed close message. Because it holds the activity only weakly, an activity
     * that has already gone can be collected while the message still waits, and the message then
     * does nothing.
     */
    static class FinishHandler extends Handler {
        WeakReference<ImageShowActivity> activityRef;
        FinishHandler(ImageShowActivity activity) {
            activityRef = new WeakReference<ImageShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageShowActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Only what == 1, sent from onLoadingComplete, closes the activity; other codes
                // fall through untouched.
                case 1: {
                    activity.finish();
                    break;
                }
            }
        }
    }

    private TouchImageView imageView;
    private RelativeLayout progressBar;
    private String imageUrl = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * How long the image stays visible, in milliseconds, read from the "ttl" extra; 0 or an absent
     * extra means it stays until tapped.
     */
    private long ttlMillis;
    private FinishHandler finishHandler = new FinishHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imageshow_layout);

        imageView = (TouchImageView)findViewById(R.id.myImage);
        progressBar = (RelativeLayout)findViewById(R.id.progress_bar);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                System.gc();
            }
        });

        imageUrl = getIntent().getStringExtra("imageUrl");
        // The default of 0 keeps ordinary images on the untimed path; for example, ttl 5000 closes
        // the screen five seconds after the image finishes loading.
        ttlMillis = getIntent().getLongExtra("ttl", 0);
        if (ttlMillis > 0) {
            // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays,
            // and it is applied only to timed images.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Empty or failed URIs fall back to the launcher icon. RGB_565 uses two bytes per pixel
        // instead of the four of ARGB_8888, at the cost of transparency.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0).showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // One loader thread serves the newest request first, and disk cache files are named by an
        // MD5 hash of the URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(1)
                .threadPriority(3).tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).defaultDisplayImageOptions(displayOptions).build();
        imageLoader.init(config);
        // Dropping the memory cache releases bitmaps decoded earlier before this image is loaded.
        imageLoader.clearMemoryCache();
        loadImage(imageUrl, imageView);
    }

    private void loadImage(final String path, final ImageView imageview) {
        imageLoader.displayImage(path, imageview, displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Toast.makeText(ImageShowActivity.this, R.string.get_imageinfo_failed, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                System.gc();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progressBar.setVisibility(View.GONE);
                // The countdown starts here rather than in onCreate, so download time does not
                // shorten the viewing time.
                if (ttlMillis > 0) {
                    // 阅后即焚
                    Message msg = new Message();
                    msg.what = 1;
                    finishHandler.sendMessageDelayed(msg, ttlMillis);
                }
            }
        });
    }
}
