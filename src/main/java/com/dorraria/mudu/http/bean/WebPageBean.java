/*
 * Options for a web page: url, title, post data, login need and progress hiding.
 */
package com.dorraria.mudu.http.bean;

public class WebPageBean {
	
	public String title;
	public String url;
	
	public boolean hideDialogProgress;
	public int type;
	public String data;
	public int needLogin;
	public boolean isPost;

}
