/*
 * Installs a PtrHeaderView as header and UI handler, and gives each PtrHeaderView header or footer
 * a last-update key built from a class name, with "footer" appended for the footer so the two
 * times are stored apart.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** PtrFrameLayout with a PtrHeaderView header by default; headers and footers remember their last update time. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        PtrHeaderView header = new PtrHeaderView(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    public void setLastUpdateTimeRelateObject(Object obj) {
        // Only the class of obj matters: all objects of one class share the key, and a null obj
        // throws NullPointerException.
        lastUpdateKey = obj.getClass().getName();
        applyLastUpdateKey(getHeaderView(), "");
        applyLastUpdateKey(getFooterView(), "footer");
    }

    private void applyLastUpdateKey(View v, String suffix) {
        if (v instanceof PtrHeaderView && lastUpdateKey != null) ((PtrHeaderView) v).setLastUpdateTimeKey(lastUpdateKey + suffix);
    }

    @Override
    public void setHeaderView(View view) {
        super.setHeaderView(view);
        applyLastUpdateKey(view, "");
    }

    @Override
    public void setFooterView(View view) {
        super.setFooterView(view);
        applyLastUpdateKey(view, "footer");
    }
}
