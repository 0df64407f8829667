/*
 * Tests Facebook and Google sign-in started from the login centre, with host.page loading or
 * answering the provider's page inside the sign-in dialog. Each test gets a ready Host and a fresh
 * teardown. The server links provider user 1000001 to a uid, stored in server.linked under
 * "provider:1000001". Success is checked through the engine's login line and the saved accounts.
 * Failures are checked through one logged result code and a return to the first login screen.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Facebook and Google sign-in from the login centre; the stand-in plays their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		host.ready();
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
		host.settle();
	}

	/**
	 * The engine line expected after signing in with the given provider.
	 */
	private String signedIn(String provider) {
		String uid = host.server.linked.get(provider + ":1000001");
		return "login user_id=" + uid + " sign=" + host.server.signs.get(uid);
	}

	@Test
	public void facebookSignsInAndTheReturningScreenLogsInAgain() throws Exception {
		host.run("login");
		host.click("Facebook");
		host.page(null);
		assertEquals(Arrays.asList(signedIn("facebook")), GameApp.engine.received);
		String token = host.server.oauthTokens.keySet().iterator().next();
		String uid = host.server.linked.get("facebook:1000001");
		// The saved row holds the provider, the user's name, the provider id, the token the server
		// issued and the linked uid.
		assertEquals(Arrays.asList("facebook Kim Minsu 1000001 " + token + " " + uid), Host.saved());

		host.run("login");
		// The returning screen logs in again without going through the provider page.
		host.click("lemonlogin");
		assertEquals(signedIn("facebook"), GameApp.engine.received.get(1));
	}

	@Test
	public void googleSignsInWithTheSavedConfigFromTheReturningScreen() throws Exception {
		// The saved email account is row 0, so the Google row is read at index 1.
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "kim@example.com", "kim@example.com", "pw1234", "10001");
		// The configured client id is cleared; sign-in must still succeed.
		TalsaRenAdstrack.googleClientId = null;
		host.run("login");
		host.click("Google");
		host.page(null);
		assertEquals(Arrays.asList(signedIn("google")), GameApp.engine.received);
		String uid = host.server.linked.get("google:1000001");
		assertTrue(Host.saved().get(1).startsWith("googleplus Kim Minsu 1000001 "));
		assertTrue(Host.saved().get(1).endsWith(" " + uid));
	}

	@Test
	public void anOldFacebookAccountIsAskedToSignInAgain() throws Exception {
		// A Facebook row in the old table makes opening the centre show a message; confirming it
		// opens the sign-in page.
		TalsaRen.db.insert_account_pwd("facebook", "1000001", "old token");
		host.run("login");
		assertTrue(host.screen().contains("#message 이전 페이스북 계정은 더 이상 지원되지 않습니다. 다시 로그인해 주세요."));
		host.click("확인");
		host.page(null);
		assertEquals(Arrays.asList(signedIn("facebook")), GameApp.engine.received);
	}

	@Test
	public void backAsksAndThenReportsCode1() throws Exception {
		host.run("login");
		host.click("Facebook");
		host.page("https://www.facebook.com/");
		// Back asks first, and confirming reports code 1 and returns to the first screen.
		host.back();
		assertTrue(host.screen().contains("#alertTitle 이 페이지를 닫으시겠습니까?"));
		host.click("확인");
		assertEquals(1, Host.logged("code1--message:cmd_OnBackPressed"));
		assertTrue(host.screen().contains("#lemonfastlogin 빠른 로그인"));
	}

	@Test
	public void aPageLoadErrorReportsMinus1AndClosesTheDialog() throws Exception {
		host.run("login");
		host.click("Google");
		// A page that cannot load reports -1 with a network error.
		host.page("https://nowhere.invalid/");
		assertEquals(1, Host.logged("code-1--message:Network error."));
		assertTrue(host.screen().contains("#lemonfastlogin 빠른 로그인"));
	}

	@Test
	public void aCodeThatTheProviderDidNotGiveIsRefused() throws Exception {
		host.run("login");
		host.click("Facebook");
		// The callback carries a code the server never issued, so no token is made, nothing is
		// saved, and -2 is logged.
		host.page(TalsaRenAdstrack.callbackurl_fb + "?code=made-up");
		assertEquals(1, Host.logged("code-2--message:"));
		assertTrue(host.server.oauthTokens.isEmpty());
		assertTrue(Host.saved().isEmpty());
		assertTrue(host.screen().contains("#lemonfastlogin 빠른 로그인"));
	}

	@Test
	public void aDeclinedOrRefusedSignInReportsItAndClosesThePage() throws Exception {
		host.run("login");
		host.click("Facebook");
		// Both providers' callbacks carry access_denied, and each reports -2 with that error, two
		// in all.
		host.page(TalsaRenAdstrack.callbackurl_fb + "?error=access_denied");
		host.click("Google");
		host.page("http://localhost/?error=access_denied");
		assertEquals(2, Host.logged("code-2--message:access_denied"));
		host.click("Google");
		// A made-up Google code is refused by the server, and its JSON error is reported with -1.
		host.page("http://localhost/?code=made-up");
		assertEquals(1, Host.logged("code-1--message:{\"error\":\"invalid_grant\"}"));
		assertTrue(host.screen().contains("#lemonfastlogin 빠른 로그인"));
	}
}
