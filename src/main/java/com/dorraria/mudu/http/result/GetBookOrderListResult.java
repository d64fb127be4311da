/*
 * Reply whose data is a flat list of BookOrderInfo beans beside the shared status fields.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookOrderInfo;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookOrderListResult extends BaseResult {
	public ArrayList<BookOrderInfo> data;
}
