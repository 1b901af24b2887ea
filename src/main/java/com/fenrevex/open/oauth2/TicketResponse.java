/*
 * Holds a ticket reply read by Gson from JSON through the @SerializedName keys; the error and
 * error_description keys are shared with AccessTokenResponse, and keys missing from the reply
 * leave their fields null.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;

public class TicketResponse {

	/** API凭证 */
	@SerializedName("ticket")
	private String ticket;

	/** 过期时间(yyyyMMddHHmmss) */
	@SerializedName("expires_date")
	private String ticketExpiresDate;

	/** 响应码 */
	@SerializedName("error")
	private String responseCode;

	/** 描述(错误码描述) */
	@SerializedName("error_description")
	private String responseDesc;

	public String getTicket() {
		return ticket;
	}

	public String getTicketExpiresDate() {
		return ticketExpiresDate;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseDesc() {
		return responseDesc;
	}

}
