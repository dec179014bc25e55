/*
 * Walks through the app's screens one by one and prints each. It launches the app, prints the
 * current activity's class and visible texts, page by page if a ViewPager is present, and then
 * moves to the next started activity. When nothing was started it taps the next id from snap.taps
 * and, failing that, waits 1.5 seconds. The walk stops after 20 screens or when no screen follows.
 */
package com.neusoft.snap;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the stub server and prints each screen it shows (class and visible texts).
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dsnap.taps=start_btn]
 * snap.taps names, in order, the views the user taps when a screen opens no other.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        String[] taps = System.getProperty("snap.taps", "start_btn").split(",");
        int tap = 0;
        Activity a = AppHarness.launch();
        for (int step = 0; a != null && step < 20; step++) {
            show(a);
            Activity n = AppHarness.next();
            while (n == null && tap < taps.length) {
                // getIdentifier gives 0 for an unknown name, and a tap name that has no view on
                // this screen is used up anyway and skipped.
                int id = a.getResources().getIdentifier(taps[tap++].trim(), "id", a.getPackageName());
                View v = id == 0 ? null : a.findViewById(id);
                if (v != null) {
                    System.out.println("  [tap " + taps[tap - 1] + "]");
                    v.performClick();
                    n = AppHarness.next();
                }
            }
            if (n == null) {
                // With a condition that is never true, waitFor just lets 1.5 seconds pass, for
                // screens that start after a delay.
                AppHarness.waitFor(() -> false, 1500);
                n = AppHarness.next();
            }
            a = n;
        }
    }

    private static void show(Activity a) {
        AppHarness.waitFor(() -> false, 1000);
        System.out.println("== " + a.getClass().getName());
        ViewPager pager = find(a.getWindow().getDecorView());
        // Without a pager or without its adapter, the texts are printed in one pass.
        int pages = pager == null || pager.getAdapter() == null ? 1 : pager.getAdapter().getCount();
        for (int i = 0; i < pages; i++) {
            if (pager != null) {
                pager.setCurrentItem(i, false);
                AppHarness.idle();
                System.out.println(" -- page " + (i + 1) + "/" + pages);
            }
            for (String t : AppHarness.texts(a)) {
                System.out.println("   " + t);
            }
        }
    }

    /**
     * Depth-first search that returns the first ViewPager in the tree, or null.
     */
    private static ViewPager find(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
