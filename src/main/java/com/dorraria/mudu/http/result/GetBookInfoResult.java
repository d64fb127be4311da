/*
 * Reply carrying a single BookInfo object in data, alongside the status fields from BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookInfo;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookInfoResult extends BaseResult {
	public BookInfo data;
}
