package com.neusoft.snap.utils.badge.impl;

import java.util.Arrays;
import java.util.List;

/** Launchers known to take the badge broadcast (Samsung, LG, ASUS, Nova). */
public class LauncherBadger extends DefaultBadger {

    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher", "com.lge.launcher",
                "com.lge.launcher2", "com.asus.launcher", "com.teslacoilsw.launcher");
    }
}
