/*
 * Carries one book chapter parsed from JSON by fastjson, with number, title, text and update time.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class BookChapterBean {
	@JSONField(name = "chapter")
	public int chapter;
	public String title;
	public String content;
	public String chapterCN;
	public int access;
	public int latest;
	public String update_time;
}
