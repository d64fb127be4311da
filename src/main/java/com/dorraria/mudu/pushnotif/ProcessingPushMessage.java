/*
 * Turns a push payload in JSON into a local notification and opens the main screen when a
 * notification is tapped. doMessage parses the payload into BasePushBean and chooses by
 * messageType. Web and system messages are shown directly. A personal message is shown only while
 * a user is signed in, and it first marks that user as having unread messages in preferences. The
 * raw JSON rides along as the notification extras, and opendMessage forwards it to MainActivity.
 */
package com.dorraria.mudu.pushnotif;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.activity.main.MainActivity;
import com.dorraria.mudu.pushnotif.PushData.BasePushBean;
import com.dorraria.mudu.utils.SPManage;

import java.util.List;

public class ProcessingPushMessage {

    private static ProcessingPushMessage instance = null;

    public static ProcessingPushMessage getInstance() {
        if (instance == null) {
            instance = new ProcessingPushMessage();
        }
        return instance;
    }

    /**
     * Empty or null input returns at once. Anything the parser or preference write throws is
     * caught and logged, so a bad payload never escapes to the caller.
     */
    public void doMessage(Context c, String jsonBean) {
        if (TextUtils.isEmpty(jsonBean)) {
            return;
        }

        try {
            // Only the shared header fields (type, title, content) are read here; any
            // type-specific data field is ignored.
            BasePushBean bean = JSON.parseObject(jsonBean,BasePushBean.class);
            if (bean == null) {
                return;
            }
            switch (bean.messageType) {
                case BasePushBean.MSG_TYPE_WEB:
                case BasePushBean.MSG_TYPE_SYSTEM_MSG:
                    createNotificationMsg(bean.title, bean.content, jsonBean);
                    break;
                // The unread flag is stored per user, e.g. user id "42" gives the key
                // "hasUnreadMessage_42" set to true. With no signed-in user the message is dropped
                // without a notification.
                case BasePushBean.MSG_TYPE_PERSONAL_MSG:
                    if (MApplication.mApplication.mUserBean != null) {
                        JSPUtils.put(c,SPManage.KEY_UNREAD_MESSAGE+MApplication.mApplication.mUserBean.userId,true);
                    } else {
                        return;
                    }
                    createNotificationMsg(bean.title, bean.content, jsonBean);
                    break;

                // Unknown messageType values, including 0 when the field is missing from the JSON,
                // are dropped without a notification.
                default:
                    return;
            }

        } catch (Exception e) {
            JLogUtils.e("JPUSH", "do message 异常：" +  e.getMessage());
        }

    }

    /**
     * Passes the JSON unchanged as the "Extras" string. NEW_TASK allows starting from a
     * non-Activity context, and CLEAR_TASK removes the app's existing task so MainActivity becomes
     * its only screen.
     */
    public void opendMessage(Context c, String jsonBean) {
        Intent intentbusiness = new Intent();
        intentbusiness.putExtra("Extras", jsonBean);
        intentbusiness.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentbusiness.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentbusiness.setClass(c, MainActivity.class);
        c.startActivity(intentbusiness);
    }

    /**
     * Builder id 0 selects JPush's default notification style. The whole original JSON is stored
     * as extras, so it returns intact when the notification is opened. It is posted through the
     * application object, not a caller's context.
     */
    private void createNotificationMsg(String title,String content,String flag) {
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent(content);
        ln.setTitle(title);
        ln.setExtras(flag);
        JPushInterface.addLocalNotification(MApplication.mApplication, ln);
    }

    /**
     * Compares this app's package with the package of the top activity in the most recent running
     * task.
     */
    private boolean isTopActivity(Context context) {
        String packageName=context.getPackageName();
        ActivityManager activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is requested, so only the foreground task is checked; an empty list counts
        // as not on top.
        List<ActivityManager.RunningTaskInfo> tasksInfo=activityManager.getRunningTasks(1);
        if(tasksInfo.size()>0){
            System.out.println("---------------包名-----------"+tasksInfo.get(0).topActivity.getPackageName());
            //应用程序位于堆栈的顶层
            if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
                return true;
            }
        }
        return false;
    }
}
