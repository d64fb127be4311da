/*
 * Starts the app process: it publishes itself in the static mApplication, initialises xUtils,
 * Fresco and the push tags, then logs in again from a stored login parameter.
 */
package com.dorraria.mudu;

import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorletec.jfk.JApplication;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.activity.loginRegist.LoginLogic;
import com.dorraria.mudu.http.bean.UserBean;
import com.dorraria.mudu.http.bean.VersionBean;
import com.dorraria.mudu.pushnotif.JPushConf;

import org.xutils.x;

public class MApplication extends JApplication {

    public static MApplication mApplication;

    /** 最近一次请求的地址和 rec，仅用于日志 */
    public static String realUrl;
    public static String realRec;

    /** 当前登录用户，null 表示未登录 */
    public UserBean mUserBean;
    public String token;
    public VersionBean mVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached from the calls below, and later Conf.Url and hasLogin,
        // can read the instance.
        mApplication = this;
        x.Ext.init(this);
        Fresco.initialize(this);
        JPushConf.getInstance().initTags(this);
        // 保存过登录参数时自动登录
        String loginparam = (String) JSPUtils.get(this, "loginparam", "");
        if (!TextUtils.isEmpty(loginparam)) {
            LoginLogic.Autologin(loginparam, null);
        }
    }
}
