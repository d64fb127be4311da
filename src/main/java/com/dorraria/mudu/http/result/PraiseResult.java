/*
 * Reply whose data returns the is_zan flag and the zan value, both as strings rather than numbers.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class PraiseResult extends BaseResult {
	public class ReturnData {
		public String is_zan;
		public String zan;
	}
	public ReturnData data;
}
