/*
 * Truncation helper: truncate2("abcdef", 4, "...") gives "abcd...", while null or text of at most
 * 4 characters comes back unchanged.
 */
package com.dorraria.mudu.utils;

public class TextUtil {

    /**
     * 超过 maxLen 个字符时截断并加上省略符
     */
    public static String truncate2(String text, int maxLen, String ellipsis) {
        if (text == null || text.length() <= maxLen) {
            return text;
        }
        return text.substring(0, maxLen) + ellipsis;
    }
}
