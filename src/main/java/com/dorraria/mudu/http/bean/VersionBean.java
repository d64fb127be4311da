package com.dorraria.mudu.http.bean;

/**
 * 版本更新实体
 */
public class VersionBean {

	/**
	 * 当前版本号
	 */
	public String curVer;

	/**
	 * 适配器版本号
	 */
	public String adapterVer;

	/**
	 * 更新文字
	 */
	public String updateStr;

	/**
	 * 更新链接
	 */
	public String url;
}
