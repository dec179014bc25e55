/*
 * Header or footer view whose spinner and title follow the PtrUIHandler callbacks from
 * PtrFrameLayout; it learns its role by comparing itself with the frame's footer view. When a key
 * is set, completion stores the current time in shared preferences under that key, and the next
 * prepare shows it below the title.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

/** Header (or footer) of a PtrFrameLayout: spinner plus a hint that follows the pull state, and the last update time. */
public class PtrHeaderView extends LinearLayout implements PtrUIHandler {
    private final ProgressBar progress;
    private final TextView title;
    private final TextView lastUpdate;
    private String lastUpdateKey;

    public PtrHeaderView(Context context) {
        this(context, null);
    }

    public PtrHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels: at density 2, pad is 24 and the spinner a 48 px square.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(pad * 2, pad * 2));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        title = new TextView(context);
        lastUpdate = new TextView(context);
        lastUpdate.setTextSize(12);
        texts.addView(title);
        texts.addView(lastUpdate);
        addView(texts);
        // Spinner and time start hidden; only onUIRefreshPrepare and onUIRefreshBegin reveal them.
        progress.setVisibility(GONE);
        lastUpdate.setVisibility(GONE);
    }

    public void setLastUpdateTimeKey(String key) {
        lastUpdateKey = key;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE);
    }

    private boolean isFooter(PtrFrameLayout frame) {
        return frame.getFooterView() == this;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progress.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progress.setVisibility(GONE);
        title.setText(isFooter(frame) ? R.string.cube_ptr_pull_up : R.string.pull_to_refresh_pull_label);
        // -1 marks no saved time; an empty or null key skips the read, and any non-positive time
        // hides the line.
        long time = TextUtils.isEmpty(lastUpdateKey) ? -1 : prefs().getLong(lastUpdateKey, -1);
        lastUpdate.setVisibility(time > 0 ? VISIBLE : GONE);
        if (time > 0) {
            lastUpdate.setText(getContext().getString(R.string.cube_ptr_last_update) + DateFormat.format("MM-dd HH:mm", time));
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
        title.setText(isFooter(frame) ? R.string.cube_ptr_loading : R.string.pull_to_refresh_refreshing_label);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
        progress.setVisibility(GONE);
        title.setText(isHeader ? R.string.cube_ptr_refresh_complete : R.string.cube_ptr_load_complete);
        // Stored at completion, so the new time appears at the next prepare, not now; apply()
        // writes in the background.
        if (!TextUtils.isEmpty(lastUpdateKey)) prefs().edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Hints change only while the finger is down in PREPARE and the frame waits for release;
        // with pullToRefresh the refresh starts at the threshold, so no release hint is shown.
        if (!isUnderTouch || status != PtrFrameLayout.PTR_STATUS_PREPARE || frame.isPullToRefresh()) return;
        int offset = frame.getOffsetToRefresh();
        boolean footer = isFooter(frame);
        // Text changes only on crossing the threshold: with 120, a move from 110 to 125 shows the
        // release text, and from 125 back to 118 the pull text again.
        if (indicator.getCurrentPosY() >= offset && indicator.getLastPosY() < offset) {
            title.setText(footer ? R.string.cube_ptr_release_to_load : R.string.cube_ptr_release_to_refresh);
        } else if (indicator.getCurrentPosY() < offset && indicator.getLastPosY() >= offset) {
            title.setText(footer ? R.string.cube_ptr_pull_up : R.string.pull_to_refresh_pull_label);
        }
    }
}
