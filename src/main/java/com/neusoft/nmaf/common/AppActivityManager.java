package com.neusoft.nmaf.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stack of the app's live activities, fed by ActivityStateHandler's onCreate/onDestroy. */
public class AppActivityManager {
    private static AppActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) instance = new AppActivityManager();
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The most recently created live activity, or null. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }

    /** Finishes every tracked activity, except {@code except} when {@code keepExcept}. */
    public void clearActivities(Activity except, boolean keepExcept) {
        for (Activity a : getActivities()) {
            if (keepExcept && a == except) continue;
            if (!a.isFinishing()) a.finish();
            removeActivity(a);
        }
    }

    public void clearActivities() {
        clearActivities(null, false);
    }

    /** Closes the tracked screens (all, or all but {@code context}), leaving only a screen just started. */
    public void exitApp(Context context, boolean all) {
        clearActivities(context instanceof Activity ? (Activity) context : null, !all);
    }
}
