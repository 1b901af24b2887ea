/*
 * Parameters of a user token call, filled through setters only; Gson writes each field under its
 * @SerializedName key, so the access code goes out as access_code, and BeanUtils.convertBeanToMap
 * drops unset fields.
 */
package com.fenrevex.open.token;

import com.google.gson.annotations.SerializedName;

public class UserTokenRequest {
	@SerializedName("bank_id")
	private String bankId;
	@SerializedName("merchant_id")
	private String merchantId;
	@SerializedName("access_code")
	private String accessCode;
	@SerializedName("grant_type")
	private String grantType;

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
}
