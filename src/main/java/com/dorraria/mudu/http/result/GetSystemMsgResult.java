/*
 * Reply whose data is a list of SystemMsgBean messages, with the status fields inherited from
 * BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.SystemMsgBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetSystemMsgResult extends BaseResult {
	public ArrayList<SystemMsgBean> data;
}
