/*
 * Implements the contact service by sending HTTP requests through RequestHelper and turning each
 * JSON reply into a callback. Both methods treat a response whose "code" field is "0" as success.
 * Any other code forwards the server's "msg" text, while a transport failure reports a localized
 * fallback message. Expert groups are parsed with Gson from the "result" array into a list of
 * ExpertGroupVO.
 */
package com.neusoft.snap.contact;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.contact.expert.ExpertGroupVO;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactServiceImpl implements ContactService {

	/**
	 * Resolved once per instance from string resources. getExpertGroups uses it whenever parsing
	 * or the transport fails, so the caller sees a generic failure text rather than the exception.
	 */
	private String errorMessage = StringResources.getString(R.string.request_failed);

	@Override
	public RequestHandle getExpertGroups(final ExpertGroupCallback callback) {
		return RequestHelper.getHandle(ImUrls.getExpertsUrl(), null, new JsonResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Gson gson = new Gson();
				String code = JsonUtils.getString(response, "code");
				if (TextUtils.equals("0", code)) {
					List<ExpertGroupVO> groups = new ArrayList<ExpertGroupVO>();
					// A missing "result" array leaves groups as the empty list created above, so a
					// success code with no result still calls onSuccess with zero groups.
					JSONArray array = JsonUtils.getJSONArray(response, "result");
					try {
						if (array != null) {
							groups = gson.fromJson(array.toString(), new TypeToken<ArrayList<ExpertGroupVO>>() {
							}.getType());
						}
					} catch (JsonSyntaxException e) {
                        // Malformed JSON ends the handler here with the generic error, so
                        // onSuccess is never reached for that reply.
                        e.printStackTrace();
                        callback.onError(errorMessage);
                        return;
					}
                    if (groups != null) {
                        callback.onSuccess(groups);
                    } else {
                        callback.onError(errorMessage);
                    }
                } else {
                    String msg = JsonUtils.getString(response, "msg");
                    callback.onError(msg);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				callback.onError(errorMessage);
			}
		});
	}

	@Override
	public void sendFriendRequest(String friendId, String msg, final FriendRequestCallback callback) {
		// Looked up before the request is sent so the transport-failure handler below can reuse
		// it.
		final String failedMessage = StringResources.getString(R.string.send_friend_failed);
		RequestParams params = new RequestParams();
		params.put("friendId", friendId);
		params.put("msg", msg);
		RequestHelper.postWithTenantParam(ImUrls.getSendFriendRequestUrl(), params, new JsonResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				String code = JsonUtils.getString(response, "code");
				// Read before the code check but used only on the failure branch, where it carries
				// the server's reason.
				String msg = JsonUtils.getString(response, "msg");
				if (TextUtils.equals("0", code)) {
					// A null callback is allowed: the request is still sent and its outcome is
					// simply not reported.
					if (callback != null) {
						callback.onSuccess();
					}
				} else {
					if (callback != null) {
						callback.onFailure(msg);
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (callback != null) {
					callback.onFailure(failedMessage);
				}
			}
		});
	}

}
