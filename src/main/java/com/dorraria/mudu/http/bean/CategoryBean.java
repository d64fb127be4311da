/*
 * One category, with term_id and name mapped from JSON, plus a type.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CategoryBean {
	
	@JSONField(name = "term_id")
	public String categoryId;
	@JSONField(name = "name")
	public String categoryName;
	public String type;
	
}
