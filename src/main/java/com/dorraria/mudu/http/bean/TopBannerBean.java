/*
 * One banner item read with JSON keys as they are: book data, scores, source language, a daily
 * recommend value, type and nested progress.
 */
package com.dorraria.mudu.http.bean;

public class TopBannerBean {

	public String _thumbnail_id;
	public String img_src;
	public String book_author;
	public String post_title;
	public String post_content;
	public String ID;
	public String total_mark;
	public String mark_resource;
	public String book_faqi;
	public String Source_language;
	public int daily_recommend;
	public int type;
	public String term_name;
	public MuProgressBean muInfo;

}
