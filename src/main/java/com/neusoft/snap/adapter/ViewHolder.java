/*
 * Caches each child view in a SparseArray stored as the parent's tag, so findViewById runs once
 * per id.
 */
package com.neusoft.snap.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 缓存View
 */
public class ViewHolder {
    public static <T extends View> T findCachedView(View parent, int id) {
        // The parent's tag must be null or a SparseArray; any other object throws
        // ClassCastException.
        SparseArray<View> cachedView = (SparseArray<View>) parent.getTag();
        if (cachedView == null) {
            cachedView = new SparseArray<View>();
            parent.setTag(cachedView);
        }

        View child = cachedView.get(id);
        if (child == null) {
            child = parent.findViewById(id);
            cachedView.put(id, child);
        }

        return (T) child;
    }
}
