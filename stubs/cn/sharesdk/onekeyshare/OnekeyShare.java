/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare). There is no share UI
 * and no network: show() shares to the set platform (Wechat when none is set), applies the
 * customize callback, keeps the result and, once the main looper runs on, reports onComplete to the
 * callback from a background thread, as the SDK does when the platform answers.
 * It shares the title, text and url; the title link, site and image are taken and dropped.
 * For tests only: lastShared() returns the content of the last share (null before any).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

    private static Platform.ShareParams lastShared;

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public static synchronized Platform.ShareParams lastShared() {
        return lastShared;
    }

    /** The stand-in never authorises through a client app (no SSO), so there is nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    /** The stand-in has no share UI, so a dialog or a full page look the same. */
    public void setDialogMode() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        final Platform target = ShareSDK.getPlatform(context, platform != null ? platform : Wechat.NAME);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        synchronized (OnekeyShare.class) {
            lastShared = params;
        }
        final PlatformActionListener l = callback;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            l.onComplete(target, Platform.ACTION_SHARE, new HashMap<String, Object>());
                        }
                    }).start();
                }
            });
        }
    }
}
