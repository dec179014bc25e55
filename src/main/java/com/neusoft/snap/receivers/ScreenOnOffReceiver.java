/*
 * Reacts to screen broadcasts to manage the IM connection. Turning the screen off closes an open
 * connection, and unlocking reconnects on a background thread when the app is in front. All of it
 * is skipped unless a user is logged in or topic listeners are registered.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.snap.utils.SnapUtils;

public class ScreenOnOffReceiver extends BroadcastReceiver {

	/**
	 * 接收Intent广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("snap_im", "ScreenOnOffReceiver.onReceive() action=" + intent.getAction());
		if (ImHelper.isImLogined() || ImProvider.getInstance().hasTopicListeners()) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (ImHelper.isConnected()) {
					ImHelper.closeConnection();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				try {
					// The foreground and connection checks and the connect call run on a new
					// thread, not on the thread delivering the broadcast.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.d("snap_im", "test2:" + SnapUtils.isAppForeground(context));
							// Reconnects only when no connect attempt is already in progress, so
							// repeated unlocks do not start a second one.
							if (SnapUtils.isAppForeground(context) && !ImHelper.isWebSocketConnecting()
									&& ImHelper.isImLogined() && !ImHelper.isConnected()) {
								ImHelper.connect();
							}
						}
					}).start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			Log.i("snap_im", "ScreenOnOffReceiver.onReceive() ImLogined==false or ImProvider No register handlers," +
					"then no need handle the reconnect im!");
		}
	}
}
