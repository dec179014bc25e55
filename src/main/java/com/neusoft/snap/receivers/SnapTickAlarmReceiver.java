package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.neusoft.snap.SnapService;

/** The 5-minute alarm of SnapService: hands a TICK command back to the service. */
public class SnapTickAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SnapService.class);
        service.putExtra("CMD", "TICK");
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
