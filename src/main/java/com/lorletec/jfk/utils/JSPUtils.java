/*
 * Stores and reads simple values in one private SharedPreferences file. put and get choose the
 * typed accessor from the runtime class of the value or of the default, so a key must be read back
 * with a default of the type it was saved with. Example: put(ctx, "n", 5) stores an int, and
 * get(ctx, "n", 0L) then calls getLong on it.
 */
package com.lorletec.jfk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类：全应用共用一个文件，值的类型由传入的值或默认值决定
 */
public final class JSPUtils {
    /** 保存的文件名 */
    private static final String FILE_NAME = "jfk_sp";

    private JSPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 保存数据，按 value 的类型选择存储方法，其他类型按字符串保存 */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Doubles, strings and every other type are saved as their toString text. A null value
            // goes in as a null string, which SharedPreferences applies as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but the new value is seen by the next read at
        // once.
        editor.apply();
    }

    /** 读取数据，按 defaultValue 的类型选择读取方法 */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String default, a null default or any other type reads the key as a string.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /** 删除某个 key */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
