/*
 * Builds and holds one pooled Apache HttpClient 4 setup per bank and channel, then sends GET and
 * form POST requests through it and returns the response body as text. init reads pool sizes,
 * timeouts, proxy and HTTPS settings from ConfigUtil and creates one
 * PoolingHttpClientConnectionManager. For an HTTPS base URL it also registers a two-way TLS socket
 * factory whose SSLContext comes from getSSLContext. Each doGet or doPost call gets a fresh client
 * from getConnection over that shared pool, and hands its connection back to the pool in a finally
 * block.
 */
package com.fenrevex.open.http;

import com.fenrevex.open.util.ConfigUtil;
import com.fenrevex.open.util.LoggerUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HttpClientHelper {
	/**
	 * Created by init and shared by every client getConnection builds, so pool limits and socket
	 * timeout apply across all requests made through this helper.
	 */
	private PoolingHttpClientConnectionManager poolConnManager = null;
	/**
	 * Caches built SSLContexts by ConfigUtil key, so a repeat getSSLContext for the same key skips
	 * reloading key and trust stores.
	 */
	private Map<String, SSLContext> sslContextMap = new HashMap<String, SSLContext>();	
	private String configFilePath = null;
	private String bankId = "";
	private String channel = "";

	private int maxTotalPool;
	private int maxConPerRoute;
	private int connectionRequestTimeout;
	private int connectTimeout;
	private int socketTimeout;
	private String proxyIp;
	private int proxyPort;
	/**
	 * Any non-empty value stops init from registering the HTTPS socket factory, even when the base
	 * URL is https.
	 */
	private String httpsFlag;
	
	/**
	 * @param bankId 银行Id
	 * @param channel 渠道
	 * @param configFilePath 配置文件路径，资源模式下不使用
	 */
	public HttpClientHelper(String bankId,String channel,String configFilePath) throws Exception{
		init(bankId, channel, configFilePath);		
	}

	/**
	 * Unless ConfigUtil is in resource mode, properties must be loaded from configFilePath before
	 * any getter below runs. The fields are assigned before getSSLContext is called because it
	 * reads this.channel and this.bankId. Calling init again replaces poolConnManager with a new
	 * pool.
	 */
	public void init(String bankId,String channel,String configFilePath) throws Exception {
		LoggerUtil.log(LoggerUtil.DEBUG, "==init bankId==" + bankId + "==channel==" + channel + "==configFilePath==" + configFilePath);
		
		if(!ConfigUtil.isResourceMode()){
			ConfigUtil.initProperties(configFilePath);
		}
		this.bankId = bankId;
		this.channel = channel;
		this.configFilePath = configFilePath;
		
		this.maxTotalPool = ConfigUtil.getMaxTotalPool(channel, bankId);
		this.maxConPerRoute = ConfigUtil.getMaxConPerRoute(channel, bankId);
		this.connectionRequestTimeout = ConfigUtil.getConnectionRequestTimeout(channel, bankId);
		this.connectTimeout = ConfigUtil.getConnectTimeout(channel, bankId);
		this.socketTimeout = ConfigUtil.getSocketTimeout(channel, bankId);
		this.proxyIp = ConfigUtil.getProxyIp(channel, bankId);
		this.proxyPort = ConfigUtil.getProxyPort(channel, bankId);
		this.httpsFlag = ConfigUtil.getHttpsFlag(channel, bankId);
		
		PoolingHttpClientConnectionManager connManager = null;
		String baseUrl = ConfigUtil.getBaseUrl(channel, bankId);
		LoggerUtil.log(LoggerUtil.DEBUG, "==init baseUrl==" + baseUrl);
		RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder
				.<ConnectionSocketFactory> create();
		registryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());  
		// The flag test comes first, so the URL is parsed only when the flag is null or empty; a
		// malformed base URL then throws MalformedURLException out of init. When this branch is
		// skipped, only "http" is registered, and the pool has no socket factory for https URLs.
		if (("".equals(httpsFlag) || httpsFlag == null) && "https".equalsIgnoreCase(new URL(baseUrl).getProtocol())) {
			// https 双向认证（客户端证书 + 信任证书）
			SSLContext sslContext = getSSLContext(this.channel,this.bankId);
			// Keeps normal host name checks on top of the custom trust material; only the key and
			// trust stores differ from the JVM defaults.
			HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
			SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
			registryBuilder.register("https", sslsf);
		}		
		Registry<ConnectionSocketFactory> socketFactoryRegistry = registryBuilder.build();
		// The pool's socket factories are fixed by the registry here, so the http/https choice
		// above cannot change without calling init again.
		connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);		
		// 最大总连接数
		connManager.setMaxTotal(this.maxTotalPool);
		// 每路由最大连接数
		connManager.setDefaultMaxPerRoute(this.maxConPerRoute);		
		// 设置socket参数
		SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(this.socketTimeout).build();
		connManager.setDefaultSocketConfig(socketConfig);
		
		this.poolConnManager = connManager;
	}
	
	/**
	 * get请求
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public String doGet(String url) throws Exception {
		// Delegates with an empty map, so the URL is requested exactly as given, with no "?"
		// appended.
		return this.doGet(url, new HashMap<String,Object>());
	}
	
	/**
	 * get请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String doGet(String url, Map<String, Object> params) throws Exception {
		// Builds the query string in map iteration order: params {a=1, b=2} with a LinkedHashMap
		// gives url + "?a=1&b=2". Keys and values are joined with String concatenation through
		// their toString text.
		String apiUrl = url;
		StringBuffer param = new StringBuffer();
		int i = 0;
		for (String key : params.keySet()) {
			if (i == 0)
				param.append("?");
			else
				param.append("&");
			param.append(key).append("=").append(params.get(key));
			i++;
		}
		apiUrl += param;
		String result = null;
		// Only the key set goes to standard output, while the debug log gets the full URL
		// including parameter values.
		System.out.println("==doGet apiUrl==" + url + "==params==" + params.keySet());
		LoggerUtil.log(LoggerUtil.DEBUG, "==doGet apiUrl==" + apiUrl);
		CloseableHttpClient httpClient = this.getConnection();
		CloseableHttpResponse response = null;
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(apiUrl);
			// A non-2xx status is not an error here; the body is still read and returned, and the
			// caller must check content itself.
			response = httpClient.execute(httpGet);
			if (response != null) {
				int status = response.getStatusLine().getStatusCode();
				System.out.println("==http doGet request url==" + url + "==status==" + status);
				LoggerUtil.log(LoggerUtil.DEBUG,"==http doGet request url==" + url + "==status==" + status);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// GET bodies are decoded as UTF-8; doPost decodes as GBK.
					result = EntityUtils.toString(entity, "UTF-8");
					System.out.println("==http doGet Request result length :" + result.length());
					LoggerUtil.log(LoggerUtil.DEBUG,"==http doGet Request result :" + result);
				}
			}
			// Returns null when there is no response entity.
			return result;
		} catch (Exception e) {
			LoggerUtil.log(LoggerUtil.ERROR,"==doGet error==" + e.getMessage(), e);
			throw e;
		} finally {
			// releaseConnection returns the pooled connection; consuming the entity first in the
			// next block drains any unread body so the connection can be reused.
			if (httpGet != null) {
				httpGet.releaseConnection();
			}
			if (response != null) {
				try {
					EntityUtils.consume(response.getEntity());
					response.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * post请求
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public String doPost(String url) throws Exception {
		// Sends a POST with an empty form body.
		return this.doPost(url, new HashMap<String, Object>());
	}
	
	/**
	 * post请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String doPost(String url,Map<String, Object> params) throws Exception {
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		CloseableHttpClient httpClient = this.getConnection();
		CloseableHttpResponse response = null;
		System.out.println("==http doPost params url==" + url + "==params==" + (params == null ? null : params.keySet()));
		LoggerUtil.log(LoggerUtil.DEBUG,"==http doPost params url==" + url + "==params==" + params);

		try {
			// Each map entry becomes one form field holding the value's toString text. The body is
			// sent as application/x-www-form-urlencoded with UTF-8, for example {a=1, b=x y} gives
			// "a=1&b=x+y".
			List<NameValuePair> pairList = new ArrayList<NameValuePair>(params.size());
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				NameValuePair pair = new BasicNameValuePair(entry.getKey(),entry.getValue().toString());
				pairList.add(pair);
			}
			httpPost.setEntity(new UrlEncodedFormEntity(pairList, Charset.forName("UTF-8")));
			response = httpClient.execute(httpPost);

			if (response != null) {
				int status = response.getStatusLine().getStatusCode();
				System.out.println("==http doPost  http request url :"+ url + " status :" + status);
				LoggerUtil.log(LoggerUtil.DEBUG,"==http doPost  http request url :"+ url + " status :" + status);
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					// The response is decoded as GBK no matter what charset the server declares.
					result = EntityUtils.toString(entity, "GBK");
					System.out.println("==http doPost Request result length :" + result.length());
					LoggerUtil.log(LoggerUtil.DEBUG,"==http doPost Request result :" + result);
				}
			}
			return result;
		} catch (Exception e) {
			System.out.println("==doGet error==" + e.getMessage());
			LoggerUtil.log(LoggerUtil.ERROR,"==doGet error==" + e.getMessage(), e);
			throw e;
		} finally {
			// Runs on both success and failure, returning the connection to the shared pool.
			httpPost.releaseConnection();
			if (response != null) {
				try {
					EntityUtils.consume(response.getEntity());
					response.close();
				} catch (IOException e) {
					System.out.println("==doGet error==" + e.getMessage());
					LoggerUtil.log(LoggerUtil.ERROR,"==doGet error==" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 连接池
	 * 
	 * @return CloseableHttpClient
	 * @throws Exception
	 */
	public CloseableHttpClient getConnection() throws Exception {
		// 默认请求配置
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectionRequestTimeout(this.connectionRequestTimeout)
				.setConnectTimeout(this.connectTimeout)
				.setSocketTimeout(this.socketTimeout).build();
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		httpClientBuilder.setConnectionManager(this.poolConnManager).setDefaultRequestConfig(requestConfig);
		// A null or empty proxyIp means direct connections; otherwise every route goes through
		// proxyIp:proxyPort.
		if (this.proxyIp != null && (!this.proxyIp.isEmpty())) {			
			HttpHost proxy = new HttpHost(this.proxyIp,this.proxyPort);
			DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
			httpClientBuilder.setRoutePlanner(routePlanner);
		}
		CloseableHttpClient httpClient = httpClientBuilder.build();
		if (this.poolConnManager != null && this.poolConnManager.getTotalStats() != null) {
			LoggerUtil.log(LoggerUtil.DEBUG,"==now client pool==" + this.poolConnManager.getTotalStats().toString());	
		}
		return httpClient;
	}

	/**
	 * 获取ssl上下文
	 * @param channel
	 * @param bankId
	 * @return
	 * @throws Exception
	 */
	private SSLContext getSSLContext(String channel,String bankId) throws Exception{
		// The cache key comes from ConfigUtil.getKey, with "800" used when that key is empty.
		String configKey = ConfigUtil.isNotEmpty(ConfigUtil.getKey(channel, bankId))?ConfigUtil.getKey(channel, bankId):"800";
		SSLContext context = null;
		if(sslContextMap != null && sslContextMap.get(configKey) != null){
			context = sslContextMap.get(configKey);
		}else{
			context = SSLContext.getInstance("TLS");
			String instance = "SunX509";
			// The same algorithm name is used for both the key manager and the trust manager
			// factory.
			if(ConfigUtil.iProviderType == 1){
				instance = "ibmX509"; 
			}			
			// Registers BouncyCastle so the "BC" PKCS12 keystore below can be created; adding it
			// again later has no effect because the provider is already installed.
			Security.addProvider(new BouncyCastleProvider());
			//信任文件路径
			String mTrustStoreBase = ConfigUtil.getTrustStoreBase(channel, bankId);
			String mTrustStore = ConfigUtil.getTrustStore(channel, bankId);
			String mTrustStore1 = ConfigUtil.getTrustStore1(channel, bankId);
			String mTrustStore2 = ConfigUtil.getTrustStore2(channel, bankId);
			String mClientKeyStore = ConfigUtil.getClientStore(channel, bankId);
			String mClientKeyStorePwd = ConfigUtil.getClientStorePwd(channel, bankId);
			String mTrustKeyStorePwd = ConfigUtil.getMTrustKeyStorePwd(channel, bankId);
			InputStream mClientKeyStoreFile = null;			
			InputStream mTrustStoreFile = null;
			InputStream mTrustStore1File = null;
			InputStream mTrustStore2File = null;
			InputStream mTrustStoreBaseFile = null;
			KeyStore ks = null;
			// A client store path ending in ".jks" is read as a JKS keystore; any other path,
			// including null, is read as PKCS12 through BouncyCastle.
			if(mClientKeyStore != null && mClientKeyStore.endsWith(".jks")){
				ks = KeyStore.getInstance("JKS");
			}else { 
				ks = KeyStore.getInstance("PKCS12", "BC"); 
			}	
			KeyManagerFactory kf = KeyManagerFactory.getInstance(instance);
			try {
				mClientKeyStoreFile = this.getFileInputStream(mClientKeyStore);
				// The same password unlocks the keystore and its private key entries.
				ks.load(mClientKeyStoreFile, mClientKeyStorePwd.toCharArray());
				kf.init(ks, mClientKeyStorePwd.toCharArray());
				KeyStore trustStore = KeyStore.getInstance("JKS");
				TrustManagerFactory trustFact = TrustManagerFactory.getInstance(instance);
				//若未配置制定加载文件时,提取其中内容信赖证书文件
				if(mTrustStoreBase == null || mTrustStoreBase.isEmpty()){
					trustStore.load(null, null);
					CertificateFactory fact = CertificateFactory.getInstance("X.509");
					mTrustStoreFile = this.getFileInputStream(mTrustStore);
					trustStore.setEntry("root", new KeyStore.TrustedCertificateEntry(fact.generateCertificate(mTrustStoreFile)), null);
					mTrustStore1File = this.getFileInputStream(mTrustStore1);
					trustStore.setEntry("cross", new KeyStore.TrustedCertificateEntry(fact.generateCertificate(mTrustStore1File)), null);
					if(mTrustStore2 != null && (!mTrustStore2.isEmpty())){
						mTrustStore2File = this.getFileInputStream(mTrustStore2);
						trustStore.setEntry("issuer", new KeyStore.TrustedCertificateEntry(fact.generateCertificate(mTrustStore2File)), null);
					}
				}else{
					mTrustStoreBaseFile = this.getFileInputStream(mTrustStoreBase);
					// A configured base trust store is loaded whole with its own password, and the
					// single-certificate paths are then ignored.
					trustStore.load(mTrustStoreBaseFile, mTrustKeyStorePwd.toCharArray());
				}
				trustFact.init(trustStore);		
				context.init(kf.getKeyManagers(), trustFact.getTrustManagers(), null);	
				// Only a context that finished init is cached, so a failed load is attempted again
				// on the next call.
				sslContextMap.put(configKey,context);
			} catch (Exception e) {
				LoggerUtil.log(LoggerUtil.ERROR,"==getSSLContext error==" + e.getMessage(),e);
			} finally{
				// Each stream is closed only if it was opened, so a failure partway through closes
				// just the files already reached.
				if(mTrustStore2File != null){
					mTrustStore2File.close();
					mTrustStore2File = null;
				}
				if(mTrustStore1File != null){
					mTrustStore1File.close();
					mTrustStore1File = null;
				}
				if(mTrustStoreFile != null){
					mTrustStoreFile.close();
					mTrustStoreFile = null;
				}
				if(mClientKeyStoreFile != null){
					mClientKeyStoreFile.close();
					mClientKeyStoreFile = null;
				}
				if(mTrustStoreBaseFile != null){
					mTrustStoreBaseFile.close();
					mTrustStoreBaseFile = null;
				}
			}			
		}	
		return context;
	}
	
	
	/**
	 * Looks up path under the cert resource folder on the classpath first, and falls back to
	 * opening it as a file-system path, which throws FileNotFoundException if it is missing.
	 */
	private InputStream getFileInputStream(String path) throws FileNotFoundException {
		InputStream ins = this.getClass().getResourceAsStream("/com/fenrevex/open/resource/cert/" + path);
		if (ins == null) {
			ins = new FileInputStream(path);
		}
		return ins;
	}


	/**
	 * @return the bankId
	 */
	public String getBankId() {
		return bankId;
	}


	/**
	 * @param bankId the bankId to set
	 */
	public void setBankId(String bankId) {
		// Only updates the field; the pool and SSL settings built by init for the old bankId are
		// kept.
		this.bankId = bankId;
	}


	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}


	/**
	 * @param channel the channel to set
	 */
	public void setChannel(String channel) {
		// Only updates the field; the pool and SSL settings built by init for the old channel are
		// kept.
		this.channel = channel;
	}


	/**
	 * @return the configFilePath
	 */
	public String getConfigFilePath() {
		return configFilePath;
	}


	/**
	 * @param configFilePath the configFilePath to set
	 */
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
	
	
}
