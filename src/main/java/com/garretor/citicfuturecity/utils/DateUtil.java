/*
 * Cuts a date-time string down to its date part.
 */
package com.garretor.citicfuturecity.utils;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" 取日期部分 "yyyy-MM-dd"，按字符串排序即按日期排序；null 返回 ""
     */
    public static String getDay(String dateTime) {
        if (StringUtils.isEmpty(dateTime)) {
            return "";
        }
        // A 19-character date-time keeps its first 10 characters. Strings of 10 characters or
        // fewer come back unchanged.
        return dateTime.length() > 10 ? dateTime.substring(0, 10) : dateTime;
    }
}
