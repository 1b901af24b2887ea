/*
 * Checks how TokenMaintenance keeps access tokens per bank, against the platform that PlatformRule
 * starts for the class. A token is reused while it is valid and renewed once its expiry falls
 * within the ahead-of-time window, both in static fields and in a caller's ICache. A concurrent
 * call for another bank must not change the token that a call under way returns. Every test starts
 * from cleared static state.
 */
package com.fenrevex.open.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.fenrevex.open.PlatformRule;
import com.fenrevex.open.util.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class TokenMaintenanceTest {

	@ClassRule
	public static final PlatformRule PLATFORM = new PlatformRule();

	@BeforeClass
	public static void useTestSettings() throws Exception {
		ConfigUtil.setResourceMode(true);
		ConfigUtil.initProperties("fenrevex_open_api_test");
	}

	@Before
	public void forgetTokens() {
		// The token state is static, so this reset makes each test fetch its first token afresh
		// and drop any ICache that an earlier test installed.
		TokenMaintenance.cacheMap.clear();
		TokenMaintenance.cache = null;
	}

	private static String token(String bankId) throws Exception {
		return TokenMaintenance.getAccessToken(bankId, TokenMaintenance.CONFIG);
	}

	/** aheadoftime is 3 minutes in the test settings */
	private static String oneMinuteAhead() {
		// Gives now plus 60 000 ms as yyyyMMddHHmmss text, so the token has not yet expired but
		// falls inside the 3-minute window and counts as due for renewal.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 60000));
	}

	@Test
	public void sameBankReusesItsTokenAndANewBankFetchesOne() throws Exception {
		String first = token("812");
		assertNotNull(first);
		assertEquals(first, token("812"));
		assertNotEquals(first, token("803"));
	}

	@Test
	public void tokenWithinAheadOfTimeIsRenewed() throws Exception {
		String first = token("812");
		// Overwrites the shared expiry so the next call renews; the call after that must reuse the
		// renewed token, not fetch again.
		TokenMaintenance.expiresDate = oneMinuteAhead();
		String renewed = token("812");
		assertNotEquals(first, renewed);
		assertEquals(renewed, token("812"));
	}

	@Test
	public void withACacheTheTokenIsKeptAndRenewedThere() throws Exception {
		final Map<String, Object> store = new HashMap<String, Object>();
		TokenMaintenance.cache = new ICache() {
			public void set(String key, Object value) {
				store.put(key, value);
			}

			public Object get(String key) {
				return store.get(key);
			}
		};
		String first = token("812");
		assertNotNull(first);
		assertEquals(first, token("812"));

		// With a cache set, the expiry is expected to be read from the cache under expiresDateKey,
		// so it is moved forward there rather than in the static field.
		store.put(TokenMaintenance.expiresDateKey, oneMinuteAhead());
		String renewed = token("812");
		assertNotEquals(first, renewed);
		assertEquals(renewed, token("812"));
	}

	@Test
	public void aCallForAnotherBankHandsNoTokenToACallUnderWay() throws Exception {
		// The latches order the calls: the 812 call on the second thread is held inside its expiry
		// check while this thread fetches a token for 803, and it must still return 812's first
		// token.
		final CountDownLatch underWay = new CountDownLatch(1);
		final CountDownLatch otherBankDone = new CountDownLatch(1);
		final Map<String, Object> store = new HashMap<String, Object>();
		TokenMaintenance.cache = new ICache() {
			public void set(String key, Object value) {
				store.put(key, value);
			}

			/** The call for bank 812 waits here, while its token is checked, for the call for bank 803. */
			public Object get(String key) {
				if (TokenMaintenance.expiresDateKey.equals(key) && underWay.getCount() > 0) {
					underWay.countDown();
					try {
						// The wait is bounded at two seconds, so the test can't hang if the 803
						// call never finishes.
						otherBankDone.await(2, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return store.get(key);
			}
		};
		String first = token("812");
		FutureTask<String> again = new FutureTask<String>(() -> token("812"));
		new Thread(again).start();
		// Returns once the second thread is held in its check, so the 803 fetch below is sure to
		// run while the 812 call is under way.
		underWay.await();
		String otherBank = token("803");
		otherBankDone.countDown();
		assertEquals(first, again.get());
		assertNotEquals(first, otherBank);
	}
}
