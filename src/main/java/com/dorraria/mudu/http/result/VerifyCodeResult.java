/*
 * Reply nesting one verifyCode string in data; it declares no parser annotation.
 */
package com.dorraria.mudu.http.result;

public class VerifyCodeResult extends BaseResult {
	public class ReturnData {
		public String verifyCode;
	}
	public ReturnData data;
}
