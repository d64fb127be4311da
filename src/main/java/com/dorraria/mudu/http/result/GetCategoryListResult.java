/*
 * Reply whose data is a list of MainCategoryBean entries, with result, code and message inherited
 * from BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.MainCategoryBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetCategoryListResult extends BaseResult {
	public ArrayList<MainCategoryBean> data;
}
