/*
 * Wraps one SharedPreferences file behind static typed getters and putters that each take a
 * Context. The file is named by the public, non-final PREFERENCE_NAME and opened in private mode,
 * so assigning that field sends later calls to a different file. Every call reopens the file and
 * stores it in the public static settings field, and every write also stores its editor in editor,
 * so both fields reflect only the most recent call from any caller. Writes use apply(), which
 * updates memory at once and saves to disk in the background. For missing keys, the getters
 * without a default return null, -1, -1 or false.
 */
package com.garretor.citicfuturecity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装类
 */
public class PreferencesUtils {
    private PreferencesUtils() {
        // Throwing here blocks instantiation, even through reflection; the class is used only
        // through its static members.
        throw new AssertionError();
    }

    /**
     * 保存在手机里面的文件名
     */
    public static String PREFERENCE_NAME = "UserInfo";

    public static SharedPreferences settings;
    public static SharedPreferences.Editor editor;


    /**
     * 清除首选项
     */
    public static void clearPreferences(Context context) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Removes every key in the file, not just keys written through this class.
        editor.clear().apply();
    }

    public static void putString(Context context, String key, String value) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key) {
        // -1 comes back both when the key is missing and when -1 was stored, so the value alone
        // cannot tell these cases apart.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }


    public static void putLong(Context context, String key, long value) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }


}
