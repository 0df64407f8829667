package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.zaldano.TalsaRenRsa;
import com.zaldano.TalsaRenTicket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	private Host host;
	/**
	 * Set only in onComplete; the three exception callbacks leave it as it was.
	 */
	private String reply;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		host.start();
		// The second entry is the id that comes back as user_id and keys the server's signs map.
		host.server.accounts.put("kim@example.com", new String[] {"pw1234", "10001"});
	}

	private String login(int mode, String password) {
		// The field is static, so this mode holds for every later request until it is set again.
		TalsaRenAdstrack.ZaldaNoORNot = mode;
		Bundle params = new Bundle();
		params.putString("username", "kim@example.com");
		params.putString("password", password);
		TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, params, "POST", new TalsaRen.IRequestListener() {
			public void onComplete(int code, String msg, String data) {
				reply = code + " " + msg + " " + data;
			}

			public void onFileNotFoundException(FileNotFoundException e) {
			}

			public void onIOException(IOException e) {
			}

			public void onMalformedURLException(MalformedURLException e) {
			}
		});
		// The reply is read only after settle returns, so the listener must have run by then.
		host.settle();
		return reply;
	}

	@Test
	public void plainRequestsLogIn() throws Exception {
		assertEquals("101 wrong account or password []", login(0, "wrong"));
		// A limit of 3 keeps any spaces inside the JSON data together in ok[2].
		String[] ok = login(0, "pw1234").split(" ", 3);
		assertEquals("0", ok[0]);
		assertEquals(host.server.signs.get("10001"), new JSONObject(ok[2]).getString("sign"));
	}

	@Test
	public void ticketsCarryTheEncryptedPasswordAndAreSignedBothWays() throws Exception {
		// Unlike mode 0, a failed reply in mode 1 has empty data after the message.
		assertEquals("101 wrong account or password ", login(1, "wrong"));
		String[] ok = login(1, "pw1234").split(" ", 3);
		assertEquals("0", ok[0]);
		assertEquals("10001", new JSONObject(ok[2]).getString("user_id"));

		// With a different secret the signature check fails, and the reply has code -1.
		host.server.appSecret = "ANOTHER_SECRET";
		assertEquals("-1 验证签名失败 ", login(1, "pw1234"));
	}

	@Test
	public void aTicketKeepsItsUsersKeyWhileAnotherIsMade() throws Exception {
		TalsaRenTicket mine = new TalsaRenTicket();
		mine.setUid("10001");
		Bundle params = new Bundle();
		params.putString("username", "kim@example.com");
		params.putString("password", TalsaRenRsa.rsaEncrypt("pw1234"));
		mine.setParams(params);
		// A second ticket made in between must not change the key that mine already holds.
		new TalsaRenTicket();
		Bundle post = new Bundle();
		post.putString("ticket", mine.toJson());
		// Posts the ticket JSON straight through openUrl; the reply's ticket object carries the
		// code.
		JSONObject reply = new JSONObject(TalsaRenUtil.openUrl(TalsaRen.API_LOGIN_URL, "POST", post, "")).getJSONObject("ticket");
		assertEquals(0, reply.getInt("code"));
	}

	@Test
	public void sendTicketReturnsTheVerifiedTicket() throws Exception {
		Bundle params = new Bundle();
		params.putString("game_id", "YOUR_LEMON_GAME_ID");
		params.putString("union_id", TalsaRen.UNION_ID);
		params.putString("action_name", TalsaRen.ActionNameOpen);
		// A one-slot array lets the anonymous listener hand the ticket back to the test.
		final TalsaRenTicket[] result = new TalsaRenTicket[1];
		TalsaRenTicket.sendTicket(TalsaRen.ADS_TRACK_URL, params, "POST", new TalsaRen.ITicketRequestListener() {
			public void onComplete(TalsaRenTicket ticket) {
				result[0] = ticket;
			}

			public void onFileNotFoundException(FileNotFoundException e) {
			}

			public void onMalformedURLException(MalformedURLException e) {
			}

			public void onIOException(IOException e) {
			}

			public void onJSONException(JSONException e) {
			}
		});
		host.settle();
		assertEquals(0, result[0].getCode());
		assertTrue(new JSONObject(result[0].getSData()).getJSONObject("data").has("latest_version"));
		assertEquals("open null", host.server.actions.get(0));
	}
}
