/*
 * A collected book read from JSON and stored by xUtils, keyed by the book id itself rather than a
 * generated number.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

import org.xutils.db.annotation.Column;

public class CollectionBean {
	
	public static final int STATE_REVIEWING = 0;
	public static final int STATE_PASSED = 1;
	public static final int STATE_NOT_PASS = 2;
	
	@JSONField(name = "ID")
	@Column(isId = true, name = "bookId", autoGen = false)
	public String bookId;
	
	@JSONField(name = "post_title")
	@Column(name = "bookName")
	public String bookName;
	
	/**
	 * Holds the JSON sub value; the STATE constants give 0, 1 and 2.
	 */
	@JSONField(name = "sub")
	public int checkState; // 1-1 已通过，1-2 未通过
	
	@JSONField(name = "img_src")
	@Column(name = "coverUrl")
	public String coverUrl;

}
