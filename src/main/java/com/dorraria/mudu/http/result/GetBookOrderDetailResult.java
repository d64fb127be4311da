/*
 * Reply splitting order details into three parts in data: top holds the book info, center a link
 * info and bottom the payment info.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookOrderBookInfo;
import com.dorraria.mudu.http.bean.BookOrderPayInfo;
import com.dorraria.mudu.http.bean.LinkInfo;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookOrderDetailResult extends BaseResult {
	public class ReturnData {
		public BookOrderBookInfo top;
		public LinkInfo center;
		public BookOrderPayInfo bottom;
	}

	public ReturnData data;
}
