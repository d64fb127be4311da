/*
 * Reply whose data is a list of BookshelfBean entries; the result, code and message fields come
 * from BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookshelfBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class BookshelfListResult extends BaseResult {
	public ArrayList<BookshelfBean> data;
}
