/*
 * Carries the access token, app and user ids, version, nonce and signature of a ticket request as
 * setter-only fields. Gson reads them by reflection under their snake_case @SerializedName names.
 * A field that is never set stays null, and Gson's default serialization leaves null fields out of
 * the JSON.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;

public class TicketRequest {

	/** 令牌 */
	@SerializedName("access_token")
	private String accessToken;

	/** 认证ID */
	@SerializedName("app_id")
	private String appId;

	/** 用户ID */
	@SerializedName("user_id")
	private String userId;

	/** 版本号 */
	@SerializedName("version")
	private String version;

	/** 随机字符串 */
	@SerializedName("nonce")
	private String nonce;

	/** 签名 */
	@SerializedName("signature")
	private String signature;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
