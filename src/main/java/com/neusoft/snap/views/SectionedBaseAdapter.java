/*
 * Flattens sections into the single run of positions that ListView uses. Each section takes one
 * header row plus getCountForSection items. locate walks the sections to turn a flat position back
 * into a section and an index within it. getView, getItem, getItemId and the view type all branch
 * on whether locate reports a header.
 */
package com.neusoft.snap.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Adapter of sections for PinnedHeaderListView: each section is a header row followed by its items. */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        // Adds one row per section for its header, so sections of 2 and 0 items give 3 + 1 = 4
        // rows.
        for (int i = 0; i < getSectionCount(); i++) count += getCountForSection(i) + 1;
        return count;
    }

    /** {section, position in section}; position -1 is the section header. */
    private int[] locate(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            int size = getCountForSection(s) + 1;
            // Example with section 0 holding 2 items: position 0 is its header and positions 1 and
            // 2 are its items. Position 3 becomes 0 in section 1, which is its header, and
            // position 4 is item 0 of section 1. Each call walks from the first section, so the
            // cost grows with the number of sections.
            if (position < size) return new int[]{s, position - 1};
            position -= size;
        }
        // Positions past the last row give section -1, which PinnedHeaderListView treats as no
        // section to pin.
        return new int[]{-1, -1};
    }

    public boolean isSectionHeader(int position) {
        return locate(position)[1] == -1;
    }

    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    public int getPositionInSectionForPosition(int position) {
        return locate(position)[1];
    }

    @Override
    public Object getItem(int position) {
        int[] p = locate(position);
        // Header rows have no item of their own, so getItem returns null for them and getItemId
        // returns -1.
        return p[1] < 0 ? null : getItem(p[0], p[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] p = locate(position);
        return p[1] < 0 ? -1 : getItemId(p[0], p[1]);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle header views only as headers and item views only as
        // items.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] p = locate(position);
        return p[1] < 0 ? getSectionHeaderView(p[0], convertView, parent) : getItemView(p[0], p[1], convertView, parent);
    }
}
