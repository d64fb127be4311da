/*
 * Reply whose data is a list of PersonalMsgBean messages, with the status fields inherited from
 * BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.PersonalMsgBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetPersonalMsgResult extends BaseResult {
	public ArrayList<PersonalMsgBean> data;
}
