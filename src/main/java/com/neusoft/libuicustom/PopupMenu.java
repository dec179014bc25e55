/*
 * Builds a popup window holding a vertical list of icon-and-title rows, each row running its own
 * click listener. Callers add every entry with addItem and then call buildMenu, which inflates the
 * container, sets the width, background and animation, and adds the row views. buildMenu also sets
 * the popup height to the row count times a fixed row height. A shared click listener finds the
 * tapped entry by its view, runs its listener and dismisses the popup. Lifting a finger above the
 * first row also dismisses it.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类使用静态的方式定义弹出菜单内容，先调用addItem添加菜单项，再调用buildMenu构建菜单
 * 
 */

public class PopupMenu extends PopupWindow {

    private LinearLayout menuLayout = null;

    LayoutInflater inflater = null;

    private Drawable  background = null;

    private Context context;

    List<MenuEntry> items = new ArrayList<MenuEntry>();

    /**
     * Starts at 0, and buildMenu replaces 0 with the width dimension resource, so a later build
     * reuses the value already stored.
     */
    private int width ;

    public PopupMenu(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Meant to be called before buildMenu. While menuLayout is still null, inflate returns the new
     * row view itself, with no parent, and buildMenu adds it later.
     */
    public void addItem(int titleRes, int iconRes, View.OnClickListener listener) {
        MenuEntry entry = new MenuEntry();
        entry.listener = listener;
        entry.view = inflater.inflate(R.layout.snap_widget_popup_menu_row2, menuLayout);
        ImageView img = (ImageView) entry.view.findViewById(R.id.img_icon);
        img.setImageResource(iconRes);
        TextView tv = (TextView) entry.view.findViewById(R.id.tv_title);
        tv.setText(titleRes);
        entry.view.setOnClickListener(itemClickListener);
        entry.view.setClickable(true);
        items.add(entry);
    }

    /**
     * Each call inflates a fresh container and makes it the popup content. The rows collected by
     * addItem are then added to it in order.
     */
    public void buildMenu() {
        View layout = inflater.inflate(R.layout.snap_widget_popup_menu,
                null);
        menuLayout = (LinearLayout) layout.findViewById(R.id.snap_pop_menu);
        setContentView(menuLayout);

        if(width==0)
            width = context.getResources().getDimensionPixelSize(
                R.dimen.width_pop_menu_row);
        setWidth(width);
        // A focusable popup takes input focus while shown, so key presses such as Back reach it.
        setFocusable(true);


        /* setting popupWindow's animation */
        background = context.getResources().getDrawable(R.drawable.snap_popmenu_bg);
        setBackgroundDrawable(background);
        setAnimationStyle(R.style.pop_menu_anim_style);
        // 手指在菜单上方抬起时关闭菜单
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            // Compares the lift point with the top of the first row in menuLayout's own
            // coordinates. With no rows, the top padding is used as the boundary instead.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top of the first row within menuLayout, in the same local coordinates as the
                // touch. A finger lifted above that offset closes the menu.
                int height = menuLayout.getChildCount() > 0
                        ? menuLayout.getChildAt(0).getTop() : menuLayout.getPaddingTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the container itself. Row taps
                // are still handled by each row's own click listener.
                return true;
            }
        });

        /* layout rows */
        int height = context.getResources().getDimensionPixelSize(
                R.dimen.height_pop_menu_row);
        // The popup height is the row count times the row dimension. For example, if the dimension
        // were 48 px, three rows would give 144 px.
        int popHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuEntry row = items.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            menuLayout.addView(row.view, lp);

            View vLine = row.view.findViewById(R.id.v_line);
            if (i == items.size() - 1) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
            popHeight +=height;
        }
        // An empty items list gives a height of 0.
        setHeight(popHeight);
    }

    /**
     * The shared listener for every row. The first entry whose view matches runs its listener, and
     * the popup closes on every row tap, whether or not the entry has a listener.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            for (MenuEntry row : items) {
                if (view.equals(row.view)) {
                    if (row.listener != null) {
                        row.listener.onClick(view);
                    }
                    break;
                }
            }
            dismiss();
        }
    };

    private class MenuEntry {
        private View.OnClickListener listener;

        private View view;
    }
}
