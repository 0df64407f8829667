/*
 * Tests of the Cultureland flow that read host.heard, the ordered list of callbacks that the
 * game's listener received. host.cland opens a page by action name and host.js plays the page's
 * JavaScript answer; host.sdk calls TalsaRen's entry directly, and host.server keeps the confirmed
 * orders.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.AppEventsLogger;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The Cultureland payment pages as the app opens them (cland), with the page's part played through
 * its bridge, and the server's confirmation through TalsaRen's entry, after a guest login.
 */
public class CulturelandTest extends AfterLogin {
	/**
	 * A sign-in answer whose serials and encrypted user id the later payment page must carry in
	 * its URL.
	 */
	private static final String SIGNED_IN = "{\"code\":0,\"message\":\"ok\",\"data\":{\"custId\":\"C1\",\"amount\":\"5000\","
			+ "\"safeAmount\":\"0\",\"certNo\":\"Y\",\"birthSex\":\"9001011\",\"encUserId\":\"E1\",\"serial1\":\"S1\",\"serial2\":\"S2\"}}";
	@Before
	public void setUp() throws Exception {
		// The logged events are kept in a static list, so it is cleared here or an earlier test's
		// purchases would count too.
		AppEventsLogger.events.clear();
	}

	@Test
	public void signInThenPaymentReportTheirResults() throws Exception {
		host.cland("auth", "YOUR_EX_SUB_CP_CODE");
		host.page(null);
		host.js("signInCallback", SIGNED_IN);
		host.cland("pay", "MK1", "10.0.0.1", "MC1", "YOUR_EX_SUB_CP_CODE", "1", "01012345678", "CTRL1", "com.altaren.pktg");
		// The payment page's URL carries the serials and encUserId from the sign-in.
		assertTrue(host.screen().toString().contains("&serial1=S1&serial2=S2&encUserId=E1&"));
		host.js("paymentCallback", "{\"code\":0,\"message\":\"ok\",\"data\":{\"controlCode\":\"CTRL1\",\"amount\":\"1000\","
				+ "\"safeAmount\":\"\",\"encUserId\":\"E2\",\"serial1\":\"S3\",\"serial2\":\"S4\"}}");
		// Every page opening reports openCallBack first; the answers map code 0 to retCode 0000,
		// custId to userKey, amount to cashAmount, and an empty safeAmount to 0.
		assertEquals(Arrays.asList("callBackListener.openCallBack[]",
				"callBackListener.signInCallBack[{\"retCode\":\"0000\",\"errorMessage\":\"ok\",\"data\":{\"userKey\":\"C1\",\"cashAmount\":\"5000\",\"safeAmount\":\"0\"}}]",
				"callBackListener.openCallBack[]",
				"callBackListener.paymentCallBack[{\"retCode\":\"0000\",\"errorMessage\":\"ok\",\"data\":{\"controlCode\":\"CTRL1\",\"cashAmount\":\"1000\",\"safeAmount\":\"0\"}}]"),
				host.heard);
		assertTrue(host.screen().toString(), !host.screen().toString().contains("[web]"));
	}

	@Test
	public void aPaymentAnswerThatIsNoJsonIsNoSuccess() throws Exception {
		host.cland("pay", "MK1", "10.0.0.1", "MC1", "YOUR_EX_SUB_CP_CODE", "1", "01012345678", "CTRL1", "com.altaren.pktg");
		host.js("paymentCallback", "<html>502 Bad Gateway</html>");
		// An HTML body where JSON is expected must not be reported as a success.
		assertFalse(host.heard.get(1), host.heard.get(1).contains("\"retCode\":\"0000\""));
	}

	@Test
	public void theProductListComesFromTheService() throws Exception {
		host.cland("getProducts", "YOUR_EX_SUB_CP_CODE");
		host.cland("getProducts", "SOMEONE_ELSE");
		assertTrue(host.heard.get(0), host.heard.get(0).startsWith("callBackListener.productsCallBack[{\"retCode\":\"0000\",\"errorMessage\":\"ok\","
				+ "\"data\":[{\"productCode\":\"CC1000\""));
		// An unknown merchant code gets retCode 0002 with an empty product list.
		assertEquals("callBackListener.productsCallBack[{\"retCode\":\"0002\",\"errorMessage\":\"unknown merchant\",\"data\":[]}]", host.heard.get(1));
	}

	@Test
	public void backClosesTheSignInAndCloseAsksBeforeCancellingThePayment() throws Exception {
		host.cland("auth", "YOUR_EX_SUB_CP_CODE");
		// Back on the sign-in page closes it at once, reporting a history count of -1 and then the
		// close.
		host.click("이전");
		host.cland("pay", "MK1", "10.0.0.1", "MC1", "YOUR_EX_SUB_CP_CODE", "1", "01012345678", "CTRL1", "com.altaren.pktg");
		host.click("닫기");
		// Close on the payment page asks first, and only yes sends closeCallBack with retCode
		// 9999.
		assertTrue(host.screen().contains("#message 결제를 취소하시겠습니까?"));
		host.click("네");
		String closed = "callBackListener.closeCallBack[{\"retCode\":\"9999\",\"errorMessage\":\"사용자가 창을 닫았습니다.\",\"data\":\"\"}]";
		assertEquals(Arrays.asList("callBackListener.openCallBack[]", "callBackListener.historyCallBack[{\"count\":\"-1\"}]", closed,
				"callBackListener.openCallBack[]", closed), host.heard);
	}

	@Test
	public void theFinishIsConfirmedOnceAndCounted() throws Exception {
		String[] finish = {"YOUR_CULTURE_ID", "YOUR_API_KEY", "CC1000", "1000", "7", "abc_1", "PIN1", "NUM1", "cash"};
		host.sdk("clstoreFinish", finish);
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[0, 支付成功]"), host.heard);
		// The server keeps the order under its PIN, PIN1.
		assertTrue(host.server.orders.containsKey("PIN1"));
		// One purchase of 1000 KRW is logged, and the game activity finishes.
		assertEquals(Arrays.asList("purchase 1000.000000 KRW"), AppEventsLogger.events);
		assertTrue(host.game.isFinishing());
		host.sdk("clstoreFinish", finish);
		// Repeating the same finish fails with code 104 in the listener's message.
		assertEquals("IGoogleInAppPurchaseV3Listener.onComplete[-1, 支付失败，code不为0，code=104]", host.heard.get(1));
	}
}
