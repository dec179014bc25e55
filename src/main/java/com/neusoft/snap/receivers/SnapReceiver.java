/*
 * Turns system broadcasts into IM upkeep. A connectivity change is first published as a
 * NetworkStatusChanged UI event. Then, when a user is logged in or topic listeners are registered,
 * every received action restarts SnapService with a RESET command. After a connectivity change
 * with the network up but the IM socket down, the login session is also refreshed.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapService;
import com.neusoft.snap.utils.NetworkUtils;

public class SnapReceiver extends BroadcastReceiver {

	/**
	 * Custom action matched below; it triggers only the shared RESET service start.
	 */
	private String destroyAction = "com.neusoft.SnapService.Destory";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == intent || null == intent.getAction()) {
			return;
		}
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络改变时 处理
			// The UI event goes out even when no one is logged in, carrying the current connected
			// flag under the key connected.
			boolean connected = NetworkUtils.isNetworkConnected();
			UIEvent event = new UIEvent(UIEventType.NetworkStatusChanged);
			event.putData("connected", connected);
			UIEventManager.getInstance().broadcast(event);
		}
		Log.i("snap_im", "SnapReceiver.onReceive() action=" + intent.getAction() + NetworkUtils.isNetworkConnected());
		if (ImHelper.isImLogined() || ImProvider.getInstance().hasTopicListeners()) {
			Intent intent2 = new Intent(context, SnapService.class);
			intent2.putExtra("CMD", "RESET");
			context.startService(intent2);

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络改变时 处理
				// The refresh is skipped when the network is still down or the connection is
				// already up.
				if (NetworkUtils.isNetworkConnected() && !ImHelper.isConnected()) {
					ImLoginManager.getInstance().refreshSession();
				}

			} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {// 重启手机

			} else if (destroyAction.equals(intent.getAction())) {

			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {

			}
		} else {
			Log.i("snap_im", "SnapReceiver.onReceive() ImLogined==false or ImProvider No register handlers," +
					"then no need handle the reconnect im!");
		}
	}

}
