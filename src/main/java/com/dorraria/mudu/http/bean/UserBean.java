/*
 * A user account parsed by fastjson, mapping server keys such as ID, user_login and logourl onto
 * readable field names.
 */
package com.dorraria.mudu.http.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserBean {

	@JSONField(name = "ID")
	public String userId;

	/** 登陆用户名 */
	@JSONField(name = "user_login")
	public String userName;

	/** 昵称 */
	@JSONField(name = "user_nicename")
	public String nickName;

	/** 生日 */
	@JSONField(name = "user_birthday")
	public String birthday;
	@JSONField(name = "logourl")
	public String headUrl;
	@JSONField(name = "user_sex")
	public String sex;

	/** 手机号 */
	@JSONField(name = "user_telphone")
	public String phoneNumber;

	/** 密码 */
	@JSONField(name = "user_pass")
	public String password;
	
	/**
	 * name_changed keeps its JSON name and is read as an int.
	 */
	@JSONField(name = "name_changed")
	public int name_changed;
}
