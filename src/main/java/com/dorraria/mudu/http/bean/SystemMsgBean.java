/*
 * One system message with id, link, title, text, send time and type.
 */
package com.dorraria.mudu.http.bean;

public class SystemMsgBean {
	public String messageId;
	public String url;
	public String title;
	public String content;
	public String sent_time;
	public int type;
}
