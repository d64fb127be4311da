/*
 * Reply carrying BookChapterBean entries in data, the same element type as the chapter list reply
 * but sent as a flat list.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookChapterBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookChapterDetailResult extends BaseResult {
	public ArrayList<BookChapterBean> data;
}
