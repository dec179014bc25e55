/*
 * Opens the feedback web page for the current user in the Cordova web view. loadFeedBack signs
 * userId, groupId and a key, then posts them to the token endpoint with the user's name and an
 * email derived from the id. On a reply whose code is "0" it loads the group's home page with the
 * returned token; every other outcome hides loading and shows a toast.
 */
package com.neusoft.snap.activities.webView;

import android.os.Bundle;
import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.FileSizeUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends CordovaWebViewActivity {
    /**
     * Used in the signature, as a request parameter and as the first path segment of the feedback
     * url.
     */
    private String groupId = "snapfeedback.org";

    String privateKey = "YOUR_FEEDBACK_PRIVATE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFeedBack();
    }

    private void loadFeedBack(){
        String userId = UserProfileManager.getInstance().getUserId();
        String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        // The sign covers the concatenation userId + groupId + key in that order; changing the
        // order or any part changes the sign that is sent.
        String sign = FileSizeUtils.generateSign(userId + groupId + privateKey);

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("userName", userName);
        requestParams.put("groupId", groupId);
        requestParams.put("sign", sign);
        requestParams.put("email", userId + "@mail.example");

        // The offline check comes after the params are built; when offline, no request is sent and
        // only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
            return;
        }
        RequestHelper.postWithTenantParam(ImUrls.getTokenHost() + "rest/user/app/token", requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // code and token are read as strings; a missing key throws JSONException and
                    // falls into the failure toast below.
                    if (TextUtils.equals("0", (String) response.get("code"))) {
                        String tokenString = (String) response.get("token");
                        requestFeedBack(tokenString);
                    } else {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.get_token_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.get_token_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.get_token_failed));
            }
        });

    }


    private void requestFeedBack(String token) {
        // For example, token t gives host + groupId + "/home/index?urlToken=t".
        mUrl = ImUrls.getTokenHost() + groupId + "/home/index?urlToken=" + token;
        loadUrl(mUrl);
    }

}
