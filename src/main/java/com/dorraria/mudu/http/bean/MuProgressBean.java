/*
 * Progress figures: days left, target, amount got as a float, status, url and support.
 */
package com.dorraria.mudu.http.bean;

public class MuProgressBean {
	
	public String dayLeft;
	public String target;
	public float got;
	public String status;
	public String url;
	public String progress;
	public String support;
	public int chapter_status;
	
}
