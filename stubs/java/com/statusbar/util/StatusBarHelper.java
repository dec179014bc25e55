// Stand-in for the status-bar utility: leaves the status bar as the theme sets it.
package com.statusbar.util;

import android.app.Activity;

public class StatusBarHelper {
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
    }
}
