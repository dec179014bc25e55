/*
 * Static helpers for string comparison, blank checks, splitting and joining, number parsing,
 * file-size text and dates, with no state beyond two per-thread date formatters. parseDateTime
 * reads "yyyy-MM-dd HH:mm:ss" text, and formatRelativeTime builds on it, using the day-only
 * formatter to detect today and the application context for localized labels. isBlank backs
 * isNotBlank, defaultIfBlank and splitToList. Helpers such as split, join, parseDoubleOr and
 * toLong return null, a default or 0 instead of throwing on null or bad input.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 公共工具
 *
 */
public class CommonUtils {

    /**
     * 电子邮箱地址正则表达式
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * 日期格式yyyy-MM-dd HH:mm:ss
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Each thread gets its own formatter through ThreadLocal, because SimpleDateFormat
            // holds mutable state and is not thread-safe; the pattern uses the default locale and
            // time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * 日期格式yyyy-MM-dd
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 检查两个字符串是否相等
     */
    public static boolean isEqual(String string1, String string2) {
        // Reference equality covers both-null and the same instance; after that a null first
        // argument gives false, and a null second argument makes equals return false.
        if (string1 == string2)
            return true;
        return string1 == null ? false : string1.equals(string2);
    }

    /**
     * 分割输入字符串<br/>
     *
     * @param text       输入字符串
     * @param splitChars 具体分割字符
     * @return 分割后的字符串数组
     */
    public static String[] split(String text, String splitChars) {
        // Splits on the literal separator text, not a regex, and keeps empty pieces: split("a,,b",
        // ",") gives ["a", "", "b"] and "a," gives ["a", ""]. Either argument null returns null.
        if (text != null && splitChars != null) {
            ArrayList<String> strings = new ArrayList<String>();
            int pos = text.indexOf(splitChars);
            while (pos != -1) {
                strings.add(text.substring(0, pos));
                // The separator must be non-empty, because each pass drops everything through the
                // match by advancing past its length.
                text = text.substring(pos + splitChars.length());
                pos = text.indexOf(splitChars);
            }
            strings.add(text);
            return strings.toArray(new String[strings.size()]);
        }
        return null;
    }

    /**
     * 分析日期时间
     */
    public static Date parseDateTime(String dateTimeText) {
        try {
            // Returns null when the text can't be parsed; DateFormat.parse reads from the start
            // and may ignore trailing text after a valid date.
            return DATE_TIME_FORMAT.get().parse(dateTimeText);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 默认返回格式(1).小时<24,区间为(x) 小时前<br/>
     * (2).昨天<br/>
     * (3).前天 <br/>
     * (4).更早的日期 <br/>
     *
     * @param time 日期时间字符串
     * @return 相对时间描述
     */
    public static String formatRelativeTime(String time) {
        Context context = SnapApplication.getInstance();
        Date cateDate = parseDateTime(time);
        // 日期为空
        if (cateDate == null)
            return "";

        String cateStr = "";
        // 当前日期
        Calendar calendarDate = Calendar.getInstance();
        // Same local calendar day as now: show time elapsed. E.g. now 14:30 and input 11:50 gives
        // 2h40m, truncated to hour 2, so "2" plus the hours suffix; input 14:29:10 gives hour 0
        // and minutes max(0, 1) = 1, so the just-now label.
        if (DATE_FORMAT.get().format(calendarDate.getTime()).equals(DATE_FORMAT.get().format(cateDate))) {
            // 小时<24
            int hour = (int) ((calendarDate.getTimeInMillis() - cateDate.getTime()) / (1000 * 60 * 60));
            if (hour == 0) {
                long minutes = Math.max((calendarDate.getTimeInMillis() - cateDate.getTime()) / (1000 * 60), 1);
                if (minutes == 1)
                    cateStr = context.getString(R.string.just_moment_ago);
                else
                    cateStr = minutes + context.getString(R.string.common_time_minutes_postfix);
            } else {
                cateStr = hour + context.getString(R.string.common_time_hours_postfix);
            }
        } else {
            // 按天数差计算
            long time1 = (cateDate.getTime() + calendarDate.getTimeZone().getOffset(cateDate.getTime())) / (1000 * 60 * 60 * 24);
            long time2 = (calendarDate.getTimeInMillis() + calendarDate.getTimeZone().getOffset(calendarDate.getTimeInMillis())) / (1000 * 60 * 60 * 24);

            // The day difference picks the label: 0 repeats the hour and minute logic, 1 is
            // yesterday, 2 the day before, more than 2 the formatted date. A negative difference,
            // meaning a later day, matches no branch and returns an empty string.
            int dateBetween = (int) (time2 - time1);

            // 今天
            if (dateBetween == 0) {
                int hour = (int) ((calendarDate.getTimeInMillis() - cateDate.getTime()) / (1000 * 60 * 60));
                if (hour == 0) {
                    long minutes = Math.max((calendarDate.getTimeInMillis() - cateDate.getTime()) / (1000 * 60), 1);
                    if (minutes == 1)
                        cateStr = context.getString(R.string.just_moment_ago);
                    else
                        cateStr = minutes + context.getString(R.string.common_time_minutes_postfix);
                } else {
                    cateStr = hour + context.getString(R.string.common_time_hours_postfix);
                }
            }
            // 昨天
            else if (dateBetween == 1) {

                cateStr = context.getString(R.string.common_time_yesterday);
            }
            // 前天
            else if (dateBetween == 2) {
                cateStr = context.getString(R.string.common_time_before_yesterday);
            }
            // 更早的日期
            else if (dateBetween > 2) {
                cateStr = DateUtils.formatDate(cateDate, DateUtils.DATE_FORMAT_1);
            }
        }
        return cateStr;
    }

    /**
     * 检查输入字符是否空格
     */
    public static boolean isBlank(String text) {
        // Only space, tab, carriage return and line feed count as blank; other whitespace such as
        // a form feed makes the text non-blank.
        if (text == null || "".equals(text))
            return true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return false;
        }
        return true;
    }

    /**
     * 检查输入字符是否非空格
     */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /**
     * 默认返回
     */
    public static String defaultIfBlank(String text, String defaultValue) {
        if (isBlank(text))
            return defaultValue;
        return text;
    }

    /**
     * 使用默认值的双精度数值转换
     */
    public static double parseDoubleOr(String text, double defaultValue) {
        try {
            // Any exception, including the NullPointerException from a null input, falls back to
            // the default.
            return Double.parseDouble(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns 0 for null, non-numeric or out-of-range text, so a result of 0 can't tell bad input
     * from "0".
     */
    public static long toLong(String s) {
        long num = 0;
        try {
            num = Long.parseLong(s);
        } catch (Exception e) {
            num = 0;
        }
        return num;
    }

    /**
     * 判断指定两个字符串忽略大小写下是否相等
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return true 相等 false 不相等
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        if (str1 == str2)
            return true;
        if (str1 == null || str2 == null)
            return false;
        // Both sides are trimmed before an upper-case comparison, so " PDF " and "pdf" match; null
        // against non-null is false.
        return str1.trim().toUpperCase().equals(str2.trim().toUpperCase());
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSize) {
        // "#.00" always prints two decimals, e.g. 1536 bytes → 1536 / 1024 = 1.5 → "1.50KB" and
        // 1,500,000 bytes → about 1.43 → "1.43MB".
        DecimalFormat df = new DecimalFormat("#.00");

        String fileSizeStr = "";

        // Zero is handled apart because "#.00" would print ".00" with no leading digit.
        if (fileSize == 0) {
            fileSizeStr = "0B";

        } else if (fileSize < 1024) {
            fileSizeStr = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeStr = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeStr = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeStr = df.format((double) fileSize / 1073741824) + "GB";
        }

        return fileSizeStr;
    }

    /**
     * 拼接字符串列表
     *
     * @param strList   目标字符串
     * @param delimiter 分隔符
     * @param defVal    默认值
     * @return 拼接后的字符串
     */
    public static String join(Collection<String> strList, String delimiter, String defVal) {
        if (strList == null || strList.size() == 0) {
            return defVal;
        }
        StringBuffer buffer = new StringBuffer();
        for (String str : strList) {
            buffer.append(str);
            // The delimiter follows every item and the last one is cut off below; a null delimiter
            // is appended as "null", which is why String.valueOf measures it. E.g. ["a", "b"] with
            // "," builds "a,b," and trims to "a,b".
            buffer.append(delimiter);
        }
        if (buffer.length() > 0) {
            // 去掉末尾分隔符
            buffer.setLength(buffer.length() - String.valueOf(delimiter).length());
        }
        return buffer.toString();
    }

    /**
     * 把列表中的每一项用prefix 和 suffix 包裹
     *
     * @param strList 字符串列表
     * @param prefix  前缀
     * @param suffix  后缀
     * @return 包裹后的新列表
     */
    public static List<String> wrapEach(Collection<String> strList, String prefix, String suffix) {
        // Always returns a new list, empty for null or empty input; a null prefix or suffix
        // becomes "" and a null item is concatenated as "null".
        List<String> newList = new ArrayList<String>();
        if (strList == null || strList.size() == 0) {
            return newList;
        }
        if (prefix == null) {
            prefix = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        for (String str : strList) {
            newList.add(prefix + str + suffix);
        }
        return newList;
    }

    /**
     * 根据指定分隔符，把字符串拆分成为列表
     *
     * @param str       字符串
     * @param delimiter 分隔符
     * @return 非空项列表
     */
    public static List<String> splitToList(String str, String delimiter) {
        String[] excludes = new String[0];
        // ********************** 参数验证 ************************
        List<String> strList = new ArrayList<String>();
        if (isBlank(str)) {
            return strList;
        }
        // ********************* 操作 ******************************
        String strs[] = str.split(delimiter);
        // Unlike split, the delimiter here is a regular expression, so "." or "|" must be escaped;
        // blank pieces are dropped but kept ones aren't trimmed, so "a, ,b" with "," gives ["a",
        // "b"] and "a, b" gives ["a", " b"].
        if (strs == null || strs.length <= 0) {
            return strList;
        }
        for (String string : strs) {
            if (isNotBlank(string)) {
                boolean isExclude = true;
                if (excludes != null && excludes.length > 0) {
                    for (String s : excludes) {
                        if (isEqual(s, string)) {
                            isExclude = false;
                            break;
                        }
                    }
                }
                if (isExclude && (!isEqual(string, ""))) {
                    strList.add(string);
                }
            }
        }
        return strList;
    }

    public static boolean startsWith(String content, String starter) {
        // Null content gives false; starter must not be null when content is non-null.
        return content != null && content.startsWith(starter);
    }

    public static boolean startsWithIgnoreCase(String content, String starter) {
        return content != null && starter != null && content.toLowerCase().startsWith(starter.toLowerCase());
    }

    public static String firstChar(String name, String defaultStr) {
        if (name != null && name.length() >= 1) {
            return name.substring(0, 1);
        }
        return defaultStr;
    }
}
