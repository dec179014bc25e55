/*
 * Reads one manifest meta-data value of this app as text; numbers and booleans become their string
 * form. A missing bundle, a missing key or any lookup exception gives an empty string.
 */
package com.neusoft.libuicustom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) return "";
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            return "";
        }
    }
}
