/*
 * Fields of a token refresh call, written out by Gson under their @SerializedName keys;
 * BeanUtils.convertBeanToMap drops any field left unset.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {

	/** 刷新凭证 */
	@SerializedName("refresh_token")
	private String refreshToken;

	/** 授权类型 */
	@SerializedName("grant_type")
	private String grantType;

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

}
