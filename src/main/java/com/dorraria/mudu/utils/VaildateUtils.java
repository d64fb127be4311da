/*
 * Format checks by regular expression, where a null input is false. A mobile number is 1, then a
 * digit from 3 to 9, then nine digits, so "13000000000" matches.
 */
package com.dorraria.mudu.utils;

import java.util.regex.Pattern;

public class VaildateUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 是否为手机号（11 位，1 开头） */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
