package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsaren.android.TalsaRen;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login centre as the game opens it (engine command login), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCenterTest {
	private Host host;
	/** The request URLs as the SDK has them: a test that sends one nowhere gets it back in tearDown. */
	private final String fregistUrl = TalsaRen.API_FREGIST_URL;
	private final String changePwdUrl = TalsaRen.API_CHANGE_PWD_URL;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// accounts maps an email to its password and its uid.
		host.server.accounts.put("kim@example.com", new String[] {"pw1234", "10001"});
		host.ready();
	}

	@After
	public void tearDown() {
		// The URLs are restored before teardown so later tests in the same JVM send to the real
		// paths.
		TalsaRen.API_FREGIST_URL = fregistUrl;
		TalsaRen.API_CHANGE_PWD_URL = changePwdUrl;
		host.controller.pause().stop().destroy();
		host.settle();
	}

	/**
	 * The engine line a successful login must produce: the uid and the sign the server issued for
	 * it.
	 */
	private String loggedIn(String userId) {
		return "login user_id=" + userId + " sign=" + host.server.signs.get(userId);
	}

	/**
	 * Arguments come as id and text pairs, typed in order.
	 */
	private void fill(String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			host.type(idsAndTexts[i], idsAndTexts[i + 1]);
		}
	}

	/**
	 * Opens the centre, switches to the email form, fills both fields and submits.
	 */
	private void emailLogin(String email, String password) {
		host.run("login");
		host.click("lemonlogin");
		fill("lemonloginaccount", email, "lemonloginpassword", password);
		host.click("lemonloginsubmit");
	}

	@Test
	public void quickLoginMakesAGuestAndShowsTheFloatingButtonAndBanner() {
		host.run("login");
		host.click("lemonfastlogin");
		// After a quick login, the guests map holds the one guest just made.
		String uid = host.server.guests.values().iterator().next();
		String sign = host.server.signs.get(uid);
		assertEquals(Arrays.asList(loggedIn(uid)), GameApp.engine.received);
		assertEquals(Arrays.asList("guest Guest" + uid + " guest " + sign + " " + uid), Host.saved());
		assertEquals(Arrays.asList("guest Guest" + uid + " guest " + sign + " " + uid),
				Host.rows(TalsaRen.db.select_lemonaccountTwice()));
		// Two overlays per the test's name: the floating button and the banner.
		assertEquals(2, host.overlays());
		assertTrue(host.screen().contains("#tv_account Guest" + uid));
	}

	@Test
	public void emailLoginFromTheFirstScreen() {
		emailLogin("kim@example.com", "pw1234");
		assertEquals(Arrays.asList(loggedIn("10001")), GameApp.engine.received);
		assertEquals(Arrays.asList("lemon kim@example.com kim@example.com pw1234 10001"), Host.saved());
		assertTrue(host.screen().contains("#tv_account kim@example.com"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndSavesNothing() {
		emailLogin("kim@example.com", "pw9999");
		// The toast carries the server's own message; nothing reaches the engine and nothing is
		// saved. The password field keeps what was typed.
		assertTrue(host.screen().contains("(toast) wrong account or password"));
		assertTrue(GameApp.engine.received.isEmpty());
		assertTrue(Host.saved().isEmpty());
		assertTrue(host.screen().contains("#lemonloginpassword pw9999"));
	}

	@Test
	public void theLoginFormChecksItsFieldsBeforeSending() {
		emailLogin("", "pw1234");
		assertTrue(host.screen().contains("(toast) 계정을 입력하세요"));
		fill("lemonloginaccount", "kim");
		host.click("lemonloginsubmit");
		assertTrue(host.screen().contains("(toast) 이메일 형식이 올바르지 않습니다"));
		// No sign was issued, so neither invalid form reached the server.
		assertTrue(host.server.signs.isEmpty());
	}

	@Test
	public void registrationChecksTheFormThenMakesTheAccount() {
		host.run("login");
		host.click("lemonregist");
		// The form checks run in order: an empty account first, then mismatched passwords, then
		// the email format. A later check is reached only after the earlier field is corrected.
		host.click("lemonregistsubmit");
		assertTrue(host.screen().contains("(toast) 계정을 입력하세요"));
		fill("lemonregistaccount", "lee@example.com", "lemonregistpassword", "abc1", "lemonregistrepassword", "abc2");
		host.click("lemonregistsubmit");
		assertTrue(host.screen().contains("(toast) 비밀번호가 일치하지 않습니다"));
		fill("lemonregistaccount", "lee", "lemonregistrepassword", "abc1");
		host.click("lemonregistsubmit");
		assertTrue(host.screen().contains("(toast) 이메일 형식이 올바르지 않습니다"));
		assertEquals(1, host.server.accounts.size());

		// Only the account changes; both password fields still hold abc1 from the line above.
		fill("lemonregistaccount", "lee@example.com");
		host.click("lemonregistsubmit");
		String uid = host.server.accounts.get("lee@example.com")[1];
		assertEquals(Arrays.asList(loggedIn(uid)), GameApp.engine.received);
		assertEquals(Arrays.asList("lemon lee@example.com lee@example.com abc1 " + uid), Host.saved());
	}

	@Test
	public void registeringATakenAddressIsRefused() {
		host.run("login");
		host.click("lemonregist");
		fill("lemonregistaccount", "kim@example.com", "lemonregistpassword", "x1", "lemonregistrepassword", "x1");
		host.click("lemonregistsubmit");
		assertTrue(host.screen().contains("(toast) account already exists"));
		assertTrue(Host.saved().isEmpty());
	}

	@Test
	public void aGuestSignThatDoesNotMatchIsRefused() {
		// The signing key is changed only around the quick-login click and restored in finally, so
		// a failed assertion cannot leave it changed for other tests.
		String key = TalsaRen.KEY;
		TalsaRen.KEY = "another key";
		try {
			host.run("login");
			host.click("lemonfastlogin");
		} finally {
			TalsaRen.KEY = key;
		}
		assertTrue(host.screen().contains("(toast) bad sign"));
		assertTrue(host.server.guests.isEmpty());
		assertTrue(Host.saved().isEmpty());
	}

	@Test
	public void theReturningScreenListsTheSavedAccountsAndLogsInThePickedOne() {
		// Both accounts go in the main table, and lee also goes in the Twice table, so the
		// returning screen opens on lee.
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "kim@example.com", "kim@example.com", "pw1234", "10001");
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "lee@example.com", "lee@example.com", "abc1", "10002");
		TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", "lee@example.com", "lee@example.com", "abc1", "10002");
		host.run("login");
		assertTrue(host.screen().contains("#lemonTwiceEditTextInput lee@example.com"));
		host.click("lemonbtnpull");
		List<String> list = host.screen();
		// Each list row takes three screen lines, so the texts sit at 2, 5 and 8; after the two
		// saved accounts comes the option row.
		assertEquals(Arrays.asList("#item_text kim@example.com", "#item_text lee@example.com", "#item_text 다른 계정으로 로그인"),
				Arrays.asList(list.get(2), list.get(5), list.get(8)));
		host.click("kim@example.com");
		host.click("lemonlogin");
		assertEquals(Arrays.asList(loggedIn("10001")), GameApp.engine.received);
		// Picking kim and logging in leaves kim as the only row in the Twice table.
		assertEquals(Arrays.asList("lemon kim@example.com kim@example.com pw1234 10001"),
				Host.rows(TalsaRen.db.select_lemonaccountTwice()));
	}

	@Test
	public void deletingTheLastSavedAccountReturnsToTheFirstScreen() {
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "kim@example.com", "kim@example.com", "pw1234", "10001");
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "lee@example.com", "lee@example.com", "abc1", "10002");
		host.run("login");
		host.click("lemonbtnpull");
		// The first delete button belongs to kim; after confirming, only lee remains.
		host.click("delImage");
		assertTrue(host.screen().contains("#alertTitle 이 계정을 삭제하시겠습니까?"));
		host.click("확인");
		assertEquals(Arrays.asList("lemon lee@example.com lee@example.com abc1 10002"), Host.saved());
		host.click("delImage");
		host.click("확인");
		assertTrue(Host.saved().isEmpty());
		// With no saved account left, the first screen with quick login returns.
		assertTrue(host.screen().contains("#lemonfastlogin 빠른 로그인"));
	}

	@Test
	public void aGuestBindsToAnEmailFromTheReturningScreen() {
		host.run("login");
		host.click("lemonfastlogin");
		String uid = host.server.guests.values().iterator().next();
		// Reopening the centre after the guest login shows the returning screen, which offers
		// binding.
		host.run("login");
		host.click("계정 연동");
		fill("lemonregistaccount", "lee@example.com", "lemonregistpassword", "abc1", "lemonregistrepassword", "abc1");
		host.click("lemonregistsubmit");
		// Binding keeps the guest's uid for the new email, and the engine's second line is a login
		// as that uid.
		assertEquals(uid, host.server.accounts.get("lee@example.com")[1]);
		assertEquals(loggedIn(uid), GameApp.engine.received.get(1));
		assertEquals(Arrays.asList("lemon lee@example.com lee@example.com abc1 " + uid), Host.saved());
	}

	@Test
	public void aBindingWhoseFirstRequestFailsSaysSo() {
		host.run("login");
		host.click("lemonfastlogin");
		host.run("login");
		host.click("계정 연동");
		fill("lemonregistaccount", "lee@example.com", "lemonregistpassword", "abc1", "lemonregistrepassword", "abc1");
		// The URL is changed only after the form is filled, so the binding's first request is the
		// one that fails.
		TalsaRen.API_FREGIST_URL = TalsaRen.BASE_URL + "/nowhere";
		host.click("lemonregistsubmit");
		assertEquals(1, Host.logged("code-3--message:"));
		assertTrue(host.screen().toString().contains("#lemonregistsubmit"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheMailedCode() {
		host.run("login");
		host.click("lemonlogin");
		host.click("lemonforgetpwd");
		fill("lemonEmailEditTextInput", "kim@example.com");
		host.click("lemonEmailSend");
		// The mailed code is read from the server's codes map by uid.
		fill("lemonemailregcode", host.server.codes.get("10001"));
		host.click("lemonEmailSend");
		fill("lemonpassword1", "new5678", "lemonpassword2", "new5678");
		host.click("lemonloginsubmit");
		assertTrue(host.screen().contains("(toast) password changed"));

		host.click("lemonlogin");
		fill("lemonloginaccount", "kim@example.com", "lemonloginpassword", "pw1234");
		host.click("lemonloginsubmit");
		// The old password is now refused and the new one accepted.
		assertTrue(host.screen().contains("(toast) wrong account or password"));
		fill("lemonloginpassword", "new5678");
		host.click("lemonloginsubmit");
		assertEquals(Arrays.asList(loggedIn("10001")), GameApp.engine.received);
	}

	@Test
	public void theForgottenPasswordStepsRefuseBadInput() {
		host.run("login");
		host.click("lemonlogin");
		host.click("lemonforgetpwd");
		fill("lemonEmailEditTextInput", "nobody@example.com");
		host.click("lemonEmailSend");
		assertTrue(host.screen().contains("(toast) 등록되지 않은 이메일입니다"));
		fill("lemonEmailEditTextInput", "kim@example.com");
		host.click("lemonEmailSend");
		// A second send with the code field empty must ask for the code.
		host.click("lemonEmailSend");
		assertTrue(host.screen().contains("(toast) 인증 코드를 입력하세요"));
		// Picks a code certain to differ from the issued one: 111111 if the server issued 000000,
		// otherwise 000000.
		fill("lemonemailregcode", "000000".equals(host.server.codes.get("10001")) ? "111111" : "000000");
		host.click("lemonEmailSend");
		fill("lemonpassword1", "new5678", "lemonpassword2", "new0000");
		host.click("lemonloginsubmit");
		assertTrue(host.screen().contains("(toast) 비밀번호가 일치하지 않습니다"));
		fill("lemonpassword2", "new5678");
		host.click("lemonloginsubmit");
		assertTrue(host.screen().contains("(toast) wrong code"));
		// After every refusal the server still holds the original password.
		assertEquals("pw1234", host.server.accounts.get("kim@example.com")[0]);
	}

	@Test
	public void accountsOfTheOldVersionMoveToTheNewTables() {
		TalsaRen.db.insert_account_pwd("login", "kim@example.com", "pw1234");
		host.run("login");
		// The old row is moved on opening the centre; it has no uid yet, so the saved row ends in
		// empty fields until the login below returns 10001.
		assertEquals(Arrays.asList("lemon kim@example.com kim@example.com pw1234  "), Host.saved());
		assertTrue(host.screen().contains("#lemonTwiceEditTextInput kim@example.com"));
		host.click("lemonlogin");
		assertEquals(Arrays.asList(loggedIn("10001")), GameApp.engine.received);
	}

	@Test
	public void anOldGuestWhoseRegistrationFailsIsToldSo() {
		// A guest row in the old table makes opening the centre register it, and that request
		// fails here.
		TalsaRen.db.insert_account_pwd("guest", "guest", "");
		TalsaRen.API_FREGIST_URL = TalsaRen.BASE_URL + "/nowhere";
		host.run("login");
		assertEquals(1, Host.logged("code-3--message:"));
	}

	@Test
	public void theSdkCallsReportThroughTheirListeners() throws Exception {
		// Each call's listener result is recorded in host.heard in call order: a guest is made,
		// bound to lee, park registers and logs in, kim's password changes, kim logs in with it,
		// and the user logs out.
		host.sdk("autoRegist");
		String guest = host.server.guests.values().iterator().next();
		host.sdk("bindAccount", "lee@example.com", "abc1");
		host.sdk("regist", "park@example.com", "p1");
		host.sdk("changePwd", "kim@example.com", "pw1234", "new5678");
		host.sdk("login", "kim@example.com", "new5678");
		assertTrue(TalsaRen.isLogin());
		host.sdk("logout");
		assertFalse(TalsaRen.isLogin());
		String park = host.server.accounts.get("park@example.com")[1];
		String[] expected = {"ILoginListener.onComplete[0, ok, {\"user_id\":\"" + guest,
				"IBindAccountListener.onComplete[0, ok, {\"user_id\":\"" + guest,
				"ILoginListener.onComplete[0, ok, {\"user_id\":\"" + park, "IChangePwdListener.onComplete[0, ok]",
				"ILoginListener.onComplete[0, ok, {\"user_id\":\"10001", "ILogoutListener.onComplete[0, 注销成功]"};
		assertEquals(expected.length, host.heard.size());
		for (int i = 0; i < expected.length; i++) {
			// Only prefixes are compared, since the JSON in the results carries more fields.
			assertTrue(host.heard.get(i), host.heard.get(i).startsWith(expected[i]));
		}
		assertEquals("lee@example.com", host.server.bound.get(guest));
	}

	@Test
	public void aChangeOfPasswordThatFailsToBeSentSaysSo() throws Exception {
		// The change of password cannot be sent, so its listener alone reports, with code -3.
		TalsaRen.API_CHANGE_PWD_URL = TalsaRen.BASE_URL + "/nowhere";
		host.sdk("changePwd", "kim@example.com", "pw1234", "new5678");
		assertEquals(1, host.heard.size());
		assertTrue(host.heard.get(0), host.heard.get(0).startsWith("IChangePwdListener.onComplete[-3, "));
	}
}
