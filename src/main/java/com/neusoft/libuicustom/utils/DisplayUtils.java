/*
 * Same result and rounding as DensityUtils.dp2px, under another name.
 */
package com.neusoft.libuicustom.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
