/*
 * Plain web activity: the static launchers put the url and title into the extras
 * BaseWebViewActivity reads, and init loads the url once the requested cookies are in place.
 */
package com.neusoft.snap.activities.webView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class H5AppActivity extends BaseWebViewActivity {

	/**
	 * A non-empty title also sets the fixed-title flag, so page titles never replace it.
	 */
	public static void gotoActivity(Context context, String mUrl, String mTitle) {
		Intent intent = new Intent(context, H5AppActivity.class);
		intent.putExtra("H5_URL", mUrl);
		intent.putExtra("H5_TITLE", mTitle);
		if (!TextUtils.isEmpty(mTitle)) {
			intent.putExtra("H5_TITLE_FIX_FLAG", true);
		}
		context.startActivity(intent);
	}

	public static void gotoActivity(Context context, String mUrl,
			String mTitle, boolean addCookies) {
		Intent intent = new Intent(context, H5AppActivity.class);
		intent.putExtra("H5_URL", mUrl);
		intent.putExtra("H5_TITLE", mTitle);
		// addCookies selects the main-cookie sync in init.
		intent.putExtra("H5_COOKIECO_FLAG", addCookies);
		if (!TextUtils.isEmpty(mTitle)) {
			intent.putExtra("H5_TITLE_FIX_FLAG", true);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
			mUrl = "http://" + mUrl;
		}
		// IM cookies take precedence when both flags are set. Either way the page loads from the
		// sync callback, after the WebView's cookies have been replaced.
		if (imCookieFlag) {
			synImCookies(new onResultCallBack() {

				@Override
				public void doCallBack() {
					mWebView.loadUrl(mUrl);
				}
			});
		} else if (coCookieFlag) {
			synMainCookies(new onResultCallBack() {

				@Override
				public void doCallBack() {
					mWebView.loadUrl(mUrl);
				}
			});
		} else {
			mWebView.loadUrl(mUrl);
		}
	}
}
