/*
 * Calls two bank-side services, user authentication and lookup by open id, by building an
 * APIRequest and passing it to the inherited sendRequest. Each method fills the same fields: the
 * caller's data, bank id, a fixed business key, a random nonce, a millisecond timestamp and the
 * caller's access token. The three-argument forms send to the fixed paths below, while the
 * four-argument forms take the path from the caller.
 */
package com.fenrevex.open.api.pingan;

import com.fenrevex.open.api.OpenAPI;
import com.fenrevex.open.oauth2.APIRequest;
import com.fenrevex.open.oauth2.APIResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OpenForPingAn extends OpenAPI {

	
	

	/**
	 * 标识ELA3001（用户认证）
	 */
	public static final String URL_LOGIN_AUTH = "/ZUELA00/ELA3001";
	/**
	 * 标识ELA3002（开放id查询用户）
	 */
	public static final String URL_GETUSER_BY_OPENID = "/ZUELA00/ELA3002";

	
	/**
	 * 用户认证（ELA3001）
	 * 
	 * @param bankId
	 *            机构号
	 * @param sendData
	 *            请求数据
	 * @param accessToken
	 *            access_token
	 * @return APIResponse
	 */
	public APIResponse loginAuth(String bankId, String sendData, String accessToken) throws Exception {
		APIRequest request = new APIRequest();
		request.setData(sendData);
		request.setBkId(bankId);
		request.setBizKey("ELA3001");
		// Random.nextInt can be negative, so the nonce string may start with a minus sign.
		request.setNonceStr(String.valueOf(new Random().nextInt()));
		// Four S letters pad milliseconds to four digits, so 45 ms becomes 0045 and the timestamp
		// has 18 digits.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		request.setTimestamp(df.format(new Date()));
		request.setAccessToken(accessToken);
		
		return sendRequest(bankId, OpenForPingAn.URL_LOGIN_AUTH, request);
	}

	public APIResponse getUserByOpenId(String bankId, String sendData, String accessToken) throws Exception {
		APIRequest request = new APIRequest();
		request.setData(sendData);
		request.setBkId(bankId);
		request.setBizKey("ELA3002");
		request.setNonceStr(String.valueOf(new Random().nextInt()));
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		request.setTimestamp(df.format(new Date()));
		request.setAccessToken(accessToken);
		
		return sendRequest(bankId, OpenForPingAn.URL_GETUSER_BY_OPENID, request);
	}
	
	/**
	 * Same request as the three-argument loginAuth, but sent to the path given in url.
	 */
	public APIResponse loginAuth(String bankId, String url, String sendData, String accessToken) throws Exception {
		APIRequest request = new APIRequest();
		request.setData(sendData);
		request.setBkId(bankId);
		request.setBizKey("ELA3001");
		request.setNonceStr(String.valueOf(new Random().nextInt()));
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		request.setTimestamp(df.format(new Date()));
		request.setAccessToken(accessToken);
		
		return sendRequest(bankId, url, request);
	}

	/**
	 * Same request as getUserByOpenId above, sent to a caller-chosen path.
	 */
	public APIResponse getUserByOpenId(String bankId, String url, String sendData, String accessToken) throws Exception {
		APIRequest request = new APIRequest();
		request.setData(sendData);
		request.setBkId(bankId);
		request.setBizKey("ELA3002");
		request.setNonceStr(String.valueOf(new Random().nextInt()));
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		request.setTimestamp(df.format(new Date()));
		request.setAccessToken(accessToken);
		
		return sendRequest(bankId, url, request);
	}

}
