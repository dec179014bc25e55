/*
 * Keeps a partial wake lock and a repeating five-minute wake-up alarm aimed at
 * SnapTickAlarmReceiver, created and scheduled in onCreate. Each start command reads a CMD extra
 * and treats a missing or empty one as TICK. RESET also checks on a worker thread whether the IM
 * connection needs restoring. onDestroy releases the lock, cancels the alarm, drops foreground
 * state and broadcasts a destroy action for listeners.
 */
package com.neusoft.snap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.receivers.SnapTickAlarmReceiver;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.SnapUtils;

public class SnapService extends Service {
    PowerManager.WakeLock wakeLock;
    public static int instanceCount = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 释放wake lock.
     */
    protected void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 获取wake lock.
     */
    protected void acquireWakeLock() {
        // Acquiring only when not held keeps a single hold on the lock, so the one release in
        // releaseWakeLock frees it however many TICK or RESET commands came in.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    protected void scheduleTickAlarm() {
        // 开启定时器
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SnapTickAlarmReceiver.class);
        // Request code 0 and this explicit intent let cancelTickAlarm rebuild a matching
        // PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one. The first alarm fires at
        // once, then every 300000 ms.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 5分钟
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                5 * 60 * 1000, pi);
    }

    protected void cancelTickAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Must match the scheduling intent exactly, otherwise AlarmManager finds no alarm to
        // cancel.
        Intent intent = new Intent(this, SnapTickAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    private void tryResetImConnect() {
        Log.i("snap_im", "SnapService.tryResetImConnect()=>isNetworkAvailable="
                + NetworkUtils.isNetworkAvailable() + ",imconnected=" + ImHelper.isConnected());
        Thread asyn_thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The conditions are checked again on the worker thread, so a reconnect starts
                // only if, at that moment, the app is in the foreground, the network is up and IM
                // is still disconnected.
                if (SnapUtils.isAppForeground(SnapService.this)
                        && NetworkUtils.isNetworkAvailable()
                        && !ImHelper.isConnected()) {
                    Log.i("snap_im",
                            "SnapService.tryResetImConnect() do ImHelper.connectToIm() ");
                    ImHelper.connectToIm(false);
                }
            }
        });
        asyn_thread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pw
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SnapService");
        scheduleTickAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String cmd = "";
        if (intent != null) {
            cmd = intent.getStringExtra("CMD");
        }
        // A null intent, or a missing or empty CMD, falls back to TICK, so a start with no extras
        // is handled as a tick.
        if (cmd == null || "".equals(cmd)) {
            cmd = "TICK";
        }
        if (cmd.equals("TICK")) {
            // 每隔5 分钟执行的代码放在这个条件中
            acquireWakeLock();
            Log.i("snap_im", "SnapService.onStartCommand() TICK invoke.");
        }
        if (cmd.equals("RESET")) {
            acquireWakeLock();
            tryResetImConnect();
            Log.i("snap_im", "SnapService.onStartCommand() RESET invoke.");
        }
        startForeground(0, null);
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        cancelTickAlarm();
        // 不显示通知
        stopForeground(true);
        Intent intent = new Intent("com.neusoft.SnapService.Destory");
        sendBroadcast(intent);
        super.onDestroy();
    }
}
