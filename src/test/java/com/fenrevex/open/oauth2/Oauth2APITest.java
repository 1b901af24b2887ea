/*
 * Runs OpenAPI's token, refresh and ticket calls against the platform PlatformRule starts,
 * covering ticket signatures and ticket checks. System.out is captured around every test, so a
 * test can assert that neither a ticket nor a token is printed. Afterwards the stream in place
 * when the class was loaded is put back, so other classes print normally.
 */
package com.fenrevex.open.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrevex.open.PlatformRule;
import com.fenrevex.open.api.OpenAPI;
import com.fenrevex.open.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class Oauth2APITest {

	@ClassRule
	public static final PlatformRule PLATFORM = new PlatformRule();
	/**
	 * Taken when the class loads, before any test replaces System.out, so restorePrinted puts back
	 * the stream that was in place then.
	 */
	private static final PrintStream STDOUT = System.out;
	private final OpenAPI api = new OpenAPI();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void useTestSettings() throws Exception {
		ConfigUtil.setResourceMode(true);
		ConfigUtil.initProperties("fenrevex_open_api_test");
	}

	@Before
	public void capturePrinted() {
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restorePrinted() {
		System.setOut(STDOUT);
	}

	private AccessTokenResponse accessToken() throws Exception {
		return api.accessToken(ConfigUtil.getAppId(), ConfigUtil.getAppSecret());
	}

	@Test
	public void accessTokenIsIssuedOnlyForTheRightSecret() throws Exception {
		AccessTokenResponse resp = accessToken();
		assertNotNull(resp.getAccessToken());
		// The expiry comes as 14-digit yyyyMMddHHmmss text and must parse to a time after now.
		assertTrue(new SimpleDateFormat("yyyyMMddHHmmss").parse(resp.getTokenExpiresDate()).after(new Date()));

		// This overload takes a bank id first; a wrong secret must give invalid_client and a null
		// token, not an exception.
		AccessTokenResponse wrong = api.accessToken("812", ConfigUtil.getAppId(), "wrong");
		assertEquals("invalid_client", wrong.getResponseCode());
		assertNull(wrong.getAccessToken());
	}

	@Test
	public void refreshTokenIssuesAWorkingAccessToken() throws Exception {
		AccessTokenResponse first = accessToken();
		// The refreshed token must differ from the first one and must also work, here for
		// apiTicket.
		RefreshTokenResponse refreshed = api.refreshToken(first.getRefreshToken());
		assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());
		assertNotNull(api.apiTicket(ConfigUtil.getAppId(), refreshed.getAccessToken(), "user0").getTicket());
	}

	@Test
	public void verifyTicketChecksTheSignatureOfTheValuesAndTicket() throws Exception {
		String appId = ConfigUtil.getAppId();
		String token = accessToken().getAccessToken();
		String ticket = api.apiTicket(appId, token, "user1").getTicket();

		// The same app id, user id, token and nonce go to signWithTicket and to verifyTicket;
		// changing only the nonce to n2 must make the check fail.
		List<String> values = Arrays.asList(appId, "user1", token, "n1");
		String sign = api.signWithTicket(values, ticket);
		// the caller's list, fixed-size here, is left as it was and signs the same again
		assertEquals(sign, api.signWithTicket(values, ticket));
		assertEquals("0", api.verifyTicket(appId, "user1", token, "n1", sign).getResponseCode());
		assertEquals("invalid_signature", api.verifyTicket(appId, "user1", token, "n2", sign).getResponseCode());
		// a null value is left out of the signature and of the request alike
		String noNonce = api.signWithTicket(new ArrayList<>(Arrays.asList(appId, "user1", token, null)), ticket);
		assertEquals("0", api.verifyTicket(appId, "user1", token, null, noNonce).getResponseCode());
		// the ticket and the token stay out of what is printed
		assertFalse(printed.toString(), printed.toString().contains(ticket) || printed.toString().contains(token));
	}

	@Test
	public void vfTicketKnowsTheTicketOfACallersRequest() throws Exception {
		String token = accessToken().getAccessToken();
		TicketRequest request = new TicketRequest();
		request.setAccessToken(token);
		request.setAppId(ConfigUtil.getAppId());
		request.setUserId("user2");
		// Uses the overload that takes a caller-built TicketRequest, so vfTicket is checked on a
		// ticket issued for that request.
		String ticket = api.apiTicket("", token, request).getTicket();

		assertEquals("0", api.vfTicket(ticket).getResponseCode());
		// An unknown ticket gives invalid_ticket rather than an exception.
		assertEquals("invalid_ticket", api.vfTicket("unknown").getResponseCode());
		assertFalse(printed.toString(), printed.toString().contains(ticket));
	}
}
