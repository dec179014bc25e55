/*
 * Pull-to-refresh header that follows the PtrFrameLayout callbacks by switching a progress bar and
 * two text lines. Prepare shows the pull hint and the last-updated line. Begin shows the spinner
 * with the refreshing text and hides that line. Complete restores the pull hint and line, and
 * reset hides the spinner. Position changes only request a redraw.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

public class MyHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar progressBar;
    private TextView tipsTextView, lastUpdatedTextView;

    /**
     * Both constructors pass attrs to initView, which does not read it.
     */
    public MyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public MyHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    protected void initView(AttributeSet attrs) {
        // Inflated with attachToRoot true, so the returned view is this header itself and the
        // lookups search its children.
        View myView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_head, this, true);
        progressBar = (ProgressBar) myView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) myView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) myView.findViewById(R.id.head_lastUpdatedTextView);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike the GONE used by the other callbacks.
     */
    private void hideProgress() {
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        hideProgress();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        tipsTextView.setVisibility(VISIBLE);
        lastUpdatedTextView.setVisibility(VISIBLE);
        tipsTextView.setText(R.string.pull_to_refresh_pull_label);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);

        tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
        lastUpdatedTextView.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
        progressBar.setVisibility(GONE);

        tipsTextView.setText(R.string.pull_to_refresh_pull_label);
        lastUpdatedTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        invalidate();
    }
}
