// Stand-in for the Huawei push agent receiver base: no push service delivers here, the hooks are plain.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {
    /**
     * Empty, so no broadcast reaches the hooks below, unlike the real receiver, which dispatches
     * them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }
}
