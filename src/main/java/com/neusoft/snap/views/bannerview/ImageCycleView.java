/*
 * Stacks a ViewPager with a centered row of dots along the bottom. setImageResources builds one
 * dot per item and a pager adapter that creates an image per page, loads it through the listener's
 * displayImage and reports taps through onImageClick. A Runnable on the main thread moves to the
 * next page every CYCLE_DELAY ms while cycling is true, wrapping from the last page to the first.
 * startImageCycle and stopImageCycle toggle that flag and the posted callback, and detaching from
 * the window stops cycling.
 */
package com.neusoft.snap.views.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/** Banner: pages of images with dot indicators that advance by themselves every few seconds while cycling. */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView, DisplayImageOptions options);

        void onImageClick(BannerItem item, int position, View imageView);
    }

    /**
     * The delay between page changes, in milliseconds.
     */
    private static final long CYCLE_DELAY = 3000;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One options instance is shared by every page and asks for both memory and disk caching.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private List<BannerItem> items = new ArrayList<BannerItem>();
    private ImageCycleViewListener listener;
    private boolean cycling;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // Checking the flag stops a run that was already queued after stopImageCycle. With
            // fewer than two items the Runnable returns without reposting, so cycling only resumes
            // through startImageCycle.
            if (!cycling || items.size() < 2) return;
            // The modulo wraps around, so with 4 items page 3 moves on to page 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dot for the selected page is fully opaque and the others are drawn at 40%
                // alpha.
                for (int i = 0; i < dots.getChildCount(); i++) dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
            }
        });
    }

    public void setImageResources(List<BannerItem> items, ImageCycleViewListener listener) {
        // The list must not be null, because its size is read right below. The pager adapter reads
        // this field for the page count and for each page's item.
        this.items = items;
        this.listener = listener;
        dots.removeAllViews();
        // Dots are 6 dp squares with half that as side margins and the full size above and below.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundColor(0xFFFFFFFF);
            dot.setAlpha(i == 0 ? 1f : 0.4f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, lp);
        }
        // A new adapter is set on every call, so all pages are rebuilt for the new items.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ImageCycleView.this.items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page gets a new ImageView, and destroyItem removes it again, so page views
                // are not reused.
                final ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final BannerItem item = ImageCycleView.this.items.get(position);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so the one given in the latest
                        // setImageResources call receives the tap.
                        if (ImageCycleView.this.listener != null) ImageCycleView.this.listener.onImageClick(item, position, image);
                    }
                });
                if (ImageCycleView.this.listener != null) ImageCycleView.this.listener.displayImage(item.getImageUrl(), image, options);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starting again after new data also resets the wait before the first automatic page
        // change.
        startImageCycle();
    }

    public void startImageCycle() {
        // Removing the pending callback first stops repeated starts from queuing the Runnable
        // twice, which would advance pages faster.
        handler.removeCallbacks(cycle);
        cycling = true;
        handler.postDelayed(cycle, CYCLE_DELAY);
    }

    public void stopImageCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the handler from advancing a pager that is no longer on screen.
        stopImageCycle();
        super.onDetachedFromWindow();
    }
}
