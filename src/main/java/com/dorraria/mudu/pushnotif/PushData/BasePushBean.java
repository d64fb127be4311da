/*
 * Common header that every push JSON is parsed into: a numeric type, title, content and
 * projectType, plus the type constants that doMessage switches on.
 */
package com.dorraria.mudu.pushnotif.PushData;

public class BasePushBean {

    /**
     * These values must match the messageType numbers sent in the push JSON.
     */
    public static final int MSG_TYPE_WEB = 1;
    public static final int MSG_TYPE_PERSONAL_MSG = 2;
    public static final int MSG_TYPE_SYSTEM_MSG = 3;

    public int messageType;                 // (int) 消息类型： 1 网页     2 个人消息     3 系统消息
    public String title;                    // 消息标题
    public String projectType;
    public String content;                  // 消息内容
}
