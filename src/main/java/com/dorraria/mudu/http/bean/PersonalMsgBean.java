/*
 * One personal message about a comment: sender names, date, content, logo, post title, comment ids
 * and a reply.
 */
package com.dorraria.mudu.http.bean;

public class PersonalMsgBean {
	
	/**
	 * Message kinds numbered 0 to 2.
	 */
	public final static int TYPE_OF_DISCUSS_BOOK = 0;
	public final static int TYPE_OF_DISCUSS_OTHER = TYPE_OF_DISCUSS_BOOK + 1;
	public final static int TYPE_OF_OTHER_REPLY = TYPE_OF_DISCUSS_BOOK + 2;
	
	public String user_nicename;
	public String user_nicenametext;
	public String comment_date;
	public String comment_content;
	public String logosrc;
	public String post_title;
	public String comment_post_ID;
	public String userId;
	public String comment_ID;
	public String reply;

}
