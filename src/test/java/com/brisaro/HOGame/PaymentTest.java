/*
 * Tests purchases after a guest login, with host supplied by AfterLogin. setUp clears the Facebook
 * and AppsFlyer event lists, which are static and would otherwise carry over between tests. The
 * store helpers answer unpaid unless IabHelper, IapPlugin or NIAPHelper.payNext is called first.
 * Results are read from Host.logged counts, the listener lines in host.heard, the server's orders,
 * verifies and payLogs maps, and the pay log files under lemon_docs/pay_log.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.iap.googleinapp.util.IabHelper;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.talralio.TalsaRenTalraLio;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Purchases after a guest login: Google Play, from the engine's pay command and from the web shop
 * page, and the T store and N store through TalsaRen's entries. The store stand-ins answer unpaid
 * unless a test pays.
 */
public class PaymentTest extends AfterLogin {
	@Before
	public void setUp() throws Exception {
		AppEventsLogger.events.clear();
		AppsFlyerLib.events.clear();
	}

	private String uid() {
		// The uid of the one guest that the login made.
		return host.server.guests.values().iterator().next();
	}

	/** A paid purchase that the store still holds, as if the game had stopped before consuming it. */
	private JSONObject owned(String sku) throws Exception {
		// Answering the buy request directly, paid, puts the purchase in the store's holdings
		// without the game taking part. The returned JSON has its orderId and purchaseToken.
		IabHelper.payNext();
		Intent data = new Intent();
		IabHelper.answer(new Intent(IabHelper.ACTION_BUY).putExtra("sku", sku).putExtra("package", host.game.getPackageName()), data);
		return new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
	}

	private static File payLogs() {
		// Pay logs are kept in the application's files directory.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "lemon_docs/pay_log");
	}

	@Test
	public void unpaidReportsOneAndASecondPayWithinThreeSecondsIsDropped() {
		host.run("pay 1 7");
		// Unpaid gives code 1 and a toast, and writes no pay log.
		assertEquals(1, Host.logged("code:1"));
		assertTrue(host.screen().contains("(toast) 상품 정보를 가져오지 못했습니다"));
		assertFalse(payLogs().exists());
		IabHelper.payNext();
		host.run("pay 1 7");
		// The second pay, within three seconds, is dropped before it logs, so Pay_Ext appears once
		// for the two commands and no order is made.
		assertEquals(1, Host.logged("Pay_Ext="));
		assertTrue(host.server.orders.isEmpty());
	}

	@Test
	public void aPaidItemIsConsumedLoggedUploadedAndConfirmed() throws Exception {
		IabHelper.payNext();
		host.run("pay 2 7");
		assertEquals(1, Host.logged("code:0"));
		String order = host.server.orders.values().iterator().next();
		// An order records the uid, sku, price 1100, currency KRW, server id 7 and then the order
		// data.
		assertTrue(order, order.startsWith(uid() + " com.sampleco.pktg.450 1100 KRW 7 order"));
		File[] logs = payLogs().listFiles();
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("item:com.sampleco.pktg.450 ;"));
		// The server received exactly that one file, under the same name and with the same
		// content.
		assertEquals(Collections.singletonMap(logs[0].getName(), log), host.server.payLogs);
		assertTrue(AppEventsLogger.events.contains("purchase 1100.000000 KRW"));
	}

	@Test
	public void anEarlierDaysLogMakesWayForTodaysWithTheRecordOnce() throws Exception {
		payLogs().mkdirs();
		// A log file with an earlier date prefix and the game id, as if left by an earlier day.
		Files.write(new File(payLogs(), "20200101_" + TalsaRen.GAME_ID + "_.log").toPath(), "item:old ;".getBytes("UTF-8"));
		IabHelper.payNext();
		host.run("pay 2 7");
		File[] logs = payLogs().listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		// Only one file remains, and "item:" occurs once in it because its first and last
		// positions match.
		assertEquals(log, log.indexOf("item:"), log.lastIndexOf("item:"));
	}

	@Test
	public void anOwnedItemIsConsumedFirst() throws Exception {
		JSONObject purchase = owned("com.sampleco.pktg.m");
		host.run("pay 1 7");
		assertEquals(1, Host.logged("code:0"));
		// The held purchase is consumed and confirmed under its own orderId.
		assertTrue(host.server.orders.containsKey(purchase.getString("orderId")));
	}

	@Test
	public void anOrderTheServerConfirmedBeforeIsRefusedAndReverified() throws Exception {
		JSONObject purchase = owned("com.sampleco.pktg.m");
		// Marking the orderId as already confirmed makes the server refuse it.
		host.server.orders.put(purchase.getString("orderId"), "earlier");
		host.run("pay 1 7");
		assertEquals(1, Host.logged("msg:验证票据失败"));
		// The verify request carries the sku, the package name and the purchase token; no purchase
		// event is logged.
		assertEquals(Arrays.asList("com.sampleco.pktg.m com.altaren.pktg " + purchase.getString("purchaseToken")),
				host.server.verifies);
		assertFalse(AppEventsLogger.events.toString().contains("purchase"));
	}

	@Test
	public void nothingIsSentBeforeLogin() throws Exception {
		host.sdk("logout");
		IabHelper.payNext();
		host.run("pay 1 7");
		// After logout nothing is launched and no result code is logged.
		assertTrue(host.started.isEmpty());
		assertEquals(0, Host.logged("code:"));
	}

	@Test
	public void theWebShopBuysThroughGoogle() throws Exception {
		host.sdk("lemonWebPurchase", "7", "abc_1");
		// Loads the shop page that lemonWebPurchase opened.
		host.page(null);
		host.js("doGoogle", "com.sampleco.pktg.m", "7", "abc_1");
		// The first doGoogle runs unpaid and reports code 1, user canceled.
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[1, IabResult: User canceled. (response 1)]"), host.heard);
		IabHelper.payNext();
		host.js("doGoogle", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals("IGoogleInAppPurchaseV3Listener.onComplete[0, 支付成功]", host.heard.get(1));
		String order = host.server.orders.values().iterator().next();
		// The web shop's order carries the price as 1100.0 and the extra value abc_1 after server
		// id 7.
		assertTrue(order, order.startsWith(uid() + " com.sampleco.pktg.m 1100.0 KRW 7 abc_1 "));
		assertEquals(Arrays.asList("af_purchase KRW {af_revenue=1100.0}"), AppsFlyerLib.events);
		// No outside activity is started for a web-shop purchase.
		assertTrue(host.started.isEmpty());
	}

	@Test
	public void theWebShopReportsARefusedGoogleOrder() throws Exception {
		JSONObject purchase = owned("com.sampleco.pktg.m");
		// The order is marked as confirmed before, so the web shop's listener hears failure after
		// one verify.
		host.server.orders.put(purchase.getString("orderId"), "earlier");
		host.sdk("lemonWebPurchase", "7", "abc_1");
		host.js("doGoogle", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[1, 支付失败]"), host.heard);
		assertEquals(1, host.server.verifies.size());
	}

	@Test
	public void theWebShopsMyCardFinishCloseAndBack() throws Exception {
		host.sdk("lemonWebPurchase", "7", "abc_1");
		// Three sessions: doFinish reports 0 and logs the amount and currency from its JSON;
		// doClose reports 1; back asks first, and confirming reports 1.
		host.js("doFinish", "{\"oid\":\"MC1\",\"amount\":\"100\",\"currency\":\"TWD\"}");
		host.sdk("lemonWebPurchase", "7", "abc_1");
		host.js("doClose");
		host.sdk("lemonWebPurchase", "7", "abc_1");
		host.back();
		host.click("확인");
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[0, cmd_finish]",
				"IGoogleInAppPurchaseV3Listener.onComplete[1, cmd_close]",
				"IGoogleInAppPurchaseV3Listener.onComplete[1, onBackPressed]"), host.heard);
		assertEquals(Arrays.asList("af_purchase TWD {af_revenue=100}"), AppsFlyerLib.events);
		assertTrue(host.started.isEmpty());
	}

	@Test
	public void tstoreUnpaidReportsThePluginsFailure() throws Exception {
		host.sdk("tstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		// Unpaid reports the plugin's failure text with -1, and no order is made.
		assertEquals(Arrays.asList("ITstoreListener.onComplete[-1, Failed to request to purchase a item]"), host.heard);
		assertTrue(host.server.orders.isEmpty());
	}

	@Test
	public void tstoreTakesTheCachedEnvironmentWhenTheConfigLacksIt() throws Exception {
		// With the configured environment cleared, the purchase still reaches the plugin and fails
		// the same way as unpaid.
		TalsaRenAdstrack.Tstore_Pay_Environment = null;
		host.sdk("tstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals(Arrays.asList("ITstoreListener.onComplete[-1, Failed to request to purchase a item]"), host.heard);
	}

	@Test
	public void tstorePaidIsConfirmed() throws Exception {
		// payNext returns the transaction id, which the server keeps as the order key; a T store
		// order has no currency, so it is recorded as null.
		String txid = IapPlugin.payNext();
		host.sdk("tstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals(Arrays.asList("ITstoreListener.onComplete[0, 支付成功]"), host.heard);
		assertTrue(host.server.orders.get(txid).startsWith(uid() + " com.sampleco.pktg.m 1100.0 null 7 abc_1 "));
	}

	@Test
	public void tstoreWithoutAProductIdGivesMinusOne() throws Exception {
		// The product id is given as a quoted empty string.
		host.sdk("tstorePurchase", "\"\"", "7", "abc_1");
		assertEquals(Arrays.asList("ITstoreListener.onComplete[-1, productId is null]"), host.heard);
	}

	@Test
	public void tstoreOrderThatTheServerHasIsCheckedAndCounted() throws Exception {
		String txid = IapPlugin.payNext();
		host.server.orders.put(txid, "delivered by the store");
		// The server already has the txid, so its entry stays as it was and the purchase event is
		// still logged once.
		host.sdk("tstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals("delivered by the store", host.server.orders.get(txid));
		assertEquals(Arrays.asList("purchase 1100.000000 KRW"), AppEventsLogger.events);
	}

	@Test
	public void nstoreUnpaidReportsTheCancel() throws Exception {
		host.sdk("nstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[-1, Purchase has been canceled.]"), host.heard);
		assertTrue(host.screen().contains("(toast) Purchase has been canceled."));
	}

	@Test
	public void nstorePaidIsCheckedConsumedAndConfirmed() throws Exception {
		NIAPHelper.payNext();
		host.sdk("nstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[0, 支付成功]"), host.heard);
		String order = host.server.orders.values().iterator().next();
		assertTrue(order, order.startsWith(uid() + " com.sampleco.pktg.m null null 7 abc_1 "));
		assertEquals(Arrays.asList("purchase 1100.000000 KRW"), AppEventsLogger.events);
		assertTrue(host.started.isEmpty());
	}

	@Test
	public void nstoreRefusedByTheServerReportsOne() throws Exception {
		// The server's sign for the guest no longer matches the one the SDK sends, so the server
		// refuses the order.
		host.server.signs.put(uid(), "a later session's sign");
		NIAPHelper.payNext();
		host.sdk("nstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertEquals(Arrays.asList("IGoogleInAppPurchaseV3Listener.onComplete[1, 支付失败]"), host.heard);
		assertTrue(AppEventsLogger.events.isEmpty());
	}

	@Test
	public void nstoreWithoutAKeyCannotStart() throws Exception {
		// The key is emptied both in the config and in the cache, so setup fails with a toast and
		// no listener is called.
		TalsaRenAdstrack.Nstore_BASE64_PUBLIC_KEY = "";
		TalsaRenCache.get(host.game).put(TalsaRenTalraLio.Nstore_channel, "");
		NIAPHelper.payNext();
		host.sdk("nstorePurchase", "com.sampleco.pktg.m", "7", "abc_1");
		assertTrue(host.screen().contains("(toast) Nstore init fail."));
		assertTrue(host.heard.isEmpty());
	}
}
