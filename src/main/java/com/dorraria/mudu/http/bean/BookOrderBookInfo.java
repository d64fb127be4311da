/*
 * Holds an order's book image, title, text, price, launcher and state.
 */
package com.dorraria.mudu.http.bean;

public class BookOrderBookInfo {
	public String img_src;
	public String title_CN;
	public String content;
	public String price;
	public String launch_user;
	public int state;
}
