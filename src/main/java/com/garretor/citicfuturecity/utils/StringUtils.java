/*
 * Null-or-empty check used throughout; whitespace-only strings such as " " count as non-empty.
 */
package com.garretor.citicfuturecity.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null 与 "" 都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
