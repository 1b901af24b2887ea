/*
 * Runs both calls against bank 812 using the test configuration loaded in resource mode and prints
 * the two responses; the optional first argument is the request data, empty when absent.
 */
package com.fenrevex.open.api.pingan;

import com.fenrevex.open.api.TokenMaintenance;
import com.fenrevex.open.oauth2.APIResponse;
import com.fenrevex.open.util.ConfigUtil;

/**
 * 使用说明：
 * 测试环境带"test"，不带"test"是生产环境
 * 
 *
 */
public class Test4pingan{
	
	public static final String CONFIG = "fenrevex_open_api";
	public static final String CONFIG_TEST = "fenrevex_open_api_test";
	public static final String BANKID = "812";
	public static final boolean IS_PROD = false;
	
	public static void main(String[] args)throws Exception {
		String sendData = args.length > 0 ? args[0] : "";
		OpenForPingAn openapi=new OpenForPingAn();
		//需在测试的时候加上
        ConfigUtil.setResourceMode(true);
        ConfigUtil.initProperties(CONFIG_TEST);
        
        // Each call asks TokenMaintenance for a token; the second reuses the held one unless it is
        // near expiry.
        APIResponse resp = openapi.loginAuth(BANKID, sendData, TokenMaintenance.getAccessToken(BANKID, CONFIG));
        APIResponse resp2 = openapi.getUserByOpenId(BANKID, sendData, TokenMaintenance.getAccessToken(BANKID, CONFIG));
        
        System.out.println(resp);
        System.out.println(resp2);
	}
}
