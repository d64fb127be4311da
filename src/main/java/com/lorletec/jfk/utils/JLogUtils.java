package com.lorletec.jfk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Log 日志输出控制
 * 
 */
public final class JLogUtils {
	
	public static enum Modes {
		DEBUG, RELEASE
	}
	
	/**
	 * A public static field, so assigning it directly works the same as setLogLevel; the value
	 * applies to every caller in the process.
	 */
	public static Modes modes = Modes.DEBUG; // 默认输出调试模式
	
	/** LogCat 默认 Tag */
	private static final String DEFAULT_TAG = "JFrameKit";
	
	/** 私有的默认的构造子 */
	private JLogUtils() {}
	
	/**
	 * 设置 LogCat 输出的 日志级别
	 * 
	 * @param mds 
	 */
	public static void setLogLevel(Modes mds) {
		modes = mds;
	}
	
	/** 获取 LogCat 输出的级别 */
	public static Modes getLogLevel() {
		return modes;
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		// In RELEASE mode every method in this class does nothing, so all log output is suppressed
		// rather than filtered by level.
		if (modes == Modes.DEBUG) {
			// A null or empty tag falls back to DEFAULT_TAG.
			Log.d(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg);	
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msgTtitle
	 * @param vlaue
	 */
	public static void d(String tag, String msgTtitle, Object vlaue) {
		if (modes == Modes.DEBUG) {
			// The value is serialized with fastjson even for strings, so a string value appears
			// quoted; serialization runs only in DEBUG mode.
			Log.d(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msgTtitle + " " + JSON.toJSONString(vlaue));				
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (modes == Modes.DEBUG) {
			Log.e(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg);
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msgTtitle
	 * @param vlaue
	 */
	public static void e(String tag, String msgTtitle, Object vlaue) {
		if (modes == Modes.DEBUG) {
			Log.e(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msgTtitle + " " + JSON.toJSONString(vlaue));
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (modes == Modes.DEBUG) {
			Log.i(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg);
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msgTtitle
	 * @param vlaue
	 */
	public static void i(String tag, String msgTtitle, Object vlaue) {
		if (modes == Modes.DEBUG) {
			Log.i(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msgTtitle + " " + JSON.toJSONString(vlaue));
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (modes == Modes.DEBUG) {
			Log.v(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg);
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msgTtitle
	 * @param vlaue
	 */
	public static void v(String tag, String msgTtitle, Object vlaue) {
		if (modes == Modes.DEBUG) {
			Log.v(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msgTtitle + " " + JSON.toJSONString(vlaue));
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (modes == Modes.DEBUG) {
			Log.w(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg);
		}
	}
	
	/**
	 * LogCat 输出信息
	 * 
	 * @param tag
	 * @param msgTtitle
	 * @param vlaue
	 */
	public static void w(String tag, String msgTtitle, Object vlaue) {
		if (modes == Modes.DEBUG) {
			Log.w(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msgTtitle + " " + JSON.toJSONString(vlaue));
		}
	}
    
}
