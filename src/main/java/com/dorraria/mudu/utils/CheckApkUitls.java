package com.dorraria.mudu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lorletec.jfk.utils.JAppManagerUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.VersionBean;
import com.dorraria.mudu.http.result.BaseResult;
import com.dorraria.mudu.http.result.GetUpdateResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.HashMap;

import org.xutils.common.Callback;

/**
 * Fetches version data from the product server, stores it on the application object and then
 * decides what update prompt to show. getUpdate makes the request. On success it copies curVer,
 * adapterVer, updateStr and url into a new VersionBean and calls checkUpdate. checkUpdate compares
 * the installed version code first with adapterVer, then with curVer. Below adapterVer gives a
 * dialog that cannot be dismissed and leads to UpdateUtils. Below curVer gives an optional dialog
 * that downloads with DownloadManager. Otherwise the app is current.
 */
public class CheckApkUitls {

    /**
     * isShowToast marks a check the user asked for: it shows a progress dialog and reports
     * "already latest". Without it, only an available update produces any UI.
     */
    public static void getUpdate(final Context context, final boolean isShowToast) {
        HashMap<String, Object> paras = new HashMap<>();
        // Sends no parameters; the tag string names the request for HttpCore.
        HttpCore.post(paras, Conf.Url.GetUrLOfProdouct(), "get_update_message", new Callback.CommonCallback<GetUpdateResult>() {
            @Override
            public void onSuccess(GetUpdateResult result) {
                // Any result other than SUCCESS only shows the server message as a toast; the
                // stored version info is not touched.
                if (result.result.equals(BaseResult.SUCCESS)) {
                    // A fresh bean replaces any earlier one, so checkUpdate always reads the
                    // values just received.
                    MApplication.mApplication.mVersion = new VersionBean();
                    MApplication.mApplication.mVersion.curVer = result.data.curVer;
                    MApplication.mApplication.mVersion.adapterVer = result.data.adapterVer;
                    MApplication.mApplication.mVersion.updateStr = result.data.updateStr;
                    MApplication.mApplication.mVersion.url = result.data.url;
                    checkUpdate(context, isShowToast);
                } else {
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                }
            }

            // Network or parse failures show the exception message as a toast whatever isShowToast
            // is, so even silent checks report errors.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reads version info from the application object, not from a parameter, so it depends on
     * getUpdate having stored it. A null bean does nothing.
     */
    private static void checkUpdate(final Context context, final boolean isShowToast) {
        final VersionBean versionBean = MApplication.mApplication.mVersion;


        if (versionBean != null) {
            if (isShowToast) {
                DialogProgress.show(context);
            }
            // The three branches are tried in order. With curVer "8" and adapterVer "6": installed
            // 5 is forced, 6 or 7 is optional, and 8 or above is current.
            int versionCode = JAppManagerUtils.getVersionCode(context);

            // Both version strings go through Integer.valueOf, so a non-numeric value throws
            // NumberFormatException instead of choosing a branch.
            if (versionCode < Integer.valueOf(versionBean.adapterVer)) {

                // Called whether or not the progress dialog was shown.
                DialogProgress.dismiss();

                // setCancelable(false) and the lack of a negative button leave the user no way to
                // dismiss the dialog without starting the update.
                Dialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.new_version_notice)
                        .setCancelable(false)
                        .setMessage(versionBean.updateStr)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpdateUtils update = new UpdateUtils(context, versionBean.url);
                                // The context is cast to Activity, so the forced path needs an
                                // Activity context.
                                update.showDownloadDialog((Activity) context);
                            }
                        }).create();
                dialog.show();

            } else if (versionCode < Integer.valueOf(versionBean.curVer)) {

                // Optional update: Confirm downloads the package and Cancel only closes the
                // dialog.
                DialogProgress.dismiss();

                Dialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.prompt)
                        .setMessage(versionBean.updateStr)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionBean.url));
                                request.setMimeType("application/vnd.android.package-archive");
                                // Roaming is disallowed, and the notification stays after
                                // completion so the user can open the downloaded file.
                                request.setAllowedOverRoaming(false);
                                request.setShowRunningNotification(true);
                                request.setVisibleInDownloadsUi(true);
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // Always saved in the public Downloads folder as "Mudu.apk".
                                // Nothing here installs it; the user opens it from the
                                // notification or the downloads list.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Mudu.apk");
                                request.setTitle(context.getResources().getString(R.string.my_app_name));
                                downloadManager.enqueue(request);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
                dialog.show();

            } else {

                // For a silent check nothing is shown when the app is already current.
                if (isShowToast) {
                    DialogProgress.dismiss();
                    JToastUtils.showShort(context, R.string.is_the_recent_version_now);
                }

            }
        }
    }
}
