/*
 * Sets the app icon badge on a matching manufacturer and ROM by calling setMessageCount on the
 * notification's extraNotification object through reflection and reposting the notification. When
 * that path does not apply or fails, it broadcasts APPLICATION_MESSAGE_UPDATE with the launcher
 * component and the count instead. getSupportedPackages gives the launcher packages that
 * BadgeManager matches against.
 */
package com.neusoft.snap.utils.badge.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.snap.utils.RomUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.badge.Badger;

import java.util.Arrays;
import java.util.List;

/**
 * The type Message update badger.
 */
public class MessageUpdateBadger implements Badger {
    @Override
    public void applyBadge(Context context, Notification notification, ComponentName componentName, int badgeCount) {
        // Stays false unless the reflective path or the cancel branch completes; false triggers
        // the broadcast fallback below.
        boolean success = false;
        try {
            if (CommonUtils.isEqual("", android.os.Build.MANUFACTURER)) {
                String rom = RomUtils.getProperty("");
                if (Arrays.asList("", "", "").contains(rom)) {//支持的机型
                    if (notification != null) {
                        // Field and method are found by reflection; if either is missing, the
                        // exception is caught below and the broadcast is used instead.
                        Object  mNotificationObj  = notification.getClass()
                                .getDeclaredField("extraNotification").get(notification);

                        //通过反射找到调用的方法，并传入参数调用对应的方法
                        mNotificationObj.getClass().getDeclaredMethod("setMessageCount", int.class)
                                .invoke(mNotificationObj, badgeCount);

                        NotificationManager mNotificationManager = (NotificationManager)context.
                                getSystemService(Context.NOTIFICATION_SERVICE);
                        // Reposts under id 0, replacing whatever this app last posted with that
                        // id.
                        mNotificationManager.notify(0, notification);
                        success = true;
                    }else if(badgeCount == 0){
                        SnapUtils.cancelNotifications();
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!success) {
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // Component is written as "package/class", e.g.
            // "com.example.app/com.example.app.Main".
            intent.putExtra("android.intent.extra.update_application_component_name", componentName.getPackageName() + "/" +  componentName.getClassName());
            //设置数量
            String count = String.valueOf(badgeCount == 0 ? "" : badgeCount);
            intent.putExtra("android.intent.extra.update_application_message_text", count);
            context.sendBroadcast(intent);
        }
    }
    @Override
    public List<String> getSupportedPackages() {
        return Arrays
                .asList("", "", "",
                        "", "", "");
    }
}
