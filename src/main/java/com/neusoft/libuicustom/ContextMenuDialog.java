/*
 * Shows a list of titled menu rows in a dialog, each row running its own click listener. Callers
 * add items with addItem, which inflates a row view and wraps it in a MenuRow, and then call
 * layoutRows to place the rows in the container before calling show. A shared row click listener
 * finds the tapped row by its view, runs that item's listener and then dismisses the dialog.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右键菜单的基类，仅仅解决了一些通用的菜单展现逻辑。具体的菜单行为请自行定义。 在右键被点击时，可以调用
 * {@link #show()}
 * 来展示菜单，请记得展示后调用
 * {@link #dismiss()}
 * 关闭它。
 * <p/>
 * 使用示例
 * 
 * 
 * <pre>
 * ContextMenuDialog menuDialog = new ContextMenuDialog(activityObj);
 * // set some menu item action .. .
 * menuDialog.show();
 * 
 * </pre>
 * 
 */
public class ContextMenuDialog extends Dialog {

    LayoutInflater inflater = null;

    LinearLayout menuContainer = null;

    /**
     * Rows appear in the order addItem was called. They are not in the container until layoutRows
     * runs.
     */
    List<MenuRow> rows = new ArrayList<MenuRow>();


    public ContextMenuDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The root of the inflated layout is a LinearLayout and serves directly as the container
        // that rows are appended to.
        menuContainer = (LinearLayout) inflater.inflate(R.layout.snap_context_menu_dialog, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(menuContainer, param);

        // 设置背景
        Drawable selfBg = context.getResources().getDrawable(R.drawable.snap_popmenu_bg);
        menuContainer.setBackgroundDrawable(selfBg);
        menuContainer.setMinimumWidth(context.getResources().getDimensionPixelSize(
                R.dimen.width_context_menu_row));
        
    }

    /**
     * The row is inflated without a parent and is only kept in the list here. It becomes visible
     * once layoutRows adds it to the container.
     */
    public void addItem(MenuItem2 item) {
        MenuRow menuRow = new MenuRow(item, inflater.inflate(R.layout.snap_widget_context_menu_row,
                null));
        rows.add(menuRow);
    }

    /**
     * Appends every row at full width and a fixed row height taken from the dimension resource. It
     * runs once, after all addItem calls, because a second call would add views that already have
     * a parent.
     */
    public void layoutRows() {
        int height = getContext().getResources().getDimensionPixelSize(
                R.dimen.height_context_menu_row);
        for (int i = 0; i < rows.size(); i++) {
            MenuRow row = rows.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            menuContainer.addView(row.view, lp);

            View vLine = row.view.findViewById(R.id.v_line);
            // Only the last row hides its divider. For example, with three rows, rows 0 and 1 show
            // the line and row 2 hides it.
            if (i == rows.size() - 1) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * The shared listener for every row. A field initializer sets it before the constructor body
     * runs, so MenuRow can attach it.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            for (MenuRow row : rows) {
                if (view.equals(row.view)) {
                    if (row.item.listener != null) {
                        row.item.listener.onClick(view);
                    }
                    // The search stops at the first row whose view matches, so at most one item
                    // listener runs per tap.
                    break;
                }
            }
            // The dialog closes on every row tap, including taps on rows whose item has no
            // listener.
            ContextMenuDialog.this.dismiss();
        }
    };

    private class MenuRow {
        private MenuItem2 item;// for perform Action when user tap it.

        private View view;

        /**
         * Renders the row at 85% opacity, shows the item's title, and attaches the shared row
         * listener, which finds this row again through its view.
         */
        public MenuRow(MenuItem2 item, View view) {
            this.item = item;
            this.view = view;

            // 设置透明度
            view.setAlpha(0.85f);

            // 设置标题
            TextView titleViewHolder = (TextView) view.findViewById(R.id.tv_title);
            titleViewHolder.setText(item.getTitle());

            view.setOnClickListener(rowClickListener);
            view.setClickable(true);
        }
    }

    public static class MenuItem2 {
        String title;

        View.OnClickListener listener;

        /**
         * Leaves title and listener null. A row built from it shows no title, and tapping it only
         * dismisses the menu.
         */
        public MenuItem2() {

        }

        public MenuItem2(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }

        public String getTitle() {
            return title;
        }

    }

}
