/*
 * Header made only of a centred spinner: visible from prepare through loading, invisible after
 * completion and reset, with position changes ignored.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

/** Minimal header of the chat screens: a spinner shown while older messages load. */
public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {
    private final ProgressBar progress;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 36 dp side with a third of it above and below: at density 2, a 72 px spinner with 24 px
        // margins, 120 px tall in all.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER);
        lp.topMargin = lp.bottomMargin = size / 3;
        addView(progress, lp);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // INVISIBLE, not GONE, keeps the header's height fixed, and with it the frame's refresh
        // threshold.
        progress.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
        progress.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
    }
}
