/*
 * Static helpers for push notifications, new-message alerts, device identity and small UI or
 * formatting tasks. A push arrives as a PushMessage and goes to showNotification, which builds the
 * tray entry, applies a badge and then calls playSoundByName. That method and playNewMessageAlert
 * read the user's vibrate and sound settings, do nothing in silent mode, and fall back to
 * playRingtone on some SoundPlayer failures. showNotification and cancelNotifications share the
 * static notificationId, and lastClickTime keeps state between isFastClick calls.
 * getUniqueDeviceId gathers several hardware identifiers, including the MAC from
 * getWifiMacAddress, and hashes them.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import android.util.Patterns;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.utils.badge.BadgeManager;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class SnapUtils {
    /**
     * Serves both as the notification number and as the PendingIntent request code. Each posted
     * notification takes the current value and then increments it, and cancelNotifications resets
     * it to 341, so numbering restarts once the tray is cleared.
     */
    protected static int notificationId = 341;

    /**
     * 获取格式化的推送时间
     *
     * @param originalTime 原始毫秒时间
     * @return 格式化的时间
     */
    public static String formatPushTime(Long originalTime) {
        // A new SimpleDateFormat is built on every call, using the default time zone. A null
        // originalTime throws NullPointerException when it is unboxed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(new Date(originalTime));
    }




    /**
     * 判断app是否在前台
     */
    public static boolean isAppForeground(Context context) {
        // Only a process whose name equals the package name counts, and it must also have
        // importance IMPORTANCE_FOREGROUND.
        ActivityManager am = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        String currentPackageName = context.getApplicationContext()
                .getPackageName();
        if (null != am) {
            List<RunningAppProcessInfo> appProcesses = am
                    .getRunningAppProcesses();

            // getRunningAppProcesses can return null, and that case is treated as background.
            if (null == appProcesses) {
                return false;
            }
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(currentPackageName)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 显示通知栏
     *
     * @param pushMessage 推送消息
     */
    public static void showNotification(PushMessage pushMessage, boolean isAppForeground) {
        // Everything works from the application singleton, so callers pass no Context.
        Context context = SnapApplication.getInstance();
        // 生成通知栏
        String currentPackageName = null;
        int icoIdentifier = 0;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        currentPackageName = context.getApplicationInfo().packageName;
        icoIdentifier = context.getApplicationInfo().icon;

        // 生成点击通知栏后跳转的intent
        PendingIntent pendingIntent = null;
        // Auto-cancel removes the entry once it is tapped. The shown time is the posting time, not
        // a time carried in the message.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(
                icoIdentifier).setWhen(System.currentTimeMillis()).setAutoCancel(true);

        // Conference pushes open MainTabActivity with the conference id and type as extras. Every
        // other type opens the app's launch activity instead.
        if (TextUtils.equals(pushMessage.getType(), "conference")) {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.putExtra("conferenceId", pushMessage.getConferenceId());
            intent.putExtra("conferenceType", pushMessage.getConferenceType());
            // The request code is the current notificationId, used with FLAG_UPDATE_CURRENT. While
            // the counter advances, each notification keeps its own extras. When it does not
            // advance, because the manufacturer branch below skips the increment, a later
            // conference push replaces the extras of the earlier PendingIntent.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // A non-conference push sent by the signed-in user gives no notification, no badge and
            // no sound.
            if (ContactHelper.isCurrentUser(pushMessage.getSenderId())) {
                Log.e("snap_im_push", "收到了自己发送的消息通各知！");
                return;
            }

            Intent launchIntent;
            // getLaunchIntentForPackage can return null when the package has no launcher activity.
            launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(currentPackageName);
            pendingIntent = PendingIntent.getActivity(context, notificationId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // 名字
        String label = (String) packageManager.getApplicationLabel(context.getApplicationInfo());
        // 内容
        String text = pushMessage.getContent();

        builder.setContentTitle(label);
        builder.setTicker(text);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // The badge count is attached to the built notification before it is posted. On the two
        // excluded manufacturers below, this badge step is the only visible effect.
        BadgeManager.applyBadgeSafely(context, notification, pushMessage.getBadgeCount());
        // 华为和小米设备不在此处发出通知
        if (!TextUtils.equals(Build.MANUFACTURER, "HUAWEI") && !TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
            // The post-increment shows this notification under the current number and then
            // advances the counter, so successive pushes stack as separate entries. Sound and
            // vibration follow only a posted notification.
            notificationManager.notify(notificationId++, notification);
            playSoundByName(pushMessage.getSoundName());
        }
    }



    public static void playRingtone() {
        // A null Ringtone does nothing, and a ringtone that is already playing is not restarted.
        final Ringtone r = RingtoneManager.getRingtone(SnapApplication.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (r != null) {
            if (!r.isPlaying()) {
                String company = Build.MANUFACTURER;
                r.play();
                // 三星设备上3秒后手动停止铃声
                if (company != null && company.toLowerCase().contains("samsung")) {
                    // When the manufacturer contains the listed name, compared case-insensitively,
                    // a background thread stops the tone after 3000 ms. Elsewhere the tone plays
                    // to its natural end. Any exception in that thread, interruption included, is
                    // ignored.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (r.isPlaying()) {
                                    r.stop();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                }
            }
        }
    }

    private static long lastVibrateTime;

    /**
     * 按用户设置播放新消息提醒（振动和提示音）
     *
     * @param type true 播放星标提示音，false 播放普通提示音
     */
    public static void playNewMessageAlert(boolean type) {
        // The outer catch swallows every failure, such as a null personal setting or a missing
        // system service, so an alert never throws to the caller.
        try {
            PersonalSettingVO personalSettingVO = UserProfileManager.getInstance().getPersonalSetting();
            boolean isVibraterEnable = personalSettingVO.isAcceptNewMsgVibrate();
            boolean isVoiceEnable = personalSettingVO.isAcceptNewMsgSound();

            Context context = SnapApplication.getInstance();
            // The time is recorded before the silent-mode check, so it updates even when nothing
            // plays.
            lastVibrateTime = System.currentTimeMillis();
            // check if in silent mode
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only RINGER_MODE_SILENT stops both vibration and sound. In vibrate mode the checks
            // below still run.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            // check if vibrate is enabled in settings
            if (isVibraterEnable) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern is in milliseconds: start at once, vibrate 180, pause 80, vibrate
                // 120. A repeat index of -1 plays it once.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }

            if (isVoiceEnable) {
                // true plays the star sample and false the normal one. Any exception from
                // SoundPlayer switches to the system ringtone. One example is the
                // NullPointerException raised while SoundPlayer.getInstance has not yet created
                // its pool.
                if (type) {
                    try {
                        SoundPlayer.playStarSound();
                    } catch (Exception e) {
                        playRingtone();
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SoundPlayer.playNormalSound();
                    } catch (Exception e) {
                        playRingtone();
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same settings, silent-mode check and vibration as playNewMessageAlert, but picks
     * the sound by name from the raw resources. Only IllegalStateException switches to the
     * ringtone. Any other failure goes to the outer handler and leaves the alert silent. An
     * example is a name that maps to neither sample SoundPlayer registered, which ends in a null
     * lookup unboxed to int.
     */
    public static void playSoundByName(String soundName) {
        try {
            PersonalSettingVO personalSettingVO = UserProfileManager.getInstance().getPersonalSetting();
            boolean isVibraterEnable = personalSettingVO.isAcceptNewMsgVibrate();
            boolean isVoiceEnable = personalSettingVO.isAcceptNewMsgSound();

            Context context = SnapApplication.getInstance();
            lastVibrateTime = System.currentTimeMillis();
            // check if in silent mode
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            // check if vibrate is enabled in settings
            if (isVibraterEnable) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }

            if (isVoiceEnable) {
                try {
                    // Only the first piece of CommonUtils.split on "." is used as the raw resource
                    // name.
                    String[] strings = CommonUtils.split(soundName, ".");
                    String cutSoundName = strings[0];
                    // getIdentifier returns 0 when this package has no raw resource of that name.
                    int soundId = context.getResources().getIdentifier(cutSoundName, "raw", context.getPackageName());
                    SoundPlayer.playSound(soundId);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    playRingtone();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除通知栏所有通知
     */
    public static void cancelNotifications() {
        // The counter is reset together with cancelAll, so the next notification can reuse 341
        // without colliding with one still shown.
        notificationId = 341;
        NotificationManager notificationManager = (NotificationManager) SnapApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Any load still pending for this view is cancelled first, so a reused view cannot later
     * receive an earlier image. The listener only forwards to its superclass and adds no behavior.
     */
    public static void displayImage(String imageUriStr, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.cancelDisplayTask(imageView);
        imageLoader.displayImage(imageUriStr, imageView, null, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    public static int getDefaultLimit() {
        return 20;
    }

    /**
     * 通过pid获取进程名称
     *
     * @param pid 进程id
     * @return 返回进程名称，如果取不到返回null
     */
    public static String getProcessNameByPid(Context context, int pid) {
        // Returns the name of the running process with the given pid, or null if none matches.
        // That name is also resolved as a package through getApplicationInfo. When that throws, as
        // for a process whose name is not a package name, the loop moves on and the method returns
        // null.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        Iterator<RunningAppProcessInfo> iterator = processList.iterator();
        PackageManager packageManager = context.getPackageManager();
        while (iterator.hasNext()) {
            RunningAppProcessInfo appProcessInfo = iterator.next();
            try {
                if (appProcessInfo.pid == pid) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                            appProcessInfo.processName, PackageManager.GET_META_DATA);
                    CharSequence appNameCharSequence = packageManager.getApplicationLabel(
                            applicationInfo);
                    return appProcessInfo.processName;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * 获取下载apk路径
     *
     * @return apk下载路径
     */
    public static File getApkDirectory() {
        // The directory sits under the primary external storage root. It is created with its
        // parents when missing, and it is returned whether or not creation succeeded.
        File apkDir = new File(Environment.getExternalStorageDirectory() + "/snap_im/apk");
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        return apkDir;
    }

    public static String getAppVersionName(Context context) {
        // The value stays empty when the package lookup fails, so callers get "" rather than an
        // exception.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取设备型号：如MI2SC
     *
     * @return 获取设备型号：如MI2SC
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取操作系统版本：如4.1.1
     *
     * @return 获取操作系统版本：如4.1.1
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 清除该图片（链接）的缓存
     *
     * @param url 图片链接
     */
    public static void clearImageCache(String url) {
        // Removes the url's entries from both the memory cache and the disk cache of the shared
        // ImageLoader, so the next display fetches the image again.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    }

    public static void showSoftInput(Activity activity, View edittext) {
        // The whole softInputMode value is compared, so this matches only when the state is hidden
        // and no adjust bits are set. The keyboard is requested only while some view in the
        // activity has focus.
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, 0);
            }
        }
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any view attached to the same window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        String fileSizeStr = "";
        // Above 1048576 bytes the size is shown in MB. From 1024 bytes up it is shown in KB, with
        // two decimals in the default locale's format, and below that in whole bytes. Exactly
        // 1048576 falls into KB as 1024.00KB. Examples: 1572864 gives 1.50MB, 1536 gives 1.50KB,
        // 512 gives 512B.
        if (size > 1024 * 1024) {
            DecimalFormat df = new DecimalFormat("#.00");
            float fileSize = (float) size / (1024 * 1024);
            fileSizeStr = df.format(fileSize) + "MB";
        } else if (size >= 1024) {
            DecimalFormat df = new DecimalFormat("#.00");
            float fileSize = (float) size / 1024;
            fileSizeStr = df.format(fileSize) + "KB";
        } else {
            fileSizeStr = size + "B";
        }
        return fileSizeStr;
    }

    private static long lastClickTime;

    /**
     * Returns true for a call less than 800 ms after the last accepted one and leaves the stored
     * time unchanged, so the window is measured from the last call that returned false. For
     * example, calls at 1000, 1500 and 1900 ms return false, true, false. A difference of zero or
     * less, as for two calls in the same millisecond, counts as a normal click.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 用预定义的正则表达式校验输入
     *
     * @param text 待校验的字符串
     * @return 非空且匹配返回true, 否则返回false
     */
    public static boolean isWebUrl(String text) {
        if (!TextUtils.isEmpty(text)) {
            // matches() requires the whole text to be a URL, so text that only contains one
            // returns false.
            Matcher m = Patterns.WEB_URL.matcher(text);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * 获取平台名称
     *
     * @return 平台名称: android
     */
    public static String getPlatformName() {
        return "android";
    }

    /**
     * 获取设备ID
     */
    @SuppressWarnings("resource")
    public static String getUniqueDeviceId(Context context) {
        String id;
        Log.i("GETUUID", "createUniqueDeviceId_BEGIN");
        String oldDeviceId = "";
        String oldMacId = "";
        String oldCpuId = "";
        String oldSerialId = "";

        // Receives the lowercase hex MD5 of the joined identifiers, and is returned as the id.
        StringBuffer deviceId = new StringBuffer();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 设备uid
        String uid = "";
        try {
            // Any exception, such as a missing phone permission, leaves uid empty, so it is left
            // out of the joined text.
            uid = telephony.getDeviceId();
        } catch (Exception e) {
        }

        // This call can block for several seconds while it waits for a MAC.
        String macId = getWifiMacAddress(context);

        // The no-MAC marker becomes a fixed text. Every device without a usable MAC then
        // contributes the same piece, so the hash depends on network state at call time.
        if ("UNKNOWN".equals(macId)) {
            macId = "unkown-mac";
        }
        String serialId = "";
        String cpuId = "";
        try {
            // The hidden SystemProperties.get is reached by reflection. It is static, so the Class
            // object passed as receiver is ignored. Any failure leaves serialId empty.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get",
                    new Class[]{String.class});
            Class<?> c = Class.forName("android.os.SystemProperties");
            serialId = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception e) {
            Log.e("GETUUID", "can't get serial id", e);
        }
        String str = "";
        LineNumberReader input = null;
        Process pp = null;
        try {
            // Runs cat on /proc/cpuinfo and reads at most 99 lines. It keeps the trimmed text
            // after the first colon of the first line containing Serial. The reader is closed and
            // the process destroyed in every case.
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str == null) {
                    break;
                }

                if (str.indexOf("Serial") > -1) {
                    cpuId = str.substring(str.indexOf(":") + 1, str.length()).trim();
                    break;
                }
            }
        } catch (IOException ex) {
            Log.e("GETUUID", "can't get cpu id", ex);
        } finally {
            IoUtils.closeSilently(input);
            if (pp != null) {
                pp.destroy();
            }
        }

        StringBuilder strBuilder = new StringBuilder();
        // Empty pieces are skipped, and each piece except the CPU serial is followed by an
        // underscore. MAC colons are removed. With uid A, MAC aa:bb and serial S, the hashed text
        // is A_aabb_S_.
        if (!TextUtils.isEmpty(uid)) {
            strBuilder.append(uid);
            strBuilder.append("_");
            if (!oldDeviceId.equals("") && !uid.equals("")) {
                Log.i("GETUUID", "deviceID has changed, old : " + oldDeviceId + "; new : " + uid);
            }

        }
        if (!TextUtils.isEmpty(macId)) {
            macId = macId.replace(":", "");
            strBuilder.append(macId);
            strBuilder.append("_");
            if (!oldMacId.equals("") && !macId.equals("")) {
                Log.i("GETUUID", "wifimac has changed, old : " + oldMacId + "; new : " + macId);
            }
        }
        if (!TextUtils.isEmpty(serialId)) {
            strBuilder.append(serialId);
            strBuilder.append("_");
            if (!oldSerialId.equals("") && !serialId.equals("")) {
                Log.i("GETUUID", "serialNO has changed, old : " + oldSerialId + "; new : " + serialId);
            }

        }
        if (!TextUtils.isEmpty(cpuId)) {
            if (!cpuId.equals("0000000000000000")) {
                strBuilder.append(cpuId);
                if (!oldCpuId.equals("") && !cpuId.equals("")) {
                    Log.i("GETUUID", "cpuID has changed, old : " + oldCpuId + "; new : " + cpuId);
                }

            }
        }
        Log.d("GETUUID", "getUniqueDeviceId = " + strBuilder.toString());
        try {
            // The digest covers the text's bytes in the platform default charset. b & 0xff turns
            // each of the 16 bytes into two hex digits, giving 32 characters. If MD5 is
            // unavailable, the id is an empty string.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strBuilder.toString().getBytes());
            // hash it into MD5 string
            byte[] digest = md.digest();
            for (byte b : digest) {
                // use HEX to make string
                deviceId.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException exception) {
            Log.e("GETUUID", "DeviceId changer error.", exception);
        }
        id = deviceId.toString();
        Log.i("GETUUID", "createUniqueDeviceId_END:" + id);
        return id;
    }

    /**
     * Returns the MAC from the current WifiInfo, or UNKNOWN when no network is available or no MAC
     * turns up. If the first read is empty, it switches Wi-Fi on and polls up to three more times,
     * 3000 ms apart. A call can therefore block about 9 seconds, and interruptions are ignored.
     */
    public static String getWifiMacAddress(Context context) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if (!isNetworkAvailable) {
            return "UNKNOWN";
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.getConnectionInfo();
        WifiInfo wi = wm.getConnectionInfo();
        String mac = wi == null ? null : wi.getMacAddress();

        if (TextUtils.isEmpty(mac)) {
            wm.setWifiEnabled(true);
            int maxCount = 3;
            for (int i = 0; i < maxCount && TextUtils.isEmpty(mac); ++i) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                wi = wm.getConnectionInfo();
                mac = wi == null ? null : wi.getMacAddress();
            }
        }
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        return "UNKNOWN";
    }

    /**
     * Holds the push fields read by showNotification. conferenceId and conferenceType are used
     * only for the conference type, and badgeCount defaults to 0 and is the only field with a
     * setter here.
     */
    public static class PushMessage {
        private String senderId;                  //  消息发送者
        private String content;                    //  消息体
        private String type;                       //  push消息类型
        private String soundName;
        private String conferenceId;               //  当push消息类型为conference时使用，会议ID
        private int badgeCount = 0;                //  徽标数量
        private String conferenceType;             //  当push消息类型为conference时使用，会议类型

        public int getBadgeCount() {
            return badgeCount;
        }

        public void setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
        }

        public String getContent() {
            return content;
        }

        public String getSoundName() {
            return soundName;
        }

        public String getType() {
            return type;
        }

        public String getSenderId() {
            return senderId;
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public String getConferenceType() {
            return conferenceType;
        }
    }
}
