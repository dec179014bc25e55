/*
 * Builds one child per adapter item when an adapter is set, marks each child's initial selection
 * from isSelected, and gives it a click handler. Selection lives in the children's selected flags.
 * A tap on a selected tag calls onUnselected; a tap on an unselected tag calls onSelected only
 * while the limit allows.
 */
package com.neusoft.libuicustom.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** FlowLayout of selectable tags from a TagAdapter; a tap toggles a tag, at most maxSelectCount selected (-1 = any). */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    /**
     * A negative value means no limit.
     */
    private int maxSelectCount = -1;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(final TagAdapter adapter) {
        this.adapter = adapter;
        // All children are replaced, so setting a new adapter drops the old tags and their
        // selection.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setSelected(adapter.isSelected(i, adapter.getItem(i)));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tag.isSelected()) {
                        adapter.onUnselected(position, tag);
                    } else if (maxSelectCount < 0 || countSelected() < maxSelectCount) {
                        adapter.onSelected(position, tag);
                    }
                }
            });
            addView(tag);
        }
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    private int countSelected() {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) n++;
        }
        return n;
    }
}
