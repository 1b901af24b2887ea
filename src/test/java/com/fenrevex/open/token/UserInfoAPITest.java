/*
 * Checks UserInfoAPI's three steps against the platform PlatformRule starts. An access code is
 * issued for a customer, a user token is issued for that code, and the token then gives back the
 * customer's ids. A code can be used only once. The second test loads settings from a folder and
 * checks which base URL each bank gets.
 */
package com.fenrevex.open.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.fenrevex.open.PlatformRule;
import com.fenrevex.open.util.ConfigUtil;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.ClassRule;
import org.junit.Test;

public class UserInfoAPITest {

	@ClassRule
	public static final PlatformRule PLATFORM = new PlatformRule();

	@Test
	public void accessCodeUserTokenAndUserInfoGiveBackTheCustomer() throws Exception {
		ConfigUtil.setResourceMode(true);
		ConfigUtil.initProperties("fenrevex_open_api_test");
		UserInfoAPI api = new UserInfoAPI();
		String code = api.accessCode("812", "", "c001", "m001").getAccessCode();
		UserTokenResponse token = api.userToken(code, "", "m001", "812");
		UserInfoResponse info = api.userInfo(token.getAccessToken(), "", "m001", "812");
		assertEquals("c001", info.getCustomerId());
		assertEquals("m001", info.getMerchantId());
		assertEquals("812", info.getBankId());

		// Exchanging the same code again must give invalid_code and a null token.
		UserTokenResponse usedAgain = api.userToken(code, "", "m001", "812");
		assertEquals("invalid_code", usedAgain.getResponseCode());
		assertNull(usedAgain.getAccessToken());
	}

	@Test
	public void settingsFromAFolderPreferTheChannelAndBankKey() throws Exception {
		final UserInfoAPI api = new UserInfoAPI("src/test/resources/settings");
		// Bank 900 on channel ch1 has its own base URL key in the folder's settings, and that key
		// points at the running platform.
		assertNotNull(api.accessCode("900", "ch1", "c002", "m002").getAccessCode());
		// bank 899 has no key of its own: the plain httpClient.baseUrl leads nowhere
		assertThrows(HttpHostConnectException.class, () -> api.accessCode("899", "ch1", "c002", "m002"));
	}
}
