/*
 * Reply carrying one VersionBean in data, alongside the shared result, code and message fields.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.VersionBean;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetUpdateResult extends BaseResult {
	public VersionBean data;
}
