/*
 * Carries the bank, channel, customer and merchant ids of an access-code request as setter-only
 * fields, read by reflection, such as Gson, under their snake_case wire names; unset fields stay
 * null.
 */
package com.fenrevex.open.token;

import com.google.gson.annotations.SerializedName;

public class AccessCodeRequest {
	@SerializedName("bank_id")
	private String bankId;
	@SerializedName("channel_id")
	private String channelId;
	@SerializedName("customer_id")
	private String customerId;
	@SerializedName("merchant_id")
	private String merchantId;

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
}
