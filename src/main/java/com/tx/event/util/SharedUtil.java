/*
 * Wraps one private preferences file behind static string and boolean accessors; init must be
 * called with a context before any of them.
 */
package com.tx.event.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储，所有值保存在同一个 SharedPreferences 文件中
 */
public class SharedUtil {
    private static final String NAME = "config";
    private static Context context;

    /** MyApplication 启动时设置 */
    public static void init(Context c) {
        // Keeps the application context, so the static field holds no Activity.
        context = c.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 没有保存时返回 null */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    /** value 为 null 时清除该项 */
    public static void putString(String key, String value) {
        if (value == null) {
            // apply changes the in-memory value at once and writes it to disk in the background.
            sp().edit().remove(key).apply();
        } else {
            sp().edit().putString(key, value).apply();
        }
    }

    /** 没有保存时返回 false */
    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
