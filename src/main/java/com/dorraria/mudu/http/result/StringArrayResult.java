/*
 * Generic reply whose data is a plain list of strings beside the shared status fields.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class StringArrayResult extends BaseResult {
	public ArrayList<String> data;
}
