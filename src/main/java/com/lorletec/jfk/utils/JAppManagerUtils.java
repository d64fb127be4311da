/*
 * Reads the app's own package info to give its version code or version name. Both getters go
 * through getPackageInfo, returning 0 or an empty string when the lookup fails.
 */
package com.lorletec.jfk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public final class JAppManagerUtils {
    private JAppManagerUtils() {
    }

    /** 当前应用的版本号，读取失败返回 0 */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 当前应用的版本名，读取失败返回 "" */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic PackageInfo. NameNotFoundException is caught, logged
            // and turned into null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
