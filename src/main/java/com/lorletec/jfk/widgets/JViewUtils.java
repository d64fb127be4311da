package com.lorletec.jfk.widgets;

import android.view.View;

/**
 * View 工具类
 *
 */
public class JViewUtils {
	
	private JViewUtils() { }

	/**
	 * 根据流式编程获取 View
	 *
	 * @param v 根 View
	 * @param resId ViewId
	 * @return View
	 */
	public static <T extends View> T get(View v, int resId) {
        // The cast is unchecked; a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (T) v.findViewById(resId);
    }

	/**
	 * 根据流式编程获取 View 并绑定点击事件
	 *
	 * @param v 根 View
	 * @param resId ViewId
	 * @param listener 点击事件
	 * @return View
	 */
	public static <T extends View> T get(View v, int resId, View.OnClickListener listener) {
        T subV = (T) v.findViewById(resId);
        // A missing id makes findViewById return null, and this line then throws
        // NullPointerException.
        subV.setOnClickListener(listener);
        return subV;
    }

}
