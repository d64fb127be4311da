/*
 * Upload reply that puts logourl directly on the class instead of under a data field.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class UploadHeadPhotoResult extends BaseResult {
	public String logourl;
}
