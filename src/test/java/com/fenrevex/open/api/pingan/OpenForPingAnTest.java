/*
 * Exercises OpenForPingAn's business calls against the platform PlatformRule starts, using tokens
 * from TokenMaintenance. A login stores a user's JSON, and a lookup by openId must give back the
 * same text. Failures come back as response codes with null data. Key files that can't be read
 * stop a request with an exception. Settings come from resources once per class.
 */
package com.fenrevex.open.api.pingan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenrevex.open.PlatformRule;
import com.fenrevex.open.api.OpenAPI;
import com.fenrevex.open.api.TokenMaintenance;
import com.fenrevex.open.oauth2.APIRequest;
import com.fenrevex.open.oauth2.APIResponse;
import com.fenrevex.open.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class OpenForPingAnTest {

	/**
	 * The data given back is compared with this exact text, so the round trip must keep the JSON
	 * unchanged, key order and spacing included.
	 */
	private static final String USER = "{\"openId\":\"u1001\",\"name\":\"Wang\"}";
	@ClassRule
	public static final PlatformRule PLATFORM = new PlatformRule();
	private final OpenForPingAn openapi = new OpenForPingAn();

	@BeforeClass
	public static void useTestSettings() throws Exception {
		ConfigUtil.setResourceMode(true);
		ConfigUtil.initProperties(Test4pingan.CONFIG_TEST);
	}

	private static String token() throws Exception {
		return TokenMaintenance.getAccessToken(Test4pingan.BANKID, Test4pingan.CONFIG);
	}

	@Test
	public void loginAuthThenGetUserByOpenId() throws Exception {
		// The login must come first, since the lookup below only finds a user that a login has
		// stored.
		APIResponse login = openapi.loginAuth(Test4pingan.BANKID, USER, token());
		assertEquals("0", login.getResponseCode());
		APIResponse user = openapi.getUserByOpenId(Test4pingan.BANKID, "{\"openId\":\"u1001\"}", token());
		assertEquals("0", user.getResponseCode());
		assertEquals(USER, user.getResponseData());
	}

	@Test
	public void mainsPrintTheUserOfTheirArgument() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// Each main is expected to print its response twice on consecutive lines, for the
			// openId it is given as its argument.
			Test4pingan.main(new String[] { "{\"openId\":\"m1\"}" });
			Test4pinganNew.main(new String[] { "{\"openId\":\"m2\"}" });
		} finally {
			// Restored in finally, so a failing main doesn't leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		for (String openId : new String[] { "m1", "m2" }) {
			String line = "APIResponse [responseCode=0, responseDesc=success, responseData={\"openId\":\"" + openId + "\"}]";
			assertTrue(text, text.contains(line + System.lineSeparator() + line));
		}
	}

	@Test
	public void sendRequestNewRoundTrip() throws Exception {
		APIRequest request = new APIRequest();
		request.setData(USER);
		request.setBizKey("ELA3001");
		request.setNonceStr("n-2002");
		request.setAccessToken(token());
		APIResponse resp = openapi.sendRequestNew(Test4pingan.BANKID, OpenForPingAn.URL_LOGIN_AUTH, request);
		assertEquals("0", resp.getResponseCode());
		// The nonce set on the request must come back on the response unchanged, alongside the
		// data.
		assertEquals("n-2002", resp.getNonceStr());
		assertEquals(USER, resp.getResponseData());
	}

	@Test
	public void errorsComeBackWithoutData() throws Exception {
		APIResponse wrongToken = openapi.loginAuth(Test4pingan.BANKID, USER, "wrong-token");
		APIResponse unknownUser = openapi.getUserByOpenId(Test4pingan.BANKID, "{\"openId\":\"nobody\"}", token());
		// Empty data is refused with the response code invalid_data rather than with an exception.
		APIResponse emptyData = openapi.loginAuth(Test4pingan.BANKID, "", token());
		assertEquals("invalid_token", wrongToken.getResponseCode());
		assertEquals("user_not_found", unknownUser.getResponseCode());
		assertEquals("invalid_data", emptyData.getResponseCode());
		for (APIResponse resp : new APIResponse[] { wrongToken, unknownUser, emptyData }) {
			assertNull(resp.getResponseData());
		}
	}

	@Test
	public void keyFilesThatCannotBeReadStopTheRequest() throws Exception {
		final APIRequest request = new APIRequest();
		request.setData(USER);
		request.setAccessToken(token());
		// the folder's settings name key files that are not there
		final OpenAPI api = new OpenAPI("src/test/resources/settings");
		try {
			// Bank 900 on channel ch1 selects the folder's key files; both request styles must
			// raise the file error rather than return a response.
			assertThrows(FileNotFoundException.class, () -> api.sendRequest("900", "ch1", OpenForPingAn.URL_LOGIN_AUTH, request));
			assertThrows(FileNotFoundException.class, () -> api.sendRequestNew("900", "ch1", OpenForPingAn.URL_LOGIN_AUTH, request));
		} finally {
			ConfigUtil.setResourceMode(true);
		}
	}
}
