/*
 * Login reply holding a UserBean in data; it declares no parser annotation.
 */
package com.dorraria.mudu.http.result;

import com.dorraria.mudu.http.bean.UserBean;

public class LoginResult extends BaseResult {
	public UserBean data;//用户信息
}
