/*
 * Holds one book order as a list row: book image and title, text, price, state, flags and ids for
 * order, post, logistics and plan.
 */
package com.dorraria.mudu.http.bean;

public class BookOrderInfo {
	
	/**
	 * Order states numbered 0 to 3.
	 */
	public final static int STATE_WAIT_FOR_PAYING_BACK = 0;
	public final static int STATE_HAS_PAID_BACK = 1;
	public final static int STATE_TRADE_SUCCEED = 2;
	public final static int STATE_TRADE_CLOSED = 3;
	
	/**
	 * The no and yes pair, 0 and 1.
	 */
	public final static int SHUPING_NO = 0;
	public final static int SHUPING_YES = 1;

	public String content;
	public String img_src;
	public String title_CN;
	public int is_logistics;
	public String price;
	public int state;
	public String posts_id;
	public String order_id;
	public String logistics_id;
	public String plan_id;
	public int delete;
	public int ping;
	
	public String expressid;
}
