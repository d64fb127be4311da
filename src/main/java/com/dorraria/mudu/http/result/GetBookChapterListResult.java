/*
 * Reply for a book's chapter listing: data nests int counters and an invest_status string beside
 * the chapter list, and the string constants below give the state values.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookChapterBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookChapterListResult extends BaseResult {
	public class ReturnData {
		public int collect;
		public int likes;
		public int hope_publish;
		public int invest;
		/**
		 * Kept as a string, so any comparison with the INVEST_STATE constants needs equals, not
		 * ==.
		 */
		public String invest_status;
		public ArrayList<BookChapterBean> list;
	}

	public ReturnData data;

	//认领状态 0未认领 1认领 2完成 3失败
	public static String INVEST_STATE_NOT_START = "0";
	public static String INVEST_STATE_DOING = "1";
	public static String INVEST_STATE_FINISHED_SUCCEED = "2";
	public static String INVEST_STATE_FINISHED_FAILED = "3";
}
