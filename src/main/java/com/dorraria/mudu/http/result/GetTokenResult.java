/*
 * Reply whose data object carries a single token string, nested one level below the shared status
 * fields.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetTokenResult extends BaseResult {
	public class ReturnData{
		public String token;
	}
	public ReturnData data;
}
