/*
 * Reply for the main screen: data combines a hotwords string, two banner image lists, four book
 * lists and the type tags.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.ImageBean;
import com.dorraria.mudu.http.bean.TypeTag;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetMainFragmentMuResult extends BaseResult {
	public class ReturnData {
		public String hotwords;
		public ArrayList<ImageBean> banner;
		public ArrayList<ImageBean> banner_recommend;
		public BookList invest_on;
		public BookList invest_new_book;
		public BookList invest_over;
		public BookList book_fav;
		public ArrayList<TypeTag> tag;
		/**
		 * Shared shape for the four book sections; count is a separate field, so nothing here ties
		 * it to list.size().
		 */
		public class BookList{
			public int count;
			public ArrayList<BookIntroduce> list;
		}
	}

	public ReturnData data;
}
