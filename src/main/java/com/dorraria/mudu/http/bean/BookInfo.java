/*
 * Groups the parts of a book detail response that fastjson fills: the JSON head block as the
 * book's introduce data, progress text and steps, a story, a hot book list and comments.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class BookInfo {
	
	@JSONField(name = "head")
	public BookIntroduce introduce;
	
	public String progress;
	
	public ArrayList<MuProgressDetailBean> progressInfo;
	
	@JSONField(name = "story")
	public BookStory story;
	@JSONField(name = "hot")
	public ArrayList<BookIntroduce> bookIntroList;
	@JSONField(name = "comment")
	public ArrayList<CommentBean> commentList;
	
	

}
