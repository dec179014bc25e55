/*
 * Lists what the presenter needs from the add-app screen: its host activity, closing, showing the
 * adapter and toasts.
 */
package com.neusoft.snap.task;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;

public interface TaskAddAppContract {
    interface AddAppView extends BaseView {
        Activity getHostActivity();
        void close();
        void showAppList(AppListAdapter adapter);
        void showToast(String text);
    }
}
