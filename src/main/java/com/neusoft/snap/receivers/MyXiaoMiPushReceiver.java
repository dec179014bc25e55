/*
 * Handles Xiaomi push callbacks. A tapped notification opens the app's launcher activity, and an
 * arriving notification updates the app badge and wakes the screen. Command results are recorded
 * into fields. A successful register result also sends the registration id to the IM server when a
 * user is logged in; the other recorded values are only kept in the fields.
 */
package com.neusoft.snap.receivers;

import android.content.Context;
import android.content.Intent;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.badge.BadgeManager;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MyXiaoMiPushReceiver extends PushMessageReceiver {

	/**
	 * Each of these fields holds the arguments of the last successful command of its kind; a
	 * failed result leaves it unchanged.
	 */
	private String mRegId;
	private String mAlias;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		super.onReceivePassThroughMessage(context, message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
		String packageName = context.getApplicationInfo().packageName;
		// The launch intent is the one the package manager reports for this app's own package.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		context.startActivity(intent);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
		try {
			if(message.getExtra() != null && message.getExtra().containsKey("badge")) {
				// The badge extra is a string. A non-numeric value makes Integer.valueOf throw,
				// and because the screen wake-up below is in the same try, it is skipped too.
				BadgeManager.applyBadgeSafely(context, null, Integer.valueOf(message.getExtra().get("badge")));
			}
			CommonUtils.lightUpScreen(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list gives null arguments rather than an index error; for
		// example, a single-argument result leaves cmdArg2 null.
		String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mRegId = cmdArg1;
				if (ImHelper.isImLogined()) {
					ImLoginManager.uploadDeviceId(mRegId, "Xiaomi");
				}
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				// Unset-alias and unsubscribe results store their argument the same way set and
				// subscribe do.
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				// Accept-time results carry two arguments, the start and then the end, and they
				// are stored in that order.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);
	}
}
