/*
 * Static helpers for a four-digit code, for dates formatted as yyyy-MM-dd in the default time
 * zone, and for checking string values a page passes in.
 */
package com.renronix.driver.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 日期与校验码工具
 */
public class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 生成4位数字验证码
     */
    public static String generateCheckCode() {
        // nextInt(10000) yields 0 to 9999 and %04d pads with zeros, so 42 becomes 0042; each call
        // makes a new Random.
        return String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    /**
     * 指定日期之前days天的日期 yyyy-MM-dd
     */
    public static String getPastDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls the month and year over as needed, and a negative days moves the date
        // forward.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * 页面传入的参数是否有值（非空，且不是"null"/"undefined"）
     */
    public static boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        String s = value.trim();
        // Trimming first means " null " and a blank string are both rejected, while "0" counts as
        // valid.
        return s.length() > 0 && !"null".equals(s) && !"undefined".equals(s);
    }
}
