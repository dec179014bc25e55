/*
 * Maps SectionedBaseAdapter's section and item calls onto group and child methods, so a subclass
 * can implement either set of names. The group and child defaults describe an empty list: 0
 * groups, 0 children and null views. A subclass that overrides neither set therefore shows
 * nothing.
 */
package com.neusoft.snap.views;

import android.view.View;
import android.view.ViewGroup;

/** SectionedBaseAdapter under group/child names: a subclass overrides either naming. */
public abstract class ExpandableBaseAdapter extends SectionedBaseAdapter {

    public int getGroupCount() {
        return 0;
    }

    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The default id is the child position, which is unique only within one group.
        return childPosition;
    }

    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        return null;
    }

    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public Object getItem(int section, int position) {
        return getChild(section, position);
    }

    @Override
    public long getItemId(int section, int position) {
        return getChildId(section, position);
    }

    @Override
    public int getSectionCount() {
        return getGroupCount();
    }

    @Override
    public int getCountForSection(int section) {
        return getChildrenCount(section);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Each section-side call delegates to its group or child counterpart, so overriding a
        // section method directly bypasses that counterpart.
        return getChildView(section, position, convertView, parent);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return getGroupView(section, convertView, parent);
    }
}
