/*
 * Sends the OAuth2, ticket and business calls of an open platform and parses each JSON reply with
 * Gson. Every full-argument method first looks up an HttpClientHelper from
 * HttpClientHelperContainer, keyed by bankId, channel and the configFilePath field. It then builds
 * a parameter map or an encoded body and sends it to ConfigUtil's base URL plus a path. Each
 * shorter overload fills the missing bankId and channel with empty strings and delegates.
 * signWithTicket is the only method that makes no request.
 */
package com.fenrevex.open.oauth2;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenrevex.open.http.HttpClientHelper;
import com.fenrevex.open.http.HttpClientHelperContainer;
import com.fenrevex.open.util.BeanUtils;
import com.fenrevex.open.util.ConfigUtil;
import com.fenrevex.open.util.JsonDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OAuth2相关接口
 *
 */
public class Oauth2API implements Oauth2 {
	
	/** 配置路径 */
	private String configFilePath = "";

	/** 默认版本号 */
	private static final String VERSION = "1.0.0.0";

	/**
	 * Leaves configFilePath as the empty string, and that value is passed to every container
	 * lookup.
	 */
	public Oauth2API() {
	}

	public Oauth2API(final String configFilePath) {
		this.configFilePath = configFilePath;
	}

	@Override
	public AccessTokenResponse accessToken(final String appId,
			final String secret) throws Exception {
		// An empty bankId and channel go to the container and to ConfigUtil.getBaseUrl unchanged;
		// how they are resolved is up to those classes.
		return accessToken("", "", appId, secret);
	}

	@Override
	public AccessTokenResponse accessToken(final String bankId,
			final String appId, final String secret) throws Exception {
		return accessToken(bankId, "", appId, secret);
	}

	@Override
	public AccessTokenResponse accessToken(final String bankId,
			final String channel, final String appId, final String secret)
			throws Exception {
		// The same bankId, channel and configFilePath triple keys both getInstance and
		// getHttpClientHelper, and the same triple is used in every request method below.
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId,
				channel, configFilePath);
		AccessTokenRequest acr = new AccessTokenRequest();
		acr.setClientId(appId);
		acr.setClientSecret(secret);
		// The fixed client_credentials grant, together with the app id and secret, is flattened
		// into form parameters by BeanUtils and POSTed.
		acr.setGrantType("client_credentials");
		Map<String, Object> params = BeanUtils.convertBeanToMap(acr);
		// getBaseUrl takes channel first and bankId second, the reverse of this method's parameter
		// order; keep that order when editing any call site.
		String response = httpClient.doPost(
				ConfigUtil.getBaseUrl(channel, bankId) + "/oauth/token", params);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(response, AccessTokenResponse.class);
	}

	@Override
	public RefreshTokenResponse refreshToken(final String refreshToken)
			throws Exception {
		return refreshToken("", "", refreshToken);
	}

	@Override
	public RefreshTokenResponse refreshToken(final String bankId,
			final String refreshToken) throws Exception {
		return refreshToken(bankId, "", refreshToken);
	}

	@Override
	public RefreshTokenResponse refreshToken(final String bankId,
			final String channel, final String refreshToken) throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId,
				channel, configFilePath);
		RefreshTokenRequest retr = new RefreshTokenRequest();
		retr.setRefreshToken(refreshToken);
		// A refresh hits the same /oauth/token path as accessToken but sends a GET with the
		// refresh_token grant.
		retr.setGrantType("refresh_token");
		Map<String, Object> params = BeanUtils.convertBeanToMap(retr);
		String response = httpClient.doGet(
				ConfigUtil.getBaseUrl(channel, bankId) + "/oauth/token", params);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(response, RefreshTokenResponse.class);
	}

	@Override
	public TicketResponse apiTicket(final String appId,
			final String accessToken, final String userId) throws Exception {
		return apiTicket("", "", appId, accessToken, userId);
	}

	@Override
	public TicketResponse apiTicket(final String bankId, final String appId,
			final String accessToken, final String userId) throws Exception {
		return apiTicket(bankId, "", appId, accessToken, userId);
	}

	@Override
	public TicketResponse apiTicket(final String bankId, final String channel,
			final String appId, final String accessToken, final String userId)
			throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId,
				channel, configFilePath);
		TicketRequest tr = new TicketRequest();
		tr.setAccessToken(accessToken);
		tr.setAppId(appId);
		tr.setUserId(userId);
		// Sends the fixed VERSION constant with every ticket request built here.
		tr.setVersion(VERSION);
		Map<String, Object> params = BeanUtils.convertBeanToMap(tr);
		String response = httpClient.doGet(
				ConfigUtil.getBaseUrl(channel, bankId) + "/ticket", params);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(response, TicketResponse.class);
	}

	@Override
	public TicketResponse apiTicket(final String bankId, final String accessToken,
			final TicketRequest ticketRequest) throws Exception {
		return apiTicket(bankId, "", accessToken, ticketRequest);
	}

	@Override
	public TicketResponse apiTicket(final String bankId, final String channel,
			final String accessToken, final TicketRequest ticketRequest) throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId,
				channel, configFilePath);
		// The query parameters come only from the fields of the caller's TicketRequest, so the
		// caller must set the token and any other values the service needs.
		Map<String, Object> params = BeanUtils.convertBeanToMap(ticketRequest);
		// 只打印参数名，避免令牌写入日志
		System.out.println("params=== " + (params == null ? null : params.keySet()));
		String response = httpClient.doGet(
				ConfigUtil.getBaseUrl(channel, bankId) + "/ticket", params);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(response, TicketResponse.class);
	}

	@Override
	public TicketResponse vfTicket(final String par) throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance("", "", configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper("", "",
				configFilePath);
		// Always uses empty bankId and channel, so it reaches only the default base URL; app_id
		// comes from ConfigUtil, not from an argument.
		Map<String, Object> params = new HashMap<>();
		params.put("par", par);
		params.put("app_id", ConfigUtil.getAppId());
		String response = httpClient.doPost(
				ConfigUtil.getBaseUrl("", "") + "/verifyTicket", params);
		// 只打印应答长度，避免凭证写入日志
		System.out.println("response length = " + (response == null ? null : response.length()));
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(response, TicketResponse.class);
	}

	/**
	 * Example: valueList ["b", null, "A"] with ticket "c" gives the copy ["b","A"], then
	 * ["b","A","c"], then after sorting ["A","b","c"]. Natural String order compares UTF-16 code
	 * units, so uppercase sorts before lowercase. The signed text is "Abc".
	 */
	@Override
	public String signWithTicket(final List<String> valueList, final String apiTicket) {
		if (valueList == null) {
			throw new NullPointerException("valueList is null");
		}
		// 在副本上排序，调用方的集合保持不变
		List<String> values = new ArrayList<String>(valueList);
		// removeAll with a singleton drops every null, not just the first one. Nulls are removed
		// before the ticket is added, so a null apiTicket stays in the list.
		values.removeAll(Collections.singleton(null));
		values.add(apiTicket);
		Collections.sort(values);
		StringBuilder sb = new StringBuilder();
		for (String s : values) {
			sb.append(s);
		}
		// Guava produces lowercase hex for the SHA-1 digest; uppercasing gives 40 uppercase hex
		// characters.
		return Hashing.sha1().hashString(sb, Charsets.UTF_8).toString().toUpperCase();
	}

	@Override
	public APIResponse sendRequest(final String url, final APIRequest request) throws Exception {
		return sendRequest("", "", url, request);
	}

	@Override
	public APIResponse sendRequest(final String bankId, final String url, final APIRequest request)
			throws Exception {
		return sendRequest(bankId, "", url, request);
	}

	@Override
	public APIResponse sendRequest(final String bankId, final String channel, final String url,
			final APIRequest request) throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId, channel, configFilePath);
		// The same Gson instance serializes the request and parses the reply. Pretty printing adds
		// newlines and indentation to the JSON before it is encoded, and disableHtmlEscaping keeps
		// characters such as < and = literal.
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		// url is appended straight after the base URL, so it must carry its own leading path
		// separator. JsonDataUtil.encodeJsonData receives the JSON together with bankId and
		// channel, and its result is the POST body.
		String response = httpClient.doPost(
				ConfigUtil.getBaseUrl(channel, bankId) + url, JsonDataUtil.encodeJsonData(
						gson.toJson(request), bankId, channel));
		return gson.fromJson(response, APIResponse.class);
	}

	@Override
	public APIResponse sendRequestNew(final String url, final APIRequest request) throws Exception {
		return sendRequestNew("", "", url, request);
	}

	@Override
	public APIResponse sendRequestNew(final String bankId, final String url,
			final APIRequest request) throws Exception {
		return sendRequestNew(bankId, "", url, request);
	}

	@Override
	public APIResponse sendRequestNew(final String bankId, final String channel,
			final String url, final APIRequest request) throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId,
				channel, configFilePath);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		// Differs from sendRequest only in using encodeJsonDataNew for the body; the lookup, URL
		// building and reply parsing are the same.
		String response = httpClient
				.doPost(ConfigUtil.getBaseUrl(channel, bankId) + url, JsonDataUtil.
						encodeJsonDataNew(gson.toJson(request), bankId, channel));
		return gson.fromJson(response, APIResponse.class);
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	/**
	 * Takes effect on later calls only, because each request reads the field when it starts.
	 */
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	@Override
	public TicketResponse verifyTicket(final String appId, final String userId, final String accessToken,
			final String nonce, final String signature) throws Exception {
		return verifyTicket("", appId, userId, accessToken, nonce, signature);
	}

	@Override
	public TicketResponse verifyTicket(final String bankId, final String appId, final String userId,
			final String accessToken, final String nonce, final String signature)
			throws Exception {
		return verifyTicket(bankId, "", appId, userId, accessToken, nonce, signature);
	}

	/**
	 * Sends nonce and signature as GET parameters to /verify. Unlike apiTicket, no version is set
	 * on the request.
	 */
	@Override
	public TicketResponse verifyTicket(final String bankId, final String channel, final String appId,
			final String userId, final String accessToken, final String nonce, final String signature)
			throws Exception {
		HttpClientHelperContainer container = HttpClientHelperContainer
				.getInstance(bankId, channel, configFilePath);
		HttpClientHelper httpClient = container.getHttpClientHelper(bankId,
				channel, configFilePath);
		TicketRequest tr = new TicketRequest();
		tr.setAccessToken(accessToken);
		tr.setAppId(appId);
		tr.setUserId(userId);
		tr.setNonce(nonce);
		tr.setSignature(signature);
		Map<String, Object> params = BeanUtils.convertBeanToMap(tr);
		String response = httpClient.doGet(
				ConfigUtil.getBaseUrl(channel, bankId) + "/verify", params);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		return gson.fromJson(response, TicketResponse.class);
	}

}
