package com.neusoft.snap.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {

    /**
     * launch program badge display number
     * @param context	context
     * @param notification notification to update, may be null
     * @param componentName	launch program package+Activity
     * @param badgeCount 角标数量
     */
	public void applyBadge(Context context, Notification notification, ComponentName componentName, int badgeCount)
			;

    /**
     * Returns list of package using with the badger.
     *
     * @return packaging program name list
     */
    public List<String> getSupportedPackages();
}
