/*
 * Loads a web page after giving its address an http scheme if it has none, first syncing one of
 * two cookie sets when its flag is set, and loading only once that sync calls back.
 */
package com.neusoft.snap.activities.webView;

import android.os.Bundle;

import com.neusoft.snap.cordova.CordovaWebViewActivity;

public class H5MovieInActivity extends CordovaWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
            mUrl = "http://" + mUrl;
        }
        // imCookieFlag is checked first, so when both flags are set only the IM cookies are
        // synced.
        if (imCookieFlag) {
            synImCookies(new CookieSyncCallback() {

                @Override
                public void doCallBack() {
                    loadUrl(mUrl);
                }
            });
        } else if (coCookieFlag) {
            synMainCookies(new CookieSyncCallback() {

                @Override
                public void doCallBack() {
                    loadUrl(mUrl);
                }
            });
        } else {
            loadUrl(mUrl);
        }
    }
}
