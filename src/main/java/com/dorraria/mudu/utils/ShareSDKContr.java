/*
 * Opens a ShareSDK one-key share dialog filled with a title, text, link and image. share and
 * shareApp both go through showShare and pass a listener that toasts the result; the SDK may call
 * that listener off the main thread, so each toast is posted through Activity.runOnUiThread.
 * shareApp fills the fields from app string resources and two URLs built by Conf.Url.GetUrLPath.
 */
package com.dorraria.mudu.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JToastUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;

import java.util.HashMap;

public class ShareSDKContr {

	/**
	 * The same url is used as the title link, the share link and the site link, and the site name
	 * is the app name. A null listener sets no callback, and a null platform presets no platform
	 * on the dialog.
	 */
	public static void showShare(Context context, String title,
			String description, String url, String imageUrl, String platform,
			PlatformActionListener listener) {

		// The SDK is initialised on every call, before the OnekeyShare is built, so callers need
		// no separate setup step.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// titleUrl 标题链接
		oks.setTitleUrl(url);
		// title标题
		oks.setTitle(title);
		// 分享文本
		oks.setText(description);
		// 分享链接
		oks.setUrl(url);
		oks.setSiteUrl(url);
		oks.setImageUrl(imageUrl);
		oks.setSite(context.getString(R.string.app_name));

		if (listener != null) {
			oks.setCallback(listener);
		}

		// 分享新浪微博时在文本后追加链接
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Only for Sina Weibo, the url is joined straight onto the text with no separator.
				// For example, description "abc" and url "/d" give "abc/d"; every other platform
				// keeps the plain description.
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText(description + url);
				}
			}
		});

		if (platform != null) {
			oks.setPlatform(platform);
		}
		// The share UI is always shown in dialog mode, whatever platform was passed.
		oks.setDialogMode();
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * Logs the url under the tag "HTTP", then opens the share dialog with no preset platform.
	 */
	public static void share(final Activity context, String title,
			String description, String url, String imageUrl) {
		// The SDK may call back off the main thread, so the toasts in this listener switch to the
		// UI thread first, as in shareApp.
		JLogUtils.d("HTTP", "SHARE_URL:" + url);
		showShare(context, title, description, url, imageUrl, null,
				new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JToastUtils.showShort(context, "分享失败");
							}
						});
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JToastUtils.showShort(context, "分享成功");
							}
						});
					}

					// A cancelled share gives no toast and no log.
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
	}

	/**
	 * Shares the app itself: the title and text come from string resources, and the link and image
	 * are the download and logo URLs from Conf.Url.
	 */
	public static void shareApp(final Activity context) {
		showShare(
				context,
				context.getString(R.string.app_share_title),
				context.getString(R.string.app_share_content),
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_DOWNLOAD),
				Conf.Url.GetUrLPath(Conf.Url.HTTPURL_LOGO),
				null,
				new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action,
							Throwable t) {
						// The error is logged before the failure toast, so the cause is kept even
						// though the toast shows only a fixed text.
						Log.d("ShareSDK", "onError：" + t);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JToastUtils
										.showShort(context, "分享失败");

							}
						});
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JToastUtils
										.showShort(context, "分享成功");

							}
						});
					}

					@Override
					public void onCancel(Platform platform, int action) {
					}
				});

	}
}
