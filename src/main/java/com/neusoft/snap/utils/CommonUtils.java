/*
 * Static UI helpers that are independent of each other and keep no state between calls: readable
 * byte sizes, the current time as text, a one-button message dialog, clamped rounding,
 * voice-length labels, the app's own label and a brief screen wake-up.
 */
package com.neusoft.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    // format file size
    public static String formatSize(long size) {
        // Negative sizes are shown as zero. Each branch divides by 1024 raised to its unit and
        // keeps one decimal, e.g. 1536 gives 1.5 and then "1.5K", while 1023 stays "1023b" with no
        // decimals.
        if (size < 0L) size = 0L;
        DecimalFormat df = new DecimalFormat("####.0");
        if (size < 1024L) {
            return size + "b";
        } else if (size < 1048576L) {// 1024*1024
            return df.format((float) size / 1024.f) + "K";
        } else if (size < 1073741824L) {// 1024*1024*1024
            return df.format((float) size / (1024.f * 1024.f)) + "M";
        } else {
            return df.format((float) size / (1024.f * 1024.f * 1024.f)) + "G";
        }
    }

    // format file size detailed
    public static String formatSizeDetailed(long size) {
        if (size < 0L) size = 0L;
        // Same thresholds as formatSize but with two decimals and longer unit names, e.g. 1536
        // gives "1.50KB" and 3 gives "3bytes".
        DecimalFormat df = new DecimalFormat("####.00");
        if (size < 1024L) {
            return size + "bytes";
        } else if (size < 1048576L) {// 1024*1024
            return df.format((float) size / 1024.f) + "KB";
        } else if (size < 1073741824L) {// 1024*1024*1024
            return df.format((float) size / (1024.f * 1024.f)) + "MB";
        } else {
            return df.format((float) size / (1024.f * 1024.f * 1024.f)) + "GB";

        }
    }

    // format date
    public static String formatDate(String format) {
        Date d = new Date();
        // Formats the moment of the call with the caller's pattern in the device's default locale.
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d);
    }

    // obtain current time string
    public static String currentDateTime() {
        // The date and the time are separated by two spaces in the result.
        return formatDate("yyyy-MM-dd" + "  HH:mm:ss");
    }

    public static void showConfirmDialog(Context context, String message) {
        // Title-less dialog in the TipDialog style. Its OK button only dismisses it, so the caller
        // gets nothing back.
        final Dialog d = new Dialog(context, R.style.TipDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.confirm_dialog);
        TextView noteText = (TextView) d.findViewById(R.id.dialog_content);
        noteText.setText(message);
        Button ok = (Button) d.findViewById(R.id.okBtn);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * 四舍五入，结果成为整数
     *
     * @param value 数字
     * @return 四舍五入后的非负整数
     */
    public static int roundToInt(double value) {
        double number = value;
        // Negative input is clamped to 0. Adding 0.5 and then truncating rounds halves up, e.g.
        // 2.5 gives 3 and 2.49 gives 2.
        if (value < 0) {
            number = 0L;
        }
        return (int) (number + 0.5);
    }

    /**
     * 格式化语音条上的语音时长显示
     *
     * @param duration 语音时长
     * @return 语音时长字符串，单位秒
     */
    public static String formatVoiceDuration(int duration) {
        int durationTemp = duration;
        // Zero or negative durations are shown as one second, e.g. 0 gives "1''" and 7 gives
        // "7''".
        if (duration <= 0) {
            durationTemp = 1;
        }
        return durationTemp + "''";
    }

    public static String getAppName(Context appContext) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The package name comes from the application context, so the label looked up is this
            // app's own.
            packageManager = appContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(appContext), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    private static String getPackageName(Context appContext) {
        return appContext.getApplicationContext().getPackageName();
    }

    /**
     * 强制亮屏
     *
     * @param context context
     */
    public static void lightUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With ACQUIRE_CAUSES_WAKEUP, taking the lock turns the screen on. Releasing it at once
        // means no lock stays held afterwards.
        PowerManager.WakeLock mLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        mLock.acquire();
        mLock.release();
    }

}
