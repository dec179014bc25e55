/*
 * Tells whether the content is already at its top or bottom; null content never allows a pull.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

public class PtrUtils {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }
}
