/*
 * Static configuration store for the SDK, read from either a ResourceBundle or a Properties file
 * depending on isResourceMode. initProperties loads one of the two stores and records the JVM
 * vendor. The getters then read keys, most of them per channel and bank through getProperty, which
 * tries a suffixed key before the plain one. Loading and lookup share the mode flag, so it must be
 * set before initProperties and left unchanged afterwards, or lookups read the store that was
 * never loaded. All state is static and shared by every caller in the class loader.
 */
package com.fenrevex.open.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class ConfigUtil {

	//jdk vendor type: 1 for IBM, 0 otherwise
	public static int iProviderType = 0; 
	
	//ibmjvm
	private static final String ibmJavaVmVendor = "IBM Corporation"; 
	
	private static Properties properties;
	/**
	 * @describe bundle
	 */
	private static ResourceBundle bundle;
	/**
	 * Default true, meaning bundle lookups; UserInfoAPI's path constructor switches it to false
	 * before loading a file.
	 */
	private static boolean isResourceMode = true; 
	/**
	 * @describe appId
	 */
	public static final String  APPID = "appId";
	public static final String  SECRET = "secret";
	public static final String  HTTPS_FLAG = "https_flag";
	/**
	 * In file mode this name is joined to the directory passed to initProperties.
	 */
	private static String propertiesFile = "fenrevex_open_api.properties";
	
	public static final String AHEAD_OF_TIME = "aheadoftime";

    public final static String SDK_PUBLIC_KEY_PATH = "pubilc.encryptCert.path";
    public final static String SDK_PRIVATE_PATH = "private.encryptCert.path";
	
    public static final String SDK_TRUST_STORE_BASE = "mTrustStoreBase.path";
    public final static String SDK_TRUST_STORE = "mTrustStore.path";
    public final static String SDK_TRUST_STORE_1 = "mTrustStore1.path";
    public final static String SDK_TRUST_STORE_2 = "mTrustStore2.path";
    public final static String SDK_CLIENT_STORE = "mClientKeyStore.path";
    
    public final static String SDK_CLIENT_STORE_PWD = "mClientKeyStorePwd.pwd";
    public final static String SDK_TRUST_STORE_PWD = "mTrustKeyStorePwd.pwd";
    
    public final static String SDK_KEY_STORE_TYPE = "sslKeyStoreType.type";

	//httpclient
	public static final String HTTPCLIENT_BASEURL = "httpClient.baseUrl";
	public static final String HTTPCLIENT_MAXTOTALPOOL = "httpClient.maxTotalPool";
	public static final String HTTPCLIENT_MAXCONPERROUTE = "httpClient.maxConPerRoute";
	public static final String HTTPCLIENT_SOCKETTIMEOUT = "httpClient.socketTimeout";
	public static final String HTTPCLIENT_CONNECTIONREQUESTTIMEOUT = "httpClient.connectionRequestTimeout";
	public static final String HTTPCLIENT_CONNECTTIMEOUT = "httpClient.connectTimeout";
	public static final String HTTPCLIENT_PROXYIP = "httpClient.proxyIp";
	public static final String HTTPCLIENT_PROXYPORT = "httpClient.proxyPort";

	/**
	 * In resource mode path is a bundle base name under com.fenrevex.open.resource. In file mode
	 * it is a directory expected to hold propertiesFile.
	 */
	public static void initProperties(String path) throws Exception {
		InputStream in = null;
		getVendorType();
		if (isResourceMode) {
			// 取资源包
			bundle = ResourceBundle.getBundle("com.fenrevex.open.resource."+ path);
		} else {
			// 取配置文件
			File file = new File(path + File.separator + propertiesFile);
			// When the file is missing, path itself is read as a class-path resource instead.
			if (file.exists()) {
				long time = file.lastModified();
				// The file is read when its modification time differs from propertiesLastTime. The
				// test is made again after the class lock is taken, so loads run one at a time.
				if (propertiesLastTime != time) {
					synchronized (ConfigUtil.class) {
						if (propertiesLastTime != time) {
							try {
								in = new FileInputStream(file);
								// A fresh Properties replaces the old one before loading, so on a
								// read error the error is only logged and lookups see an empty or
								// partly filled store.
								properties = new Properties();
								properties.load(in);
							}catch (FileNotFoundException e) {
								LoggerUtil.log(LoggerUtil.ERROR,"==initProperties error==" + e.getMessage(), e);
							} catch (IOException e) {
								LoggerUtil.log(LoggerUtil.ERROR,"==initProperties error==" + e.getMessage(), e);
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException e) {
									}
								}
							}
						}
					}
				}
			} else {
				in = ConfigUtil.class.getClassLoader().getResourceAsStream(path);
				properties = new Properties();
				try {
					properties.load(in);
				} catch (IOException e) {
					LoggerUtil.log(LoggerUtil.ERROR,"==initProperties error==" + e.getMessage(), e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Reads httpClient.baseUrl for the channel and bank; TokenAPI appends endpoint paths to it.
	 */
	public static String getBaseUrl(String channel, String bkId) throws Exception{
		return ConfigUtil.getProperty(HTTPCLIENT_BASEURL,channel,bkId);
	}
	
	/**
	 * The integer getters parse with Integer.valueOf, so a missing key, which getProperty turns
	 * into "", raises NumberFormatException.
	 */
	public static int getMaxTotalPool(String channel, String bkId) throws Exception{
		return Integer.valueOf(ConfigUtil.getProperty(HTTPCLIENT_MAXTOTALPOOL,channel,bkId));
	}
	
	public static int getMaxConPerRoute(String channel, String bkId) throws Exception{
		return Integer.valueOf(ConfigUtil.getProperty(HTTPCLIENT_MAXCONPERROUTE,channel,bkId));
	}
	
	public static int getSocketTimeout(String channel, String bkId) throws Exception{
		return Integer.valueOf(ConfigUtil.getProperty(HTTPCLIENT_SOCKETTIMEOUT,channel,bkId));
	}
	
	public static int getConnectionRequestTimeout(String channel, String bkId) throws Exception{
		return Integer.valueOf(ConfigUtil.getProperty(HTTPCLIENT_CONNECTIONREQUESTTIMEOUT,channel,bkId));
	}
	
	public static int getConnectTimeout(String channel, String bkId) throws Exception{
		return Integer.valueOf(ConfigUtil.getProperty(HTTPCLIENT_CONNECTTIMEOUT,channel,bkId));
	}
	
	public static String getProxyIp(String channel, String bkId) throws Exception{
		return ConfigUtil.getProperty(HTTPCLIENT_PROXYIP,channel,bkId);
	}
	
	/**
	 * Unlike the other integer getters, an empty proxy port maps to 0 instead of failing; the
	 * property is looked up twice.
	 */
	public static int getProxyPort(String channel, String bkId) throws Exception{
		return Integer.valueOf("".equals(ConfigUtil.getProperty(HTTPCLIENT_PROXYPORT,channel,bkId))?"0":ConfigUtil.getProperty(HTTPCLIENT_PROXYPORT,channel,bkId));
	}
	
	/**
	 * Sets iProviderType to 1 only when java.vm.vendor equals "IBM Corporation" exactly, else 0;
	 * initProperties ignores the returned value.
	 */
	private static int getVendorType() {
		Properties tSysProperties = System.getProperties();
		String tJvmVendor = tSysProperties.getProperty("java.vm.vendor");

		if(tJvmVendor.equals(ibmJavaVmVendor)) {
			iProviderType= 1;
		}else{
			iProviderType = 0;
		}
		return ConfigUtil.iProviderType;
	}
	
	public static  String getAppId(String channel, String bkId) throws Exception{
		return getProperty(APPID, channel, bkId);
	}
	
	public static  String getAppSecret(String channel, String bkId) throws Exception{
		return getProperty(SECRET, channel, bkId);
	}
	/**
	 * The overloads without channel and bank read only the plain key, with no suffixed lookup.
	 */
	public static String getAppId() {
		return getProperty(APPID);
	}

	public static String getAppSecret() {
		return getProperty(SECRET);
	}

	public static String getAheadOfTime() {
		return getProperty(AHEAD_OF_TIME);
	}
	
	public static String getHttpsFlag(String channel, String bkId)  throws Exception {
		return getProperty(HTTPS_FLAG, channel, bkId);
	}

	/**
	 * Looks up param suffixed with channel and bank id first, then falls back to the plain param.
	 * @param param
	 * @return
	 */
	public static String getProperty(String param,String channel,String bankId) throws Exception {
		// Suffix example: with param httpClient.baseUrl, channel "01" and bank "B2",
		// httpClient.baseUrl_01_B2 is tried first; with a blank channel it tries
		// httpClient.baseUrl_B2.
		String value = "";
		if (isResourceMode) {
			try {
				value = bundle.getString(param
						+ dealParamWithKey(channel) + dealParamWithKey(bankId));
			} catch (MissingResourceException e) {
				// In resource mode the plain key is tried only when the suffixed key is missing; a
				// present but blank suffixed value is returned as "".
				try {
					value = bundle.getString(param);
				} catch (MissingResourceException e1) {
					value = "";
				}
			}
		} else {
			value = properties.getProperty(param + dealParamWithKey(channel)
					+ dealParamWithKey(bankId));
			// In file mode a blank or missing suffixed value falls back to the plain key.
			if(isEmpty(value)){
				value = properties .getProperty(param);
			}
		}
		// trim2Empty maps null and the text "null" to "", so callers never receive null.
		return trim2Empty(value).trim();
	}

	/**
	 * @param param
	 * @return
	 */
	public static String getProperty(String param) {
		String value = "";
		if (isResourceMode) {
			try {
				value = bundle.getString(param);
			} catch (MissingResourceException e1) {
				value = "";
			}
		} else {
			// No default here: a missing key gives null, which trim2Empty turns into "".
			value = properties.getProperty(param);
		}
		return trim2Empty(value).trim();
	}
	
	
	
	/**
	 * Turns a channel or bank id into a key suffix: blank, null or "null" give "", anything else
	 * gives "_" plus the trimmed text.
	 */
	private static String dealParamWithKey(String key) {
		if (trim2Empty(key).length() == 0) {
			return "";
		} else {
			return "_" + trim2Empty(key);
		}
	}
	
	/**
	 * @param s
	 * @return
	 */
	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty.
		if (s == null)
			return true;
		if ("".equals(s.trim()))
			return true;
		return false;
	}

	/**
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	/**
	 * Returns the trimmed string, or "" for null or the text "null".
	 * @param str
	 * @return
	 */

	public static String trim2Empty(String str) {
		if (str == null || "null".equalsIgnoreCase(str.trim())) {
			return "";
		}
		return str.trim();
	}

	/**
	 * Joins channel and bank with "_", or returns whichever is non-empty, or "" when both are
	 * empty. Unlike dealParamWithKey it does not trim, so " " counts as a value.
	 */
	public static String getKey(String channel, String bankId) {
		if (channel != null && !"".equals(channel) && bankId != null
				&& !"".equals(bankId)) {
			return channel + "_" + bankId;
		} else if (channel != null && !"".equals(channel)) {
			return channel;
		} else if (bankId != null && !"".equals(bankId)) {
			return bankId;
		} else {
			return "";
		}
	}

	
	
	/**
	 * @return the properties
	 */
	public static Properties getProperties() {
		// Null until a file-mode load has run.
		return properties;
	}

	public static String getPublicKeyPath(String channel, String bkId) throws Exception{
		return getProperty(SDK_PUBLIC_KEY_PATH, channel, bkId);
	}
	
	public static String getPrivateKeyPath(String channel, String bkId) throws Exception{
		return getProperty(SDK_PRIVATE_PATH, channel, bkId);
	}
	
	public static String getTrustStore(String channel, String bkId) throws Exception{
		return getProperty(SDK_TRUST_STORE, channel, bkId);
	}
	
	public static String getTrustStore1(String channel, String bkId) throws Exception{
		return getProperty(SDK_TRUST_STORE_1, channel, bkId);
	}
	
	public static String getTrustStore2(String channel, String bkId) throws Exception{
		return getProperty(SDK_TRUST_STORE_2, channel, bkId);
	}
	
	public static String getTrustStoreBase(String channel, String bkId) throws Exception{
		return getProperty(SDK_TRUST_STORE_BASE, channel, bkId);
	}
	
	public static String getClientStore(String channel, String bkId) throws Exception{
		return getProperty(SDK_CLIENT_STORE, channel, bkId);
	}
	
	public static String getClientStorePwd(String channel, String bkId) throws Exception{
		return getProperty(SDK_CLIENT_STORE_PWD, channel, bkId);
	}
	
	public static String getMTrustKeyStorePwd(String channel, String bkId) throws Exception{
		return getProperty(SDK_TRUST_STORE_PWD, channel, bkId);
	}
	
	public static String getKeyStoreType(String channel, String bkId) throws Exception{
		return getProperty(SDK_KEY_STORE_TYPE, channel, bkId);
	}
	
	public static String getKeyStoreType() throws Exception{
		return getProperty(SDK_KEY_STORE_TYPE);
	}


	public static ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * Replaces the bundle used in resource mode without going through initProperties.
	 */
	public static void setBundle(ResourceBundle bundle) {
		ConfigUtil.bundle = bundle;
	}

	public static boolean isResourceMode() {
		return isResourceMode;
	}

	public static void setResourceMode(boolean isResourceMode) {
		ConfigUtil.isResourceMode = isResourceMode;
	}
	
	/**
	 * Starts at 0; initProperties only reads it.
	 */
	private static long propertiesLastTime;
}
