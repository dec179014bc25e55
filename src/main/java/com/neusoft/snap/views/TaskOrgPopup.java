/*
 * Builds a popup window that holds a RecyclerView list and shows it centred under an anchor view.
 * Builder collects the context, the list parts and the window options. build() passes it to the
 * private constructor, which copies the values, inflates task_org_layout, sets up the list, and
 * only then wraps the layout in a PopupWindow. show() and dismiss() both act on that one
 * PopupWindow.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.neusoft.newTimeBuildParty.R;

public class TaskOrgPopup {
    private boolean focusable;
    private boolean outsideTouchable;
    private Drawable background;
    private int width;
    private int height;
    private Context context;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.ItemAnimator itemAnimator;
    private View contentView;

    /**
     * Private, so instances only come from Builder.build().
     */
    private TaskOrgPopup(Builder builder) {
        initView(builder);
    }

    private void initView(Builder builder) {
        // Copying comes first because setupRecycler and setupPopup read only the copied fields,
        // not the builder.
        applyBuilder(builder);

        contentView = LayoutInflater.from(context).inflate(R.layout.task_org_layout, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        setupRecycler();
        setupPopup();
    }

    private void applyBuilder(Builder builder) {
        context = builder.context;
        layoutManager = builder.layoutManager;
        itemDecoration = builder.itemDecoration;
        itemAnimator = builder.itemAnimator;
        adapter = builder.adapter;

        focusable = builder.focusable;
        outsideTouchable = builder.outsideTouchable;
        background = builder.background;
        width = builder.width;
        height = builder.height;
    }

    private void setupRecycler() {
        // Missing parts get defaults: a DefaultItemAnimator and a vertical LinearLayoutManager. A
        // missing decoration is simply left out.
        if (itemAnimator == null) {
            itemAnimator = new DefaultItemAnimator();
        }
        recyclerView.setItemAnimator(itemAnimator);
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
        }
        recyclerView.setLayoutManager(layoutManager);
        // With no adapter the list stays empty, and no method here sets one later.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupPopup() {
        // Width and height come straight from the builder, so a builder without setWidth/setHeight
        // gives a 0 by 0 window.
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        if (background == null) {
            // A null background is replaced with an empty BitmapDrawable, so the window always
            // gets a non-null background drawable.
            background = new BitmapDrawable();
        }
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
    }

    public void show(View anchor) {
        // 显示在锚点控件下方，水平居中对齐
        int[] location = {0, 0};
        anchor.getLocationOnScreen(location);
        // x centres the popup on the anchor. For an anchor at x=100 that is 200 wide and a popup
        // 300 wide, x = 100 - 150 + 100 = 50, so the popup spans 50 to 350 and its centre, 200,
        // matches the anchor's. y is the anchor's bottom edge. This works only when width is a
        // real pixel size.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] - width / 2
                + anchor.getWidth() / 2, location[1] + anchor.getHeight());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Only the context is required. Unset options stay at false, 0 or null, and setupRecycler and
     * setupPopup handle those values.
     */
    public static class Builder {
        private Context context;
        private RecyclerView.LayoutManager layoutManager;
        private RecyclerView.ItemDecoration itemDecoration;
        private RecyclerView.ItemAnimator itemAnimator;
        private RecyclerView.Adapter adapter;

        private boolean focusable;
        private boolean outsideTouchable;
        private Drawable background;
        private int width;
        private int height;

        public Builder(Context context) {
            this.context = context;
        }

        public TaskOrgPopup build() {
            return new TaskOrgPopup(this);
        }

        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
    }
}
