package com.fenrevex.open.http;

import static org.junit.Assert.assertNotNull;

import com.fenrevex.open.PlatformRule;
import com.fenrevex.open.api.OpenAPI;
import com.fenrevex.open.util.ConfigUtil;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Banks 901 (PKCS12 keystore) and 902 (.jks) reach the platform over two-way TLS,
 * bank 904 too, trusting the certificates of a trust store (mTrustStoreBase.path),
 * bank 903 through the platform as its proxy: see src/test/resources/settings.
 */
public class HttpClientHelperTest {

	@ClassRule
	public static final PlatformRule PLATFORM = new PlatformRule();
	/**
	 * Both rules run at once: the plain one serves bank 903 through the proxy, and the one on
	 * 18443 needs a client certificate.
	 */
	@ClassRule
	public static final PlatformRule TLS_PLATFORM = new PlatformRule(18443, true);

	private static String accessToken(String bankId) throws Exception {
		OpenAPI api = new OpenAPI("src/test/resources/settings");
		// Each bank's settings, including its keystore, trust store or proxy, come from the
		// settings folder.
		return api.accessToken(bankId, ConfigUtil.getAppId(), ConfigUtil.getAppSecret()).getAccessToken();
	}

	@Test
	public void accessTokenOverTlsWithAClientCertificateInPkcs12OrJks() throws Exception {
		assertNotNull(accessToken("901"));
		assertNotNull(accessToken("902"));
	}

	@Test
	public void accessTokenOverTlsTrustingATrustStore() throws Exception {
		assertNotNull(accessToken("904"));
	}

	@Test
	public void accessTokenGoesThroughTheProxy() throws Exception {
		assertNotNull(accessToken("903"));
	}
}
