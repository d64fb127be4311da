/*
 * Reply whose data object wraps the TypeTag list under a tag field rather than sending the list as
 * data itself.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.TypeTag;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetTagListResult extends BaseResult {
	public class ReturnData{
		public ArrayList<TypeTag> tag;
	}
	public ReturnData data;
}
