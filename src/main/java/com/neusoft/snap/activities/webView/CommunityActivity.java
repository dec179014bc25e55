/*
 * Loads a token-guarded web page in the Cordova web view. onCreate reads the extras, then asks
 * TokenUtils for a token, showing loading until the request ends. With the token it loads either a
 * knowledge report url built from the id extra or the home index url with urlToken appended; a
 * failure shows a network error toast.
 */
package com.neusoft.snap.activities.webView;

import android.os.Bundle;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UrlUtils;

public class CommunityActivity extends CordovaWebViewActivity {

	private boolean mGoToKnowldgeHome;
	private String mId;

	/**
	 * Ends with "?", so requestKnowledgeHome appends its query straight after it.
	 */
	private String URL_KNOWLEDGE = ImUrls.getTokenHost()+ "rest/userAbility/report?";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntentData();
		goToOhwYaa();
	}

	private void initIntentData() {
		mGoToKnowldgeHome = getIntent().getBooleanExtra("isKnowledgeHome", false);
		mId = getIntent().getStringExtra("id");
	}

	private void goToOhwYaa() {
		TokenUtils.getToken(new TokenUtils.TokenCallback() {
			@Override
			public void onGetTokenSuccess(String data) {
				hideLoading();
				if (mGoToKnowldgeHome) {
					requestKnowledgeHome(mId,data);
				} else {
					mUrl = UrlUtils.appendParam(ImUrls.getHomeIndexUrl(),"urlToken", data);
					loadUrl(mUrl);
				}
			}

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onGetTokenFailed(String msg) {
				hideLoading();
				ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.web_net_error));
			}
		});
	}

	private void requestKnowledgeHome(String id,String token) {
		// The id fills both thirdId and the local part of the email parameter.
		mUrl = URL_KNOWLEDGE + "urlToken=" + token + "&thirdId=" + id
				+ "&email=" + id + "@mail.example";
		loadUrl(mUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a token request still in flight when the activity goes away.
		TokenUtils.cancelPendingRequest();
	}
}
