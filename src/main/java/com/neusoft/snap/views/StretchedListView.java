/*
 * Watches the adapter and, on every data change, removes all children and asks the adapter for a
 * new view for each position. Each view is added in order with a click handler that reports its
 * position and id. Views are never recycled, so every change rebuilds all of them.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** Non-scrolling list: lays out every view of its adapter in a LinearLayout and reports taps on them. */
public class StretchedListView extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(StretchedListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private ItemClickListener itemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }
    };

    public StretchedListView(Context context) {
        super(context);
    }

    public StretchedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this view.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        layoutItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    private void layoutItems() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing a null convertView makes the adapter build every view from scratch.
            final View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener is read at click time, so a listener set later also works
                        // for children that already exist. Each handler keeps the position it was
                        // created with.
                        itemClickListener.onItemClick(StretchedListView.this, child, position, adapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }
}
