package com.neusoft.snap.utils;

import com.neusoft.newTimeBuildParty.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {
    public static final String DATE_FORMAT_1 = StringResources.getString(R.string.date_format_1);
    public static final String DATE_FORMAT_2 = StringResources.getString(R.string.date_format_2);
    public static final String DATE_FORMAT_3 = StringResources.getString(R.string.date_format_3);

    /**
     * 将毫秒的时间戳转为String时间
     *
     * @param format
     *            时间格式，如 yyyy-MM-dd HH:mm 表示年月日时间(精确到分钟)；
     *            yyyy-MM-dd HH 表示年月日小时（精确到小时）；yyyy-MM-dd 表示年月日；
     *            yyyy表示年份；MM表示月份；dd表示日期；HH表示小时； mm表示分钟 ss表示秒
     *
     * @param milliseconds
     *            毫秒时间戳
     */
    public static String formatTimestamp(long milliseconds, String format) {
        Date normalizedTimestamp = normalizeTimestamp(milliseconds, format);
        return formatDate(normalizedTimestamp, format);
    }

    /**
     * 将毫秒时间按指定格式格式化后再解析为Date, 即截断到格式所表示的精度
     *
     * @param milliseconds 毫秒时间戳
     * @param format       时间格式，如 yyyy-MM-dd HH:mm 表示年月日时间
     */
    public static Date normalizeTimestamp(long milliseconds, String format) {
        // Formatting and then parsing truncates to the pattern's precision; for example,
        // "yyyy-MM-dd HH" drops minutes and seconds. parseDate returns null if the text cannot be
        // parsed back.
        return parseDate(formatDate(new Date(milliseconds), format), format);
    }

    /**
     * 将Date对象转化为String类型的时间
     *
     * @param format 时间格式，如 yyyy-MM-dd HH:mm 表示年月日时间
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * 格式化当前时间
     *
     * @param format 时间格式，如 yyyy-MM-dd HH:mm 表示年月日时间(精确到分钟)；
     *               yyyy-MM-dd HH 表示年月日小时（精确到小时）；yyyy-MM-dd 表示年月日；
     *               yyyy表示年份；MM表示月份；dd表示日期；HH表示小时； mm表示分钟 ss表示秒
     *               null和"" 默认表示 yyyy-MM-dd HH:mm
     */
    public static String formatNow(String format) {
        // A null, empty or blank format falls back to "yyyy-MM-dd HH:mm".
        if (null == format || format.trim().equals("")) {
            return formatDate(new Date(), "yyyy-MM-dd HH:mm");
        }
        return formatDate(new Date(), format);
    }

    /**
     * 按指定格式将时间字符串解析为Date，解析失败返回null
     *
     * @param dateStr 时间
     * @param format  时间格式，如 yyyy-MM-dd HH:mm 表示年月日时间
     */
    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            // On ParseException the stack trace is printed and null is returned.
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将Date类型转换为String
     *
     * @param date Date类型的时间
     * @return 返回格式为"yyyy-MM-dd HH:mm:ss" 的时间
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
}
