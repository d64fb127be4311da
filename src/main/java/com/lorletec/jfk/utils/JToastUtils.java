/*
 * Shows a short or long toast from either a literal string or a string resource id in one call.
 */
package com.lorletec.jfk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast弹出
 *
 */
public class JToastUtils {
    private JToastUtils() { }

    /** kShortToast */
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** kShortToast */
    public static void showShort(Context context, int resId) {
        // The int overload resolves resId as a string resource through the given context.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** kLongToast */
    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** kLongToast */
    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
   
}
