/*
 * Key names for values kept in shared preferences: login name, id and parameters, first-launch and
 * notice-read flags, the app version, a category list and a per-user unread flag.
 */
package com.dorraria.mudu.utils;

public class SPManage {
    public static final String KEY_APP_VESION = "appVersion";
    public static final String KEY_USERNAME = "userName";         // 登陆 用户名
    public static final String KEY_USERID = "userId";              // 登陆 用户 id
    /**
     * Used as a prefix: the signed-in user's id is appended, giving one unread flag per user.
     */
    public static final String KEY_UNREAD_MESSAGE = "hasUnreadMessage_";                //未读消息
    public static final String KEY_FIRST_OPEN_APP = "firstOpenApp";
    public static final String KEY_LOGINPARAM = "loginparam";
    public static final String KEY_READ_SCROLL_NOTICE = "readScrollNotice";                 // 阅读滚动声明
    public static final String KEY_CATEGORY_LIST = "categoryList";
}
