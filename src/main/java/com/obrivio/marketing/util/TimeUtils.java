/*
 * Converts between strings, Date objects and millisecond times using SimpleDateFormat with the
 * China locale.
 */
package com.obrivio.marketing.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 */
public class TimeUtils {

    /**
     * 按格式把字符串转成日期, 无法解析时返回null
     */
    public static Date getDateByFormat(String strDate, String format) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // parse reads from the start of the string and may ignore trailing text.
            return new SimpleDateFormat(format, Locale.CHINA).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式把日期转成字符串, 日期为null时返回""
     */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * 按格式显示毫秒时间
     */
    public static String formatDate(String format, long time) {
        // The millisecond value is formatted in the device's default time zone.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }
}
