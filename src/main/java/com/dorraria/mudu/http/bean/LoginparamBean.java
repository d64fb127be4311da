/*
 * Login parameters, plus photo and third-party user id and nickname fields.
 */
package com.dorraria.mudu.http.bean;

public class LoginparamBean {

	// 0=原登录登录界面，1=微信登录，2=微博登录
	public String loginType;

	public String username;

	// “原登录登录界面”登录时是密码，第三方登录则是openID
	public String password;

	public String Photo;

	public String threeUserId;

	public String threeNickName;

}
