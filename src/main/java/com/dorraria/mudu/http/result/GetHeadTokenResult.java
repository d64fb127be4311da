/*
 * Reply pairing a token with a downloadurl string; it declares no parser annotation.
 */
package com.dorraria.mudu.http.result;

public class GetHeadTokenResult extends BaseResult {
	public class ReturnData {
		public String token;
		public String downloadurl;
	}

	public ReturnData data;
}
