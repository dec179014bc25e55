/*
 * Formats millisecond timestamps as text with SimpleDateFormat, in the device's default time zone
 * and locale. It uses either the fixed full date-time pattern or a formatter that the caller
 * supplies.
 */
package com.neusoft.snap.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * 获取格式化的时间
     *
     * @param originalTime 原始毫秒时间
     * @return 格式化的时间
     */
    public static String formatFullDateTime(Long originalTime) {
        SimpleDateFormat fullDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat shortTime = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat shortDate = new SimpleDateFormat("MM-dd HH:mm");
        // A null originalTime throws NullPointerException when it is unboxed for the Date
        // constructor.
        return fullDateTime.format(new Date(originalTime));
    }

    /**
     * 根据simpleDateFormat格式化时间
     *
     * @param originalTime 原始毫秒时间
     * @return 格式化的时间
     */
    public static String formatDateTime(
            Long originalTime, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(new Date(originalTime));
    }
}
