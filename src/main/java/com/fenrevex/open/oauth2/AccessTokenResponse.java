/*
 * Holds an OAuth2 token reply read by Gson from JSON; the @SerializedName keys map the wire names
 * onto the fields, so no setters are needed, and any key absent from the reply leaves its field
 * null.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse {

	/** 授权凭证 */
	@SerializedName("access_token")
	private String accessToken;

	/** 刷新凭证 */
	@SerializedName("refresh_token")
	private String refreshToken;

	/** 过期时间(yyyyMMddHHmmss) */
	@SerializedName("expires_date")
	private String tokenExpiresDate;

	/** 响应码 */
	@SerializedName("error")
	private String responseCode;

	/** 描述(错误码描述) */
	@SerializedName("error_description")
	private String responseDesc;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * The expiry stays as the received text; nothing here parses it into a date.
	 */
	public String getTokenExpiresDate() {
		return tokenExpiresDate;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseDesc() {
		return responseDesc;
	}

}
