/*
 * Gives XListView a refresh-only listener: refresh is forwarded to the caller's callback and
 * load-more is ignored. Callers end the refresh with onRefreshComplete.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.libuicustom.pulltorefresh.widget.XListView;

/** Pull-down-to-refresh ListView (no load-more footer). */
public class PullToRefreshListViewGai extends XListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListViewGai(Context context) {
        super(context);
    }

    public PullToRefreshListViewGai(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set before. The listener must not be null, because onRefresh calls it
     * without a check.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        setXListViewListener(new XListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    public void onRefreshComplete() {
        stopRefresh();
    }
}
