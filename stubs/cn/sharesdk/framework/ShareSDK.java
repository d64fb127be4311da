/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: the registry of the platforms the app uses
 * (SinaWeibo, QQ, Wechat), one instance each for the process.
 * For tests only: setTestUser(platformName, openId, nickName, icon) hands a platform the user that
 * its next authorising reports; openId null takes the user back and signs that platform out.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, String[]> testUsers = new HashMap<>();

    /**
     * The context is ignored and the three platforms are fixed here, unlike ShareSDK, which reads
     * its setup from the app's configuration.
     */
    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            Platform[] all = {new SinaWeibo(), new QQ(), new Wechat()};
            for (Platform p : all) {
                platforms.put(p.getName(), p);
            }
        }
    }

    /** null for a platform the app does not have. */
    public static Platform getPlatform(String name) {
        return getPlatform(null, name);
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        initSDK(context);
        return platforms.get(name);
    }

    public static synchronized void setTestUser(String platformName, String openId, String nickName, String icon) {
        if (openId == null) {
            testUsers.remove(platformName);
            Platform p = getPlatform(platformName);
            if (p != null) {
                p.removeAccount();
            }
        } else {
            testUsers.put(platformName, new String[]{openId, nickName, icon});
        }
    }

    static synchronized String[] testUser(String platformName) {
        return testUsers.get(platformName);
    }
}
