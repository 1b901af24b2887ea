/*
 * Declares the three calls of the token flow: get an access code, trade it for a user token, fetch
 * user info.
 */
package com.fenrevex.open.token;

public interface token {

	public AccessCodeResponse accessCode(String bankId, String channelId,String customerId,String merchantId) throws Exception;
	
	public UserTokenResponse  userToken(String accessCode, String channelId,String merchantId, String bankId) throws Exception;
	
	public UserInfoResponse  userInfo(String accessToken,String transchannel,String merchantId, String bankId) throws Exception;
}
