/*
 * Keeps one process-wide singleton that hands out HttpClientHelper instances cached in a static
 * ConcurrentHashMap keyed by ConfigUtil.getKey(channel, bankId). The first getInstance call seeds
 * the map with a helper built from its arguments. getHttpClientHelper returns the cached helper
 * for a key, or builds and stores one under the class lock if it is missing.
 */
package com.fenrevex.open.http;

import com.fenrevex.open.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpClientHelperContainer {
	private static Map<String,HttpClientHelper> container = new ConcurrentHashMap<String,HttpClientHelper>();
	private static HttpClientHelperContainer httpClientHelperContainer = null;
	
	private HttpClientHelperContainer(){
	}
	
	public static HttpClientHelperContainer getInstance() throws Exception{
		return getInstance(null,null,null);
	}
	
	public static HttpClientHelperContainer getInstance(String bankId) throws Exception{
		return getInstance(bankId,null,null);
	}
	
	/**
	 * Arguments only count on the first call that creates the singleton; every later call returns
	 * the same instance and ignores them.
	 */
	public static HttpClientHelperContainer getInstance(String bankId,String channel,String configFilePath) throws Exception{
		if(httpClientHelperContainer == null){
			synchronized(HttpClientHelperContainer.class){
				if(httpClientHelperContainer == null){
					httpClientHelperContainer = new HttpClientHelperContainer();
					HttpClientHelper httpClientHelper = new HttpClientHelper(bankId, channel, configFilePath);
					httpClientHelperContainer.putHttpClientHelper(ConfigUtil.getKey(channel, bankId), httpClientHelper);
				}
			}
		}
		return httpClientHelperContainer;
	}
	
	public HttpClientHelper getHttpClientHelper() throws Exception{
		return this.getHttpClientHelper(null,null,null);
	}
	
	public HttpClientHelper getHttpClientHelper(String bankId) throws Exception{
		return this.getHttpClientHelper(bankId,null,null);
	}
	
	/**
	 * configFilePath is not part of the key, so a later call with the same bank and channel but
	 * another path gets the helper built with the first path.
	 */
	public HttpClientHelper getHttpClientHelper(String bankId,String channel,String configFilePath) throws Exception{
		String key = ConfigUtil.getKey(channel, bankId);
		HttpClientHelper httpClientHelper = container.get(key);
		if(httpClientHelper == null){
			synchronized(HttpClientHelperContainer.class){
				// re-read under the lock so concurrent callers share one helper
				httpClientHelper = container.get(key);
				if(httpClientHelper == null){
					httpClientHelper = new HttpClientHelper(bankId, channel, configFilePath);
					container.put(key, httpClientHelper);
				}
			}
		}
		return httpClientHelper;
	}
	
	private void putHttpClientHelper(String key, HttpClientHelper httpClientHelper){
		container.put(key, httpClientHelper);
	}
	
}
