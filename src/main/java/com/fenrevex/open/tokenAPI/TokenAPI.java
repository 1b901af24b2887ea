/*
 * Client side of a three-step token exchange over HTTP. Each method takes an HTTP helper from
 * HttpClientHelperContainer keyed by bank, channel and configFilePath, fills a request bean and
 * flattens it to a parameter map with BeanUtils. It then calls a path under the configured base
 * URL and parses the JSON reply with Gson. The caller chains the calls: accessCode yields a code,
 * userToken trades it for a token, and userInfo uses that token. ConfigUtil must already be
 * loaded, since the base URL comes from it.
 */
package com.fenrevex.open.tokenAPI;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenrevex.open.http.HttpClientHelper;
import com.fenrevex.open.http.HttpClientHelperContainer;
import com.fenrevex.open.token.AccessCodeRequest;
import com.fenrevex.open.token.AccessCodeResponse;
import com.fenrevex.open.token.UserInfoRequest;
import com.fenrevex.open.token.UserInfoResponse;
import com.fenrevex.open.token.UserTokenRequest;
import com.fenrevex.open.token.UserTokenResponse;
import com.fenrevex.open.token.token;
import com.fenrevex.open.util.BeanUtils;
import com.fenrevex.open.util.ConfigUtil;

import java.util.Map;

public class TokenAPI implements token {

	 /**
	  * Passed to the container when picking the helper; stays empty with the no-argument
	  * constructor.
	  */
	 private String configFilePath = "";
	 
	  public TokenAPI() {}
	  
	  public TokenAPI(String configFilePath) {
	    this.configFilePath = configFilePath;
	  }
	  
	  
	 public AccessCodeResponse accessCode(String bankId, String channelId,
			 								String customerId,String merchantId)throws Exception{
		 
		 HttpClientHelperContainer httpClientHelperContainer = HttpClientHelperContainer.getInstance(bankId,channelId,this.configFilePath);
		 HttpClientHelper httpClient = httpClientHelperContainer.getHttpClientHelper(bankId, channelId,this.configFilePath);
		 AccessCodeRequest ac = new AccessCodeRequest();
		 ac.setBankId(bankId);
		 ac.setChannelId(channelId);
		 ac.setCustomerId(customerId);
		 ac.setMerchantId(merchantId);
		 Map<String,Object> param = BeanUtils.convertBeanToMap(ac);
		 // Sends a GET to the base URL plus "/ac". The base URL is looked up as
		 // httpClient.baseUrl_<channelId>_<bankId>, falling back to the plain key.
		 String respData = httpClient.doGet(ConfigUtil.getBaseUrl(channelId,bankId)+"/ac", param);
		 // Pretty printing and disabled HTML escaping only affect writing JSON; here Gson only
		 // parses the reply.
		 Gson gson =new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		 return gson.fromJson(respData, AccessCodeResponse.class);
	 }

	 	/**
	 	 * channelId selects the helper and the base URL but is not put on the request. The grant
	 	 * type is fixed to "code", and the request goes as a POST to "/accessToken".
	 	 */
	 	public UserTokenResponse userToken(String accessCode, String channelId,
	 			 								String merchantId, String bankId)throws Exception{
	 		 
	 		 HttpClientHelperContainer httpClientHelperContainer = HttpClientHelperContainer.getInstance(bankId,channelId,this.configFilePath);
	 		 HttpClientHelper httpClient = httpClientHelperContainer.getHttpClientHelper(bankId, channelId,this.configFilePath);
	 		 UserTokenRequest ut = new UserTokenRequest();
	 		 ut.setBankId(bankId);
	 		 ut.setMerchantId(merchantId);
	 		 ut.setAccessCode(accessCode);
	 		 ut.setGrantType("code");
	 		 Map<String,Object> param = BeanUtils.convertBeanToMap(ut);
	 		 String respData = httpClient.doPost(ConfigUtil.getBaseUrl(channelId,bankId)+"/accessToken", param);
	 		 Gson gson =new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	 		 return gson.fromJson(respData, UserTokenResponse.class);
	 	}
	 	
	 	
	 	/**
	 	 * transchannel plays the channel role for the helper and the URL lookup, and is also sent
	 	 * as a request field.
	 	 */
	 	public UserInfoResponse userInfo(String accessToken, String transchannel,
	 							String merchantId, String bankId)throws Exception{
		 	
		 	HttpClientHelperContainer httpClientHelperContainer = HttpClientHelperContainer.getInstance(bankId,transchannel,this.configFilePath);
	 		HttpClientHelper httpClient = httpClientHelperContainer.getHttpClientHelper(bankId, transchannel,this.configFilePath);	
	 		UserInfoRequest ui = new UserInfoRequest();
		 	ui.setBankId(bankId);
		 	ui.setMerchantId(merchantId);
		 	ui.setAccessToken(accessToken);
		 	ui.setTranschannel(transchannel);
		 	Map<String,Object> param = BeanUtils.convertBeanToMap(ui);
		 	String respData = httpClient.doGet(ConfigUtil.getBaseUrl(transchannel,bankId)+"/info", param);	
		 	Gson gson =new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		 	return gson.fromJson(respData, UserInfoResponse.class);
	 	}
}
