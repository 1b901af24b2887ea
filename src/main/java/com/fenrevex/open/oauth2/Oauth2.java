package com.fenrevex.open.oauth2;

import java.util.List;

/**
 * OAuth2相关接口
 *
 */
public interface Oauth2 {
	/**
	 * oauth2认证第一步获取第三方应用授权凭证
	 * 
	 * @param appId
	 *            认证ID
	 * @param secret
	 *            密钥
	 * @return AccessTokenResponse
	 * @throws Exception
	 *             异常
	 */
	public AccessTokenResponse accessToken(final String appId,
			final String secret) throws Exception;

	/**
	 * oauth2认证第一步获取第三方应用授权凭证
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param appId
	 *            认证ID
	 * @param secret
	 *            密钥
	 * @return AccessTokenResponse
	 * @throws Exception
	 *             异常
	 */
	public AccessTokenResponse accessToken(final String bankId,
			final String appId, final String secret) throws Exception;

	/**
	 * oauth2认证第一步获取第三方应用授权凭证
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param channel
	 *            渠道
	 * @param appId
	 *            认证ID
	 * @param secret
	 *            密钥
	 * @return AccessTokenResponse
	 * @throws Exception
	 *             异常
	 */
	public AccessTokenResponse accessToken(final String bankId,
			final String channel, final String appId, final String secret)
			throws Exception;

	/**
	 * 刷新AccessToken过期时间
	 * 
	 * @param refreshToken
	 *            刷新凭证
	 * @return RefreshTokenResponse
	 * @throws Exception
	 *             异常
	 */
	public RefreshTokenResponse refreshToken(final String refreshToken)
			throws Exception;

	/**
	 * 刷新AccessToken过期时间
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param refreshToken
	 *            刷新凭证
	 * @return RefreshTokenResponse
	 * @throws Exception
	 *             异常
	 */
	public RefreshTokenResponse refreshToken(final String bankId,
			final String refreshToken) throws Exception;

	/**
	 * 刷新AccessToken过期时间
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param channel
	 *            渠道
	 * @param refreshToken
	 *            刷新凭证
	 * @return RefreshTokenResponse
	 * @throws Exception
	 *             异常
	 */
	public RefreshTokenResponse refreshToken(final String bankId,
			final String channel, final String refreshToken) throws Exception;

	/**
	 * 获取APITicket凭证.
	 * 
	 * @param appId
	 *            认证ID
	 * @param accessToken
	 *            令牌
	 * @param userId
	 *            用户ID
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse apiTicket(final String appId,
			final String accessToken, final String userId) throws Exception;

	/**
	 * 获取APITicket凭证.
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param appId
	 *            认证ID
	 * @param accessToken
	 *            令牌
	 * @param userId
	 *            用户ID
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse apiTicket(final String bankId,
			final String appId, final String accessToken, final String userId) throws Exception;

	/**
	 * 获取APITicket凭证.
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param channel
	 *            渠道
	 * @param appId
	 *            认证ID
	 * @param accessToken
	 *            令牌
	 * @param userId
	 *            用户ID
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse apiTicket(final String bankId,
			final String channel, final String appId, final String accessToken, final String userId) throws Exception;

	/**
	 * 获取APITicket凭证.
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param channel
	 *            渠道
	 * @param accessToken
	 *            令牌
	 * @param ticketRequest
	 *            TicketRequest对象
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse apiTicket(final String bankId,
			final String channel, final String accessToken, final TicketRequest ticketRequest) throws Exception;

	/**
	 * 获取APITicket凭证.
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param accessToken
	 *            令牌
	 * @param ticketRequest
	 *            TicketRequest对象
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse apiTicket(final String bankId, final String accessToken, final TicketRequest ticketRequest) throws Exception;

	/**
	 * 判断是否过期ticket
	 * 
	 * @param par
	 *            par
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse vfTicket(final String par) throws Exception;

	/**
	 * API签名算法.
	 * 参数值与apiTicket一起字典排序后拼接，用SHA1签名获得
	 * 
	 * @param valueList
	 *            参数集合
	 * @param apiTicket
	 *            验证
	 * @return String 签名
	 */
	public String signWithTicket(final List<String> valueList,
			final String apiTicket);

	/**
	 * 校验ticket签名
	 * 
	 * @param appId
	 *            认证ID
	 * @param userId
	 *            用户ID
	 * @param accessToken
	 *            令牌
	 * @param nonce
	 *            随机字符串
	 * @param signature
	 *            签名
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse verifyTicket(
			final String appId, final String userId, final String accessToken, String nonce, String signature) throws Exception;

	/**
	 * 校验ticket签名
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param appId
	 *            认证ID
	 * @param userId
	 *            用户ID
	 * @param accessToken
	 *            令牌
	 * @param nonce
	 *            随机字符串
	 * @param signature
	 *            签名
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse verifyTicket(final String bankId, final String appId,
			final String userId, final String accessToken, String nonce, String signature) throws Exception;

	/**
	 * 校验ticket签名
	 * 
	 * @param bankId
	 *            金融机构ID
	 * @param channel
	 *            渠道
	 * @param appId
	 *            认证ID
	 * @param userId
	 *            用户ID
	 * @param accessToken
	 *            令牌
	 * @param nonce
	 *            随机字符串
	 * @param signature
	 *            签名
	 * @return TicketResponse
	 * @throws Exception
	 *             异常
	 */
	public TicketResponse verifyTicket(final String bankId,
			final String channel, final String appId, final String userId,
			final String accessToken, String nonce, String signature) throws Exception;

	/**
	 * 发送接口请求（模式1）
	 * 
	 * @param url
	 *            URL地址
	 * @param request
	 *            请求实体
	 * @return APIResponse
	 * @throws Exception
	 *             异常
	 */
	public APIResponse sendRequest(final String url, final APIRequest request)
			throws Exception;

	/**
	 * 发送接口请求（模式1）
	 * 
	 * @param bankId
	 *            银行ID
	 * @param url
	 *            URL地址
	 * @param request
	 *            请求实体
	 * @return APIResponse
	 * @throws Exception
	 *             异常
	 */
	public APIResponse sendRequest(final String bankId, final String url,
			final APIRequest request) throws Exception;

	/**
	 * 发送接口请求（模式1）
	 * 
	 * @param bankId
	 *            银行ID
	 * @param channel
	 *            渠道
	 * @param url
	 *            URL地址
	 * @param request
	 *            请求实体
	 * @return APIResponse
	 * @throws Exception
	 *             异常
	 */
	public APIResponse sendRequest(final String bankId, final String channel,
			final String url, final APIRequest request) throws Exception;

	/**
	 * 发送接口请求（模式2）
	 * 
	 * @param url
	 *            URL地址
	 * @param request
	 *            请求实体
	 * @return APIResponse
	 * @throws Exception
	 *             异常
	 */
	public APIResponse sendRequestNew(final String url, final APIRequest request)
			throws Exception;

	/**
	 * 发送接口请求（模式2）
	 * 
	 * @param bankId
	 *            银行ID
	 * @param url
	 *            URL地址
	 * @param request
	 *            请求实体
	 * @return APIResponse
	 * @throws Exception
	 *             异常
	 */
	public APIResponse sendRequestNew(final String bankId, final String url,
			final APIRequest request) throws Exception;

	/**
	 * 发送接口请求（模式2）
	 * 
	 * @param bankId
	 *            银行ID
	 * @param channel
	 *            渠道
	 * @param url
	 *            URL地址
	 * @param request
	 *            请求实体
	 * @return APIResponse
	 * @throws Exception
	 *             异常
	 */
	public APIResponse sendRequestNew(final String bankId,
			final String channel, final String url, final APIRequest request)
			throws Exception;

}
