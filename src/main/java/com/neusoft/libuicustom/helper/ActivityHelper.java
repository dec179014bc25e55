package com.neusoft.libuicustom.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/** Window styling shared by the screens: translucent status bar for the full-page screens, portrait for all. */
public class ActivityHelper {

    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void onActivityResume(Activity activity) {
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
