/*
 * Reply whose data object carries only the book's introduce text, wrapped in the nested BookFull
 * class.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class GetBookFullResult extends BaseResult {
	public class BookFull{
		public String introduce;
	}
	public BookFull data;
}
