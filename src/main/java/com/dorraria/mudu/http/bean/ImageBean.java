/*
 * An image with a link and title; the TYPE constants give 0 for web and 1 for book.
 */
package com.dorraria.mudu.http.bean;

public class ImageBean {
	public final static int TYPE_WEB = 0;
	public final static int TYPE_BOOK = TYPE_WEB + 1;

	public String img;
	public String url;
	public String title;
	public int type;
}
