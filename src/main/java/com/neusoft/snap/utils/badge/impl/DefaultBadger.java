/*
 * Sets the launcher badge count by broadcasting the BADGE_COUNT_UPDATE intent with the count and
 * the package and class of the given component; the notification argument is not used.
 */
package com.neusoft.snap.utils.badge.impl;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.utils.badge.Badger;

import java.util.Collections;
import java.util.List;

/** Fallback badger: the BADGE_COUNT_UPDATE broadcast that many launchers listen to. */
public class DefaultBadger implements Badger {

    @Override
    public void applyBadge(Context context, Notification notification, ComponentName componentName, int badgeCount) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportedPackages() {
        // An empty list names no launcher of its own; subclasses override this with the launchers
        // they target.
        return Collections.emptyList();
    }
}
