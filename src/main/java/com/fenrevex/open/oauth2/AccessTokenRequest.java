/*
 * Carries a client's id, secret and grant type for an access-token request. The fields have
 * setters only, so they are read by reflection, such as Gson, under their @SerializedName wire
 * names.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;

public class AccessTokenRequest {

	/** 认证ID */
	@SerializedName("client_id")
	private String clientId;

	/** 密钥 */
	@SerializedName("client_secret")
	private String clientSecret;

	/** 授权类型 */
	@SerializedName("grant_type")
	private String grantType;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

}
