/*
 * Reply whose data is a list of BookIntroduce beans, the same element type used by the main list
 * replies.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.BookIntroduce;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookRecommendListResult extends BaseResult {
	public ArrayList<BookIntroduce> data;
}
