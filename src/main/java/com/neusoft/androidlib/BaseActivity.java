package com.neusoft.androidlib;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/** Plain FragmentActivity base of the library's screens. */
public abstract class BaseActivity extends FragmentActivity {

    public Activity getActivity() {
        return this;
    }
}
