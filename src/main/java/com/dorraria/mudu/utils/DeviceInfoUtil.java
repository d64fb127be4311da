/*
 * Device helpers: a per-installation identifier kept in the app preferences, a check and a request
 * for the write-storage permission, and the screen size, status bar height, version name and dp
 * conversion. Those last values are read from the context's resources and package manager.
 */
package com.dorraria.mudu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorletec.jfk.utils.JSPUtils;

import java.util.UUID;

public class DeviceInfoUtil {

    private static final String KEY_UDID = "udid";
    private static final int REQUEST_WRITE_STORAGE = 1001;

    /**
     * 设备唯一编号：首次调用时生成并保存，之后在本次安装内保持不变
     */
    public static String getUniqueNumber(Context context) {
        // Read with an empty default, so the first call, or any call after the preferences are
        // cleared, generates a new random UUID and stores it for later calls.
        String udid = (String) JSPUtils.get(context, KEY_UDID, "");
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            JSPUtils.put(context, KEY_UDID, udid);
        }
        return udid;
    }

    /**
     * 是否有写存储权限；调用方只传 false，申请由 requestWriteStoragePermission 做
     */
    public static boolean hasWriteStoragePermission(Activity activity, boolean request) {
        // Compares the current grant state only.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestWriteStoragePermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult with request code 1001.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 状态栏高度（px） */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension; 0 when that resource is not found.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty name is returned when the package cannot be found, so callers always get a
            // string.
            return "";
        }
    }

    /** dp 转 px */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
