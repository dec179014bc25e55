/*
 * Picks one Badger per process on first use and forwards badge counts to it, together with this
 * app's launch activity component. applyBadge calls initBadger lazily. initBadger records the
 * launch component and finds the package of the current home-screen activity. It then takes the
 * first class in BADGER_CLASSES whose supported packages contain that package, falls back to
 * MessageUpdateBadger on a manufacturer match, and otherwise uses DefaultBadger. The chosen badger
 * and component sit in static fields shared by all callers, and applyBadgeSafely turns a failure
 * into a false return.
 */
package com.neusoft.snap.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.neusoft.snap.utils.badge.impl.DefaultBadger;
import com.neusoft.snap.utils.badge.impl.LauncherBadger;
import com.neusoft.snap.utils.badge.impl.MessageUpdateBadger;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper of badging.
 */
public final class BadgeManager
{
	private static final String LOG_TAG = "";

	/**
	 * Cached for the whole process; only initBadger assigns it, and only while it is null, so a
	 * later change of home app is not picked up.
	 */
	private static Badger sBadger = null;

	/**
	 * Launch activity of this app, set in initBadger and passed to every badger call.
	 */
	private static ComponentName sLauncherComponent;

    /**
     * Order matters: initBadger keeps the first class whose supported packages match, so
     * MessageUpdateBadger is tried before LauncherBadger.
     */
    private static final List<Class<? extends Badger>> BADGER_CLASSES = new LinkedList<Class<? extends Badger>>();
    static {
        BADGER_CLASSES.add(MessageUpdateBadger.class);
        BADGER_CLASSES.add(LauncherBadger.class);
    }
    private BadgeManager()
    {
    }

    /**
     * Applies the badge without throwing.
     *
     * @param context Context
     * @param notification Notification
     * @param badgeCount badge number
     * @return is success
     */
    public static boolean applyBadgeSafely(Context context, Notification notification, int badgeCount)
    {
        // Logs the checked exception's message and reports false instead of propagating it.
        try {
            applyBadge(context, notification, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            Log.e(LOG_TAG, "Unable to execute badge:" + e.getMessage());
            return false;
        }
    }
	/**
	 * Applies the badge.
	 *
	 * @param context Context
	 * @param notification Notification
	 * @param badgeCount badge number
	 * @throws com.neusoft.snap.utils.badge.ShortcutBadgeException
	 */
	public static void applyBadge(Context context,Notification notification, int badgeCount) throws ShortcutBadgeException
	{
		// Selection happens once; later calls reuse sBadger without repeating the package lookups.
		if (sBadger == null)
			initBadger(context);

		try {
			// Any Throwable from the badger, including reflection errors, is rethrown as the
			// checked ShortcutBadgeException, so callers handle one type.
			sBadger.applyBadge(context, notification, sLauncherComponent, badgeCount);
		} catch (Throwable e) {
			throw new ShortcutBadgeException("Unable to execute badge:" + e.getMessage());
		}
	}

	/**
	 * Initialize badger of the process.
	 *
	 * @param context Context
	 */
    private static void initBadger(Context context)
    {

        // Component of the app's launcher intent, handed to badgers that address the icon by
        // package and class.
        sLauncherComponent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Resolves the activity that handles the HOME intent, i.e. the default launcher; its
            // package is what the badger lists are matched against.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            String packageName = info.activityInfo.packageName;
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);

            // Logged only for diagnostics; the string is not used in selection.
            String lev = pinfo.packageName + "  " + pinfo.versionName + "  " + pinfo.versionName;
            Log.d(LOG_TAG, lev);

            for (Class<? extends Badger> badgerClass : BADGER_CLASSES) {
                // Needs a public no-argument constructor; a failure here is caught below and leads
                // to DefaultBadger.
                final Badger badger = badgerClass.newInstance();
                if (badger.getSupportedPackages().contains(packageName)) {
                    sBadger = badger;
                        break;
                }
            }



            //Fall back to the message update badger for a matching manufacturer
            if(sBadger == null)
                if (Build.MANUFACTURER.equalsIgnoreCase("")) {

                    sBadger = new MessageUpdateBadger();
                    return;
                }
        } catch (Exception e) {
            // A failed lookup or instantiation is logged, and sBadger stays null unless already
            // chosen, so the default below applies.
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        //If no badger is found, use default.
        if (sBadger == null)
            sBadger = new DefaultBadger();
    }
}
