/*
 * One comment with ids, nickname, logo url, date, text and the lou, zan and is_zan fields.
 */
package com.dorraria.mudu.http.bean;

public class CommentBean {

	public String userId;

	public String comment_ID;

	public String nickname;

	public String logourl;

	public String lou;

	public String date;
	
	public String is_zan;
	
	public String zan;

	public String content;

}
