/*
 * Adapts the shared CalendarHelper to this package's callback, forwarding onSuccess and mapping
 * onFailure to onFail. The callback must be non-null, since it is called without a check. Removal
 * matches by title alone.
 */
package com.neusoft.snap.partylecture;

import android.content.Context;

import com.neusoft.snap.meetinggroup.CalendarHelper;

/**
 * 党课日历提醒：与会议共用 CalendarHelper 的系统日历操作
 */
public class PartyLectureCalendarHelper {

    public interface CalendarCallback {
        void onSuccess();

        void onFail();
    }

    public static void addCalendarEvent(Context context, String title, String desc, long startMillis, final CalendarCallback callback) {
        CalendarHelper.addEvent(context, title, desc, startMillis, new CalendarHelper.CalendarCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFail();
            }
        });
    }

    public static void removeCalendarEvent(Context context, String title) {
        CalendarHelper.deleteEvent(context, title);
    }
}
