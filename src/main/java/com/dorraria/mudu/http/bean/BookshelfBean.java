/*
 * A bookshelf entry that fastjson fills from JSON and xUtils stores in the tBookshelf table, so
 * one class serves both.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tBookshelf")
public class BookshelfBean {
	
	// json字段名，不用再用另一个实体类了
	
	@Column(name = "bookId")
	@JSONField(name = "ID")
	public String bookId;
	
	@Column(name = "bookName")	
	@JSONField(name = "post_title")
	public String bookName;
	
	@JSONField(name = "chapter_num")
	public int chapterCount;

	@Column(name = "coverUrl")
	@JSONField(name = "img_src")
	public String coverUrl;
	
	@JSONField(name = "url")
	public String payUrl;
	
	@JSONField(name = "recommend")
	public int recommend;
	
	/**
	 * id is the table key and has no JSON name.
	 */
	@Column(isId = true, name = "id")
	public int id;
	
	public String term_id;
	
	public String title_CN;

}
