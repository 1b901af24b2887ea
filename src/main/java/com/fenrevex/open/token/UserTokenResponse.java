/*
 * Holds a user token reply read by Gson from JSON; Gson skips every key but access_token, error
 * and error_description, and a missing key leaves its field null.
 */
package com.fenrevex.open.token;

import com.google.gson.annotations.SerializedName;

public class UserTokenResponse {
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("error")
	private String responseCode;
	@SerializedName("error_description")
	private String responseDesc;

	public String getAccessToken() {
		return accessToken;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public String getResponseDesc() {
		return responseDesc;
	}
}
