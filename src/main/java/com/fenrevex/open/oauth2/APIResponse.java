/*
 * Receives a reply that Gson has parsed, with the wire keys error, error_description, nonce_str
 * and data mapped onto these fields. The data field stays in Base64 form until it is read through
 * its getter.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;
import com.fenrevex.open.util.Base64;

import java.io.UnsupportedEncodingException;

public class APIResponse {

	/** 响应码 */
	@SerializedName("error")
	private String responseCode;

	/** 描述(错误码描述) */
	@SerializedName("error_description")
	private String responseDesc;

	/** 随机字符串 */
	@SerializedName("nonce_str")
	private String nonceStr;

	/** 内容(BASE64格式，取值时解码) */
	@SerializedName("data")
	private String responseData;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseDesc() {
		return responseDesc;
	}

	public void setResponseDesc(String responseDesc) {
		this.responseDesc = responseDesc;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	/**
	 * Decodes again on every call: the stored text becomes UTF-8 bytes, goes through
	 * Base64.decode, and is rebuilt as a UTF-8 string. A null or empty stored value returns null
	 * instead.
	 */
	public String getResponseData() throws UnsupportedEncodingException {
		if (responseData != null && !"".equals(responseData)) {
			return new String(Base64.decode(responseData.getBytes("UTF-8")), "UTF-8");
		}
		return null;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	@Override
	public String toString() {
		// Prints the decoded data, not the raw Base64, because it goes through getResponseData.
		// Every Java platform must support UTF-8, so the wrap into IllegalStateException is not
		// expected to run.
		try {
			return "APIResponse [responseCode=" + responseCode + ", responseDesc=" + responseDesc
					+ ", responseData=" + getResponseData() + "]";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
