/*
 * Gson target for the access-code reply: maps access_code, error and error_description, but only
 * the access code has accessors.
 */
package com.fenrevex.open.token;

import com.google.gson.annotations.SerializedName;

public class AccessCodeResponse {
	  @SerializedName("access_code")
	  private String accessCode;
	  @SerializedName("error")
	  private String responseCode;
	  @SerializedName("error_description")
	  private String responseDesc;
	  
	public String getAccessCode() {
		return accessCode;
	}
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	  
}
