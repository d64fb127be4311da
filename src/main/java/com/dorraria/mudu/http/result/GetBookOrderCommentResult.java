/*
 * Reply for an order's comment view: data bundles title, image, content, price and an int state
 * with the list of order comments.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookOrderCommentBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookOrderCommentResult extends BaseResult {
	public class ReturnData {
		public String title_CN;
		public String img_src;
		public String content;
		public String price;
		public int state;
		public ArrayList<BookOrderCommentBean> comment;
	}

	public ReturnData data;
}
