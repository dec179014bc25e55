/*
 * Declares what the language screen must give its presenter: going back, showing the list adapter,
 * and the host Activity.
 */
package com.neusoft.snap.setting.multilanguage;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;

public interface LanguageContract {
    interface LanguageView extends BaseView {

        /**
         * 返回
         */
        void goBack();

        /**
         * 显示languages
         */
        void showLanguages(LanguageAdapter adapter);

        Activity getHostActivity();
    }
}
