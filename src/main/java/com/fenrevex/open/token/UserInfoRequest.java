/*
 * Parameters of a user-information call: the setters fill the fields, there are no getters, and
 * Gson writes each field under its @SerializedName key, so BeanUtils.convertBeanToMap yields only
 * the keys that were set.
 */
package com.fenrevex.open.token;

import com.google.gson.annotations.SerializedName;

public class UserInfoRequest {
	@SerializedName("bank_id")
	private String bankId;
	@SerializedName("merchant_id")
	private String merchantId;
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("transchannel")
	private String transchannel;

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setTranschannel(String transchannel) {
		this.transchannel = transchannel;
	}
}
