/*
 * Load-more footer for a PtrFrameLayout that shows an arrow, a progress view, a hint and a
 * last-updated line. The frame drives it through the PtrUIHandler callbacks. Prepare shows the
 * arrow and starts a one-second ticker. Position changes flip the arrow and the hint when the pull
 * crosses the refresh offset. Begin swaps the arrow for the progress view and stops the ticker.
 * Complete stores the current time in shared preferences under lastUpdateKey. The last-updated
 * text appears only when a key is set and isPrepared is true. It is built from the stored time as
 * seconds, minutes, hours or a full date.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 重写底部上拉加载的view
 */
public class PtrClassicDefaultFooter extends FrameLayout implements PtrUIHandler {
    private View rotateView;

    private View progressView;

    private TextView lastUpdateView;

    protected TextView titleView;

    private String lastUpdateKey;

    private boolean isPrepared;

    /**
     * Default duration in milliseconds of each arrow flip; the attribute at index 0 of the
     * PtrClassicHeader styleable overrides it.
     */
    private int rotateAniTime = 150;

    protected RotateAnimation rotateUpAnimation;

    // 箭头向下的动画
    protected RotateAnimation rotateDownAnimation;

    // 更新最后刷新的timer
    private PtrClassicDefaultFooter.RefreshTimeTask refreshTimeTask;

    public PtrClassicDefaultFooter(Context context) {
        super(context);
        // Every constructor creates the ticker before initView; the ticker only starts when a
        // refresh is prepared.
        refreshTimeTask = new PtrClassicDefaultFooter.RefreshTimeTask();
        initView(null);
    }

    public PtrClassicDefaultFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshTimeTask = new PtrClassicDefaultFooter.RefreshTimeTask();
        initView(attrs);
    }

    public PtrClassicDefaultFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshTimeTask = new PtrClassicDefaultFooter.RefreshTimeTask();
        initView(attrs);
    }

    protected void initView(AttributeSet attrs) {
        // attrs is null from the one-argument constructor, and the default rotateAniTime then
        // stays.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.PtrClassicHeader, 0, 0);
        if (arr != null) {
            rotateAniTime = arr.getInt(0, rotateAniTime);
            arr.recycle();
        }

        // The animations are built after the duration is read, so they use it.
        initAnimations();

        View header = LayoutInflater.from(getContext()).inflate(R.layout.cube_ptr_classic_default_footer, this);
        rotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        titleView = (TextView) header.findViewById(
                R.id.ptr_classic_header_rotate_view_header_title);
        lastUpdateView = (TextView) header.findViewById(
                R.id.ptr_classic_header_rotate_view_header_last_update);
        progressView = header.findViewById(
                R.id.ptr_classic_header_rotate_view_progressbar);

        // The footer starts with both the arrow and the progress view invisible until the frame
        // calls prepare.
        hideProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping removes the pending tick, so the runnable no longer posts to this detached
        // view.
        if (refreshTimeTask != null) {
            refreshTimeTask.stop();
        }
    }

    public void setRotateAniTime(int time) {
        // A zero or unchanged time is ignored; any other value rebuilds both animations with the
        // new duration.
        if (time == rotateAniTime || time == 0) {
            return;
        }
        rotateAniTime = time;
        initAnimations();
    }

    public void setLastUpdateTimeKey(String key) {
        // Empty keys are ignored, so a key once set can't be cleared through this method.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        lastUpdateKey = key;
    }

    public void setLastUpdateTimeRelateObject(Object obj) {
        // The key is the object's class name plus "footer", e.g. com.x.ListActivity gives
        // "com.x.ListActivityfooter", so footers given instances of the same class share one
        // stored time.
        setLastUpdateTimeKey(obj.getClass().getName() + "footer");
    }

    protected void initAnimations() {
        // Up turns the arrow from 0 to -180 degrees about its centre and down reverses it;
        // fillAfter keeps the arrow at the end angle after each run.
        rotateUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(rotateAniTime);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(rotateAniTime);
        rotateDownAnimation.setFillAfter(true);
    }

    private void hideProgress() {
        hideRotateView();
        progressView.setVisibility(View.INVISIBLE);
    }

    private void hideRotateView() {
        rotateView.clearAnimation();
        rotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        hideProgress();
        // Reset marks the footer prepared, so the last-updated line can show while idle.
        isPrepared = true;
        updateLastUpdateText();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        isPrepared = true;

        updateLastUpdateText();
        // start does nothing without a key; otherwise it updates the text now and then every
        // second.
        refreshTimeTask.start();
        progressView.setVisibility(View.INVISIBLE);
        rotateView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // showPullUpHint makes the same choice, so the text matches when the pull drops back below
        // the offset.
        if (frame.isPullToRefresh()) {
            titleView.setText(getResources().getString(R.string.cube_ptr_pull_up_to_load));
        } else {
            titleView.setText(getResources().getString(R.string.cube_ptr_pull_up));
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Clearing isPrepared makes updateLastUpdateText below hide the last-updated line, and
        // stopping the ticker keeps it hidden.
        isPrepared = false;
        hideRotateView();
        progressView.setVisibility(View.VISIBLE);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.cube_ptr_loading);
        updateLastUpdateText();

        refreshTimeTask.stop();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
        // When the header's refresh completes, the footer changes nothing and saves no time.
        if (isHeader) {
            return;
        }
        hideRotateView();
        progressView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.cube_ptr_load_complete));

        // The preferences file is opened even without a key, but the time is written only when a
        // key is set. lastUpdateTime is also updated in memory, so getLastUpdateTime does not read
        // the file again.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(lastUpdateKey)) {
            lastUpdateTime = new Date().getTime();
            sharedPreferences.edit().putLong(lastUpdateKey, lastUpdateTime).commit();
        }
    }

    private void updateLastUpdateText() {
        // Either no key or a non-prepared state hides the line.
        if (TextUtils.isEmpty(lastUpdateKey) || !isPrepared) {
            lastUpdateView.setVisibility(View.GONE);
        } else {
            String text = getLastUpdateTime();
            if (TextUtils.isEmpty(text)) {
                lastUpdateView.setVisibility(View.GONE);
            } else {
                lastUpdateView.setVisibility(View.VISIBLE);
                lastUpdateView.setText(text);
            }
        }
    }

    private String getLastUpdateTime() {
        // -1 marks an unknown time: the stored value is read once, lazily, and stays -1 if nothing
        // was stored.
        if (lastUpdateTime == -1 && !TextUtils.isEmpty(lastUpdateKey)) {
            lastUpdateTime = getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE).getLong(lastUpdateKey, -1);
        }
        if (lastUpdateTime == -1) {
            return null;
        }
        // A stored time in the future or less than a second ago produces no text.
        long diffTime = new Date().getTime() - lastUpdateTime;
        int seconds = (int) (diffTime / 1000);
        if (diffTime < 0) {
            return null;
        }
        if (seconds <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.cube_ptr_last_update));

        // Example: 45 s gives 45 plus the seconds-ago text. 3700 s gives 61 minutes, above 60, so
        // 1 hour. 90000 s gives 1500 minutes and 25 hours, above 24, so the stored date is
        // formatted instead. Exactly 60 minutes still reads as minutes, and exactly 24 hours as
        // hours.
        if (seconds < 60) {
            sb.append(seconds + getContext().getString(R.string.cube_ptr_seconds_ago));
        } else {
            int minutes = (seconds / 60);
            if (minutes > 60) {
                int hours = minutes / 60;
                if (hours > 24) {
                    Date date = new Date(lastUpdateTime);
                    sb.append(dateFormat.format(date));
                } else {
                    sb.append(hours + getContext().getString(R.string.cube_ptr_hours_ago));
                }

            } else {
                sb.append(minutes + getContext().getString(R.string.cube_ptr_minutes_ago));
            }
        }


        return sb.toString();
    }

    /**
     * One format shared by all footers, used only for times more than 24 hours old.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * -1 means not yet loaded or never stored; getLastUpdateTime fills it in.
     */
    private long lastUpdateTime = -1;

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        // load more
        final int mOffsetToLoadMore = frame.getOffsetToRefresh();
        // The hint flips only when the position crosses getOffsetToRefresh between two consecutive
        // updates, and only while touched in the prepare status.
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Example with an offset of 100: moving from 105 to 95 shows the pull hint and turns the
        // arrow back, and 95 to 105 shows the release hint and flips the arrow up. A position
        // equal to the offset counts on the near side, so 100 to 99 crosses but 100 to 100 does
        // not.
        if (currentPos < mOffsetToLoadMore && lastPos >= mOffsetToLoadMore) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                showPullUpHint(frame);
                if (rotateView != null) {
                    rotateView.clearAnimation();
                    rotateView.startAnimation(rotateDownAnimation);
                }
            }
        } else if (currentPos > mOffsetToLoadMore && lastPos <= mOffsetToLoadMore) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                showReleaseHint(frame);
                if (rotateView != null) {
                    rotateView.clearAnimation();
                    rotateView.startAnimation(rotateUpAnimation);
                }
            }
        }
    }

    private void showReleaseHint(PtrFrameLayout frame) {
        // In pull-to-refresh mode the text from prepare stays and only the arrow flips.
        if (!frame.isPullToRefresh()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.cube_ptr_release_to_load);
        }
    }

    private void showPullUpHint(PtrFrameLayout frame) {
        titleView.setVisibility(View.VISIBLE);
        if (frame.isPullToRefresh()) {
            titleView.setText(getResources().getString(R.string.cube_ptr_pull_up_to_load));
        } else {
            titleView.setText(getResources().getString(R.string.cube_ptr_pull_up));
        }
    }

    private class RefreshTimeTask implements Runnable {

        /**
         * run reposts itself only while this is true; stop clears it and removes any pending post.
         */
        private boolean running = false;

        private void start() {
            // Without a key there is no stored time to show, so the ticker never starts.
            if (TextUtils.isEmpty(lastUpdateKey)) {
                return;
            }
            running = true;
            // The first update runs at once; later ones are posted through this view one second
            // apart.
            run();
        }

        private void stop() {
            running = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            updateLastUpdateText();
            if (running) {
                postDelayed(this, 1000 * 1);
            }
        }
    }

}
