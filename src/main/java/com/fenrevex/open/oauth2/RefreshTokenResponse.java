package com.fenrevex.open.oauth2;

/**
 * 刷新AccessToken的应答，与获取AccessToken的应答相同
 *
 */
public class RefreshTokenResponse extends AccessTokenResponse {

}
