package com.lorletec.jfk.utils;

/**
 * 字符串工具类
 */
public final class JStringUtils {
    private JStringUtils() {
    }

    /** null 或长度为 0 时返回 true */
    public static boolean isEmpty(String str) {
        // A string of spaces is not empty here.
        return str == null || str.length() == 0;
    }
}
