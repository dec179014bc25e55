/*
 * Singleton default handler for uncaught exceptions. init installs it and keeps whatever handler
 * was installed before. On a crash it writes the stack trace to a time-stamped file under
 * AppConfig.getLogDir(), then passes the crash to the kept handler.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;
import android.util.Log;

import com.neusoft.snap.config.AppConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes uncaught exceptions to a crash log in AppConfig.getLogDir(), then lets the previous handler run. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a second install keeps previous from pointing at this handler, which would make
        // it call itself forever.
        if (current == this) return;
        previous = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String time = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date());
            // The file name is crash_log followed by the time in year_month_day-hour_minute_second
            // form, so crashes in different seconds get separate files.
            FileUtils.writeText(new File(AppConfig.getLogDir(), "crash_log" + time + ".txt"), sw.toString());
        } catch (Throwable t) {
            Log.e("CrashHandler", "crash log not written", t);
        }
        if (previous != null) previous.uncaughtException(thread, ex);
    }
}
