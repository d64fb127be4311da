/*
 * Reply whose data reports counts and flags as strings, except is_wanted, which is an int.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class StoreResult extends BaseResult {
	public class StoreCount{
		public String meta_value;//收藏、脱手、想读数量
		public String is_collect;
		public String is_hope;
		public int is_wanted;//退章 0.可申请 -1不可申请，有待处理
	}
	public StoreCount data;
}
