/*
 * Supplies an access token per bank id, fetching a new one through OpenAPI when the bank id
 * changes or the held token is near expiry. The token and its expiry string live in static fields
 * and, when cache is set, in that ICache as well. getAccessToken is static synchronized, so all
 * callers share one token for one bank at a time, and switching banks forces a new fetch.
 */
package com.fenrevex.open.api;

import com.fenrevex.open.oauth2.AccessTokenResponse;
import com.fenrevex.open.util.ConfigUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * token维护
 *
 */
public class TokenMaintenance{
	
	public static final String CONFIG = "fenrevex_open_api";
	public static final String APPID = "appId";
	public static final String SECRET = "secret";
	public static final String BANKID = "bankId";

	/**
	 * Holds only the last bank id seen; a different id, or the first call when none is stored,
	 * triggers a fresh token.
	 */
	public static final Map<String, Object> cacheMap = new HashMap<String, Object>();

	static final String expiresDateKey = "expiresDateKey";
	static final String accessTokenKey = "accessTokenKey";
	public static String accessToken = "";
	static String expiresDate = "";
	
	/**
	 * Optional external store; when null, the static accessToken and expiresDate fields are the
	 * only copies.
	 */
	public static ICache cache;
	
    public static synchronized String getAccessToken(String bankId, String configpath) throws Exception {
    	OpenAPI openAPI = new OpenAPI();
    	
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String curTime = df.format(new Date());
    	long curTimeLong = 0;
    	// Formatting then parsing drops milliseconds, giving the current time the same
    	// whole-second precision as the expiry strings.
    	try {
    		curTimeLong = df.parse(curTime).getTime();
    	} catch (ParseException e) {
		}
    	
    	String access_token = "";
    	String expires_date = "";
    	
    	//机构号变化时重新获取token
    	if (!Objects.equals(bankId, cacheMap.get(BANKID))) {
    		
    		cacheMap.put(BANKID, bankId);
    		
    		// 参数取于文件配置
    		AccessTokenResponse resp = openAPI.accessToken(bankId, ConfigUtil.getAppId("", bankId), ConfigUtil.getAppSecret("", bankId));
            access_token = resp.getAccessToken();
            accessToken = access_token;
            expires_date = resp.getTokenExpiresDate();
            expiresDate = expires_date;
            if (cache != null) {
                cache.set(accessTokenKey, access_token);
                cache.set(expiresDateKey, expires_date);
            }
    	} else if (TokenMaintenance.compareTokenExpiresDate(curTimeLong, df)){
    		
    		synchronized (TokenMaintenance.class) {
    			if (TokenMaintenance.compareTokenExpiresDate(curTimeLong, df)) {
    				
    				AccessTokenResponse resp = openAPI.accessToken(bankId, ConfigUtil.getAppId("", bankId), ConfigUtil.getAppSecret("", bankId));
    				access_token = resp.getAccessToken();
    				expires_date = resp.getTokenExpiresDate();
    				if (cache != null) {
    					cache.set(accessTokenKey, access_token);
    					cache.set(expiresDateKey, expires_date);
    				} else {
    					accessToken = access_token;
    					expiresDate = expires_date;
    				}
    			}
			}
    	}
    	
    	// When no fetch happened on this call, the held token comes from the cache or the static
    	// field.
    	if (access_token == null || "".equals(access_token)) {
    		if (cache != null) {
				access_token = (String) cache.get(accessTokenKey);
			} else {
				access_token = accessToken;
			}
    	}
    	
        return access_token;
    }
    
    private static boolean compareTokenExpiresDate(long curTime, SimpleDateFormat df) {
    	
    	long expiresTime = 0;
        try {
        	String tmpExpiresDate = expiresDate;
        	if (cache != null) {
        		tmpExpiresDate = (String)cache.get(expiresDateKey);
        	}
        	if (tmpExpiresDate == null) {
				tmpExpiresDate = expiresDate;
			}
        	
			// An expiry that cannot be parsed sets expiresTime to now, which the check below
			// treats as due.
			expiresTime = df.parse(tmpExpiresDate).getTime();
		} catch (ParseException e) {
			expiresTime = curTime;
		}
    	String aheadOfTime = ConfigUtil.getAheadOfTime();
    	if (aheadOfTime == null || "".equals(aheadOfTime)) {
    		aheadOfTime = "3";
    	}

    	// With the default lead of 3 minutes (180000 ms), an expiry of 12:00:00 is refreshed from
    	// 11:57:00 on; a non-numeric setting throws NumberFormatException.
    	if (curTime + Integer.parseInt(aheadOfTime) * 1000 * 60 >= expiresTime) {
			return true; 
		}
		return false;
	}
    
}
