/*
 * Static shortcuts that look up strings and string arrays by resource id through the application
 * instance's Resources; getFormattedString also fills format arguments into the string.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.SnapApplication;

public class StringResources {

    public static String getString(int id) {
        return SnapApplication.getInstance().getResources().getString(id);
    }

    public static String getFormattedString(int id, Object... values) {
        return SnapApplication.getInstance().getResources().getString(id, values);
    }

    public static String[] getStringArray(int id) {
        return SnapApplication.getInstance().getResources().getStringArray(id);
    }
}
