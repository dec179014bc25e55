/*
 * Writes meeting reminders into the Android system calendar through the CalendarContract provider
 * and removes them by title. addEvent first gets a calendar id from getOrCreateCalendarId, which
 * queries the calendars table and, when it is empty, inserts a local calendar as a sync adapter
 * and queries again. It then inserts a two-hour event and a ten-minute alert reminder tied to that
 * event's id. deleteEvent scans every event row and deletes those whose title equals the one
 * given. getMeetingTypeName is a separate lookup from type codes to display names. All members are
 * static, so no instance is needed.
 */
package com.neusoft.snap.meetinggroup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {
    /** 系统日程账户的URI*/
    public static String calendarsUri = "content://com.android.calendar/calendars";
    /** 系统日程事件的URI*/
    public static String eventsUri = "content://com.android.calendar/events";
    /**
     * Reminder rows point to an event by its _id, so a reminder can only be inserted after its
     * event exists.
     */
    public static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * Settings for the calendar that createLocalCalendar inserts; the account name and type are
     * also repeated as URI query parameters there.
     */
    private static String calendarName = "test";
    private static String accountName = "test@gmail.com";
    private static String accountType = "com.android.exchange";
    private static String calendarDisplayName = "测试账户";

    /**
     * addEvent calls exactly one of these before it returns, unless the provider throws.
     */
    public interface CalendarCallback {
        /**
         * 操作成功
         */
        void onSuccess();

        /**
         * 添加到日历失败
         */
        void onFailure();
    }

    /**
     * Maps type codes "1" to "5" to display names. Null, empty or unknown codes give an empty
     * string, never null.
     */
    public static String getMeetingTypeName(String meetingType) {
        String typeName = "";
        if (!TextUtils.isEmpty(meetingType)) {
            switch (meetingType) {
                case "1":
                    typeName = "支部党员大会";
                    break;
                case "2":
                    typeName = "支部委员会";
                    break;
                case "3":
                    typeName = "党小组会";
                    break;
                case "4":
                    typeName = "组织生活会";
                    break;
                case "5":
                    typeName = "民主生活会";
                    break;
                default:
                    break;
            }
        }
        return typeName;
    }

    /**
     * 查询日历账户ID, 没有时返回-1
     */
    private static int queryCalendarId(Context context) {
        // -1 is the not-found value; getOrCreateCalendarId tests for it with >= 0.
        int result = -1;
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        if (cursor == null)  {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }

        try {
            int count = cursor.getCount();
            if(count <= 0) {
                return result;
            }
            // Only the first row's _id is returned, with no filter on account, so any existing
            // calendar qualifies.
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 将会议通知写入到系统日历
     * @param title 日程提醒的标题
     * @param desc  日程提醒内容
     * @param startTime 日程提醒的起始时间
     */
    public static void addEvent(Context context, String title, String desc, long startTime, final CalendarHelper.CalendarCallback callback) {
        // A negative id means no calendar could be found or created.
        int calendarId = getOrCreateCalendarId(context);
        if(calendarId < 0) {
            callback.onFailure();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, desc);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // start equals startTime, and end is start plus 7,200,000 ms (2 h). For example, start
        // 1,000,000 gives end 7,201,000.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(startTime);// 起始时间
        long start = mCalendar.getTime().getTime();
        mCalendar.setTimeInMillis(start + 2 * 60 * 60 * 1000);// 结束时间
        long end = mCalendar.getTime().getTime();
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.HAS_ALARM, 1);// 设置有闹钟提醒
        // The event zone is fixed to Asia/Shanghai, while createLocalCalendar gives the calendar
        // the device's default zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        Uri eventUri = context.getContentResolver().insert(Uri.parse(eventsUri), values);
        if (eventUri == null) {
            callback.onFailure();
            return;
        }
        // Success is reported as soon as the event row exists; the outcome of the reminder insert
        // below does not change what the caller is told.
        callback.onSuccess();
        // parseId reads the last path segment of the returned URI as the new row's _id.
        long eventId = ContentUris.parseId(eventUri); // is events _id
        ContentValues values2 = new ContentValues();
        values2.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // With METHOD_ALERT and 10 minutes, the alert fires 10 minutes before DTSTART.
        values2.put(CalendarContract.Reminders.MINUTES, 10);// 提前10分钟提醒
        values2.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri reminderUri = context.getContentResolver().insert(Uri.parse(remindersUri), values2);
        if (reminderUri == null) {
            return;
        }
    }

    /**
     * 删除标题相同的系统日历事件
     */
    public static void deleteEvent(Context context, String title) {
        // Reads every event from every calendar, with no selection; title matching is done in Java
        // below.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return;
        }

        try {
            //遍历所有事件，找到title跟需要查询的title一样的项
            int count = eventCursor.getCount();
            if (count > 0) {
                eventCursor.moveToFirst();
                while (!eventCursor.isAfterLast()) {
                    String temp = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    // A null or empty title matches nothing, so nothing is deleted. title.equals
                    // also handles a null temp.
                    if (!TextUtils.isEmpty(title) && title.equals(temp)) {
                        int id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));//取得id
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // A result of -1 ends the scan, and later matching rows are left in place.
                        if (rows == -1) {
                            //事件删除失败
                            return;
                        }
                    }
                    eventCursor.moveToNext();
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    /**
     * 获取或创建一个日历账户
     */
    private static int getOrCreateCalendarId(Context context) {
        // If the first query found no rows, the table was empty, so after a successful create the
        // first row is the new calendar.
        int mCalendarId = queryCalendarId(context);
        if (mCalendarId >= 0) {
            return mCalendarId;
        } else {
            // Returns the new calendar's row id, or -1 when the insert gives no URI.
            long addCalendarAccount = createLocalCalendar(context);
            if (addCalendarAccount >= 0) {
                return  queryCalendarId(context);
            } else {
                return  -1;
            }
        }
    }

    /**
     * 创建一个新账户
     */

    private static long createLocalCalendar(Context context){
        TimeZone timeZone  = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE,accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        // Marks the calendar as visible, gives it a blue color and sets owner access level.
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider lets only sync-adapter callers create calendar rows, so the URI carries
        // CALLER_IS_SYNCADAPTER and the same account name and type as the values above.
        Uri calendarUri = Uri.parse(calendarsUri);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // -1 lets getOrCreateCalendarId tell a failed insert from a real id.
        return result == null ? -1 : ContentUris.parseId(result);
    }

}
