/*
 * Holds a user-information reply read by Gson from JSON through the @SerializedName keys; the
 * error key fills responseCode and error_description fills responseDesc, and any identifier absent
 * from the reply stays null.
 */
package com.fenrevex.open.token;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {
	@SerializedName("customer_id")
	private String customerId;
	@SerializedName("merchant_id")
	private String merchantId;
	@SerializedName("bank_id")
	private String bankId;
	@SerializedName("error")
	private String responseCode;
	@SerializedName("error_description")
	private String responseDesc;

	public String getCustomerId() {
		return customerId;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public String getBankId() {
		return bankId;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public String getResponseDesc() {
		return responseDesc;
	}
}
