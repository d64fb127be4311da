/*
 * Rounds a float half-up to 0, 2 or 3 decimal places and returns the result as a decimal string.
 */
package com.lorletec.jfk.utils;

import java.math.BigDecimal;

/**
 * 格式化价格工具类
 *
 */
public final class JPriceFormatUtils {
    /** 私有构造函数 */
    private JPriceFormatUtils() {
    }

    /**
     * 格式化为精度为0
     */
    public static String formatPrice0(float x) {
        // String.valueOf gives the float's shortest decimal text, so 2.675f becomes 2.675 and
        // rounds to 2.68 at scale 2; NaN or infinity makes this constructor throw
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(x));
        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }

    /**
     * 格式化为精度为2
     */
    public static String formatPrice2(float x) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(x));
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }

    /**
     * 格式化为精度为3
     */
    public static String formatPrice3(float x) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(x));
        bigDecimal = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }
}
