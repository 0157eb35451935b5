/*
 * Null-tolerant emptiness checks for any Collection; isNotEmpty is the exact negation of isEmpty.
 */
package com.renronix.lib.common;

import java.util.Collection;

/**
 * 集合工具类
 */
public class ArrayUtils {

    /**
     * null或没有元素时为空
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
