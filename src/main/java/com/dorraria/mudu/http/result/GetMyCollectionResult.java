/*
 * Reply whose data is a list of CollectionBean entries, with the status fields inherited from
 * BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.CollectionBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetMyCollectionResult extends BaseResult {
	public ArrayList<CollectionBean> data;
}
