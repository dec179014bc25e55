package com.neusoft.snap.views.slidingmenu;

import android.app.Activity;

/** Side-menu hook of the screens; the screens of this app declare no side menu, so there is nothing to attach. */
public class SlidingMenuHelper {

    public static void setup(Activity activity) {
    }
}
