/*
 * Null-safe emptiness checks for any CharSequence; whitespace-only text counts as not empty.
 */
package com.renronix.lib.common;

/**
 * 字符串工具类
 */
public class StrUtils {

    /**
     * null或长度为0时为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
