/*
 * View contract driven by ContactsPresenter: binding the adapter, showing toasts, going back and
 * giving access to the hosting activity.
 */
package com.neusoft.snap.aisearch.contacts;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;

public interface ContactsView extends BaseView {

    void setAdapter(ContactsAdapter adapter);

    void showToast(String s);

    void goBack();

    Activity getHostActivity();

}
