/*
 * Holds payment details of an order: pay type, amount, time and numbers.
 */
package com.dorraria.mudu.http.bean;

public class BookOrderPayInfo {
	public String pay_type;
	public int ping;
	public String order_id;
	public String order_amount;
	public String notify_time;
	public String order_nu;
}
