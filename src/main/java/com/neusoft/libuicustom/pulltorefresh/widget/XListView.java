/*
 * A ListView whose hidden header grows as the user drags down at the top of the list and whose
 * footer label starts a load-more. Dragging grows the header, and releasing it past its resting
 * height starts a refresh; otherwise it collapses. A load-more starts when the footer is tapped or
 * when scrolling stops on the last row. The refreshing and loading flags block repeat calls to the
 * listener until stopRefresh or stopLoadMore clears them. A load-more is refused while a refresh
 * is running.
 */
package com.neusoft.libuicustom.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** ListView with a pull-down refresh header and a load-more footer (tap, or automatic at the end of the list). */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onRefresh comes from a release past the threshold or from autoRefresh; onLoadMore comes from
     * a footer tap or from automatic loading at the end of the list.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private XListViewListener listener;
    private final LinearLayout header;
    private final TextView hintView, timeView, footer;
    private final int headerContentHeight;
    private float lastY = -1;
    private boolean refreshEnabled = true, refreshing, loadEnabled, autoLoad = true, loading, footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        // The header's resting height in pixels is 60 dp, so density 2 gives 120 px; it is also
        // the pull distance past which a release starts a refresh.
        headerContentHeight = (int) (60 * d);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        timeView = new TextView(context);
        timeView.setTextSize(12);
        header.addView(hintView);
        header.addView(timeView);
        // The header starts at height 0, so it stays invisible until pulled; setHeaderHeight
        // changes these same layout params.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, (int) (12 * d), 0, (int) (12 * d));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The view registers itself through super because onScrollStateChanged drives the
        // automatic load-more.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        loading = false;
        // The footer is added once; disabling later only hides it and clears its text.
        if (enable && !footerAdded) {
            addFooterView(footer);
            footerAdded = true;
        }
        footer.setVisibility(enable ? VISIBLE : GONE);
        footer.setText(enable ? "查看更多" : "");
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    public void setRefreshTime(String time) {
        timeView.setText(time);
    }

    public void autoRefresh() {
        if (!refreshEnabled || refreshing) return;
        setHeaderHeight(headerContentHeight);
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        if (loadEnabled) footer.setText("查看更多");
    }

    private void startRefresh() {
        refreshing = true;
        hintView.setText("正在刷新...");
        if (listener != null) listener.onRefresh();
    }

    private void startLoadMore() {
        // Taps and scroll events that arrive while loading, refreshing or disabled are ignored, so
        // the listener gets one onLoadMore per stopLoadMore.
        if (!loadEnabled || loading || refreshing) return;
        loading = true;
        footer.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = Math.max(0, height);
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The header grows by the finger's movement divided by 1.8, so a 90 px drag adds
                // 50 px.
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = header.getLayoutParams().height;
                // The drag is taken over only at the top of the list, either while the header is
                // already showing or when pulling down; pushing up shrinks the header to 0 before
                // normal scrolling resumes.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || delta > 0)) {
                    setHeaderHeight((int) (visible + delta / 1.8f));
                    hintView.setText(header.getLayoutParams().height > headerContentHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the first row pinned while the header grows, and returning true stops
                    // the list from scrolling as well.
                    setSelection(0);
                    return true;
                }
                break;
            // Up, cancel and any other action end the drag.
            default:
                lastY = -1;
                if (!refreshing && header.getLayoutParams().height > 0) {
                    // A header pulled past its resting height snaps back to it and starts a
                    // refresh; a shorter pull collapses to 0.
                    if (refreshEnabled && header.getLayoutParams().height > headerContentHeight) {
                        setHeaderHeight(headerContentHeight);
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this fires when the footer or last row
        // is visible after scrolling stops.
        if (autoLoad && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
