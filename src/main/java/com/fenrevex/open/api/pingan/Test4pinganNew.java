/*
 * Same flow as Test4pingan for bank 803, but through the overloads that take the service path,
 * passing the class's fixed paths. Test configuration is loaded in resource mode, and the optional
 * first argument is the request data.
 */
package com.fenrevex.open.api.pingan;

import com.fenrevex.open.api.TokenMaintenance;
import com.fenrevex.open.oauth2.APIResponse;
import com.fenrevex.open.util.ConfigUtil;

/**
 * 使用说明：
 * CONFIG：生产环境配置
 * CONFIG_TEST(带"test"配置测试环境)：测试环境配置
 * 
 *
 */
public class Test4pinganNew{
	
	public static final String CONFIG = "fenrevex_open_api";
	public static final String CONFIG_TEST = "fenrevex_open_api_test";
	public static final boolean IS_PROD = false;
	
	public static void main(String[] args)throws Exception {
		String sendData = args.length > 0 ? args[0] : "";
		OpenForPingAn openapi=new OpenForPingAn();
		//需在测试的时候加上
        ConfigUtil.setResourceMode(true);
        ConfigUtil.initProperties(CONFIG_TEST);
        
        // On the first call no bank id is stored, so TokenMaintenance fetches a token; the second
        // call reuses it unless near expiry.
        APIResponse resp = openapi.loginAuth("803", OpenForPingAn.URL_LOGIN_AUTH, sendData, TokenMaintenance.getAccessToken("803", CONFIG));
        APIResponse resp2 = openapi.getUserByOpenId("803", OpenForPingAn.URL_GETUSER_BY_OPENID, sendData, TokenMaintenance.getAccessToken("803", CONFIG));
        
        System.out.println(resp);
        System.out.println(resp2);

	}
}
