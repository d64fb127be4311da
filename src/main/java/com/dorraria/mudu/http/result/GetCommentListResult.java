/*
 * Reply whose data is a list of CommentBean entries, with the status fields inherited from
 * BaseResult.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.CommentBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetCommentListResult extends BaseResult {
	public ArrayList<CommentBean> data;
}
