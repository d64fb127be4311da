/*
 * Reply whose data holds two lists, content of BookIntroduce beans and recommend of TopBannerBean
 * entries, both nested inside ReturnData.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookIntroduce;
import com.dorraria.mudu.http.bean.TopBannerBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class MainListResult extends BaseResult {
	public class ReturnData{
		public ArrayList<BookIntroduce> content;
		public ArrayList<TopBannerBean> recommend;
	}
	public ReturnData data;
}
