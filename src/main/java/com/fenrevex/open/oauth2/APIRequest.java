/*
 * Holds the fields of one outbound open-platform call. The @SerializedName values set the JSON
 * keys that Gson writes, so the keys on the wire need not match the Java field names.
 */
package com.fenrevex.open.oauth2;

import com.google.gson.annotations.SerializedName;
import com.fenrevex.open.util.Base64;

import java.io.UnsupportedEncodingException;

public class APIRequest {

	/** bkId(选择使用的银行) */
	@SerializedName("bkId")
	private String bkId;

	/** 凭证(从获取token接口中获取) */
	@SerializedName("access_token")
	private String accessToken;

	/** 开放平台接口标识 */
	@SerializedName("bizKey")
	private String bizKey;

	/** 随机字符串 */
	@SerializedName("nonce_str")
	private String nonceStr;

	/** 时间戳 */
	@SerializedName("timeStamp")
	private String timestamp;

	/** BASE64格式内容 */
	@SerializedName("data")
	private String data;

	public String getBkId() {
		return bkId;
	}

	public void setBkId(String bkId) {
		this.bkId = bkId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the value exactly as setData stored it, which is the encoded form; nothing is
	 * decoded on the way out.
	 */
	public String getData() {
		return data;
	}

	/**
	 * Turns the given text into UTF-8 bytes and stores the result of Base64.encode. A null
	 * argument throws NullPointerException from getBytes.
	 */
	public void setData(String data) throws UnsupportedEncodingException {
		this.data = Base64.encode(data.getBytes("UTF-8"));
	}

}
