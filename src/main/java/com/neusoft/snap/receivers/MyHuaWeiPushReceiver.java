/*
 * Handles Huawei push callbacks: a pushed message's JSON is searched for an unread badge count,
 * which is shown as a notification, and a newly issued token is reported to the IM server when a
 * user is logged in. The other overrides only pass through to the base receiver.
 */
package com.neusoft.snap.receivers;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.SnapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHuaWeiPushReceiver extends PushEventReceiver {

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		super.onEvent(context, event, extras);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// The payload bytes are decoded as UTF-8 JSON; a malformed payload throws and is
			// caught below, so nothing is shown.
			JSONObject jsonObject = new JSONObject(new String(msg, "UTF-8"));
			JSONArray jArrayExtras = JsonUtils.getJSONArray(jsonObject, "extras");
			for (int i = 0; i < jArrayExtras.length(); i++) {
				jsonObject = jArrayExtras.getJSONObject(i);
				if (jsonObject.has("badge")) {
					int unReadCount = JsonUtils.getInt(jsonObject, "badge", 0);
					SnapUtils.PushMessage pushMessage = new SnapUtils.PushMessage();
					pushMessage.setBadgeCount(unReadCount);
					SnapUtils.showNotification(pushMessage, SnapUtils.isAppForeground(context));
					CommonUtils.lightUpScreen(context);
					// Only the first extras entry carrying a badge is used; later entries are
					// ignored.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base result is returned whether a badge was found, was not found or parsing failed.
		return super.onPushMsg(context, msg, bundle);
	}

	@Override
	public void onPushMsg(Context context, byte[] msg, String token) {
		super.onPushMsg(context, msg, token);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		super.onPushState(context, pushState);
	}

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		super.onToken(context, token, extras);
	}

	@Override
	public void onToken(Context context, String token) {
		super.onToken(context, token);
		// Without a logged-in IM session the token is not uploaded here.
		if (ImHelper.isImLogined()) {
			ImLoginManager.uploadDeviceId(token, "HUAWEI");
		}
	}

}
