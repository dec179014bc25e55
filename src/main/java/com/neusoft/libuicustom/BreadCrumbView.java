/*
 * Mirrors the activity's fragment back stack as a row of titles inside a horizontal scroller.
 * setActivity must come first: it stores the FragmentManager, registers this view as a back-stack
 * listener and builds the first row. Every back-stack change then rebuilds the whole row and
 * scrolls to its end.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the breadcrumb titles of the activity's fragment back stack; tapping one pops back to it. */
public class BreadCrumbView extends HorizontalScrollView implements FragmentManager.OnBackStackChangedListener {
    private final LinearLayout container;
    /**
     * Null until setActivity runs, and onBackStackChanged depends on it.
     */
    private FragmentManager fragmentManager;

    public BreadCrumbView(Context context) {
        this(context, null);
    }

    public BreadCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // A scroll view holds only one child, so all crumbs go into this row.
        addView(container);
    }

    public void setActivity(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        onBackStackChanged();
    }

    @Override
    public void onBackStackChanged() {
        container.removeAllViews();
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            TextView crumb = new TextView(getContext());
            crumb.setPadding(12, 8, 12, 8);
            // Crumbs after the first get a " > " prefix, e.g. entries with titles A, B and C read
            // "A > B > C".
            crumb.setText(i == 0 ? entry.getBreadCrumbTitle() : " > " + entry.getBreadCrumbTitle());
            // The last entry is the current screen, so only earlier entries get the link color and
            // a tap handler.
            if (i < count - 1) {
                crumb.setTextColor(0xFF3C8CE7);
                crumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 0 pops every entry above this one but keeps this entry, so its
                        // screen is the one shown.
                        fragmentManager.popBackStack(entry.getId(), 0);
                    }
                });
            }
            container.addView(crumb);
        }
        // Posted so the scroll runs after the new crumbs are laid out and the content width
        // includes them.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
