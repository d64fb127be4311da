/*
 * Shared reply fields; subclasses add typed payload fields, and the annotation names the parser
 * xUtils applies to the response.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class BaseResult {
	/**
	 * Both flags are strings, so they must be compared with equals against the received field, not
	 * with ==.
	 */
	public static final String SUCCESS = "1";//返回成功标志
	public static final String FAILURE = "0";//返回失败标志
	public String result;
	public String code;
	public String message;
}
