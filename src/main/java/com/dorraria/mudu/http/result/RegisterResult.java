/*
 * Registration reply with the same UserBean payload shape as LoginResult, but annotated with the
 * parser.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.JsonParser;
import com.dorraria.mudu.http.bean.UserBean;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonParser.class)
public class RegisterResult extends BaseResult {
	public UserBean data;//用户信息
}
