/*
 * Holds just the text of one comment on a book order.
 */
package com.dorraria.mudu.http.bean;

public class BookOrderCommentBean {
	public String content;
}
