/*
 * Holds the tag data list and builds one view per item for TagFlowLayout. It also decides each
 * item's initial selection and how a tap changes it; by default items start unselected and taps
 * toggle the view's selected flag.
 */
package com.neusoft.libuicustom.flowlayout;

import android.view.View;

import java.util.List;

/** Supplies the tag views of a TagFlowLayout and hears their selection changes. */
public abstract class TagAdapter<T> {
    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public boolean isSelected(int position, T t) {
        return false;
    }

    public void onSelected(int position, View view) {
        view.setSelected(true);
    }

    public void onUnselected(int position, View view) {
        view.setSelected(false);
    }
}
