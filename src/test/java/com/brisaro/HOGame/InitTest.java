/*
 * Drives the game's start-up under Robolectric through a Host: InitNow shows the agreement overlay
 * until both boxes are ticked, and only then initialises the platform SDK and asks the server for
 * its config. Each test builds a fresh Host in setUp, and tearDown takes its activity through
 * pause, stop and destroy. The agreement flag lives in the application's shared preferences, so a
 * test sets it with agreed before host.start to choose between the first-run path and the
 * returning path. A test that starts the game a second time clears PlatformProvider.instance after
 * destroying the first activity.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.galdeno.TalsaRenDBHelper;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.talralio.TalsaRenTalraLio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
		host.settle();
	}

	/**
	 * Writes the agreement flag for the whole application; the overload below reads it back.
	 */
	private void agreed(boolean flag) {
		TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(RuntimeEnvironment.getApplication(), flag);
	}

	private boolean agreed() {
		return TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theFirstRunNeedsBothAgreementsThenLoadsTheConfig() {
		agreed(false);
		host.start();
		host.run("InitNow");
		assertTrue(host.screen().contains("#linear2_text_title 개인정보 수집 및 이용 동의"));
		assertEquals(1, host.overlays());

		// Ticking only the first box and confirming must change nothing: the flag stays false, the
		// SDK stays uninitialised, no request reaches the server, and the confirm button stays on
		// screen.
		host.click("linear1_check_box");
		host.click("com_funapps_useragree_sure");
		assertFalse(agreed());
		assertFalse(host.platform().sdkReady);
		assertTrue(host.server.actions.isEmpty());
		assertTrue(host.screen().contains("#com_funapps_useragree_sure 확인"));

		host.click("linear2_check_box");
		host.click("com_funapps_useragree_sure");
		assertTrue(agreed());
		assertTrue(host.platform().sdkReady);
		// Exactly one server action after agreeing: the config request.
		assertEquals(1, host.server.actions.size());
		assertTrue(host.screen().contains("#lemonnoticewebview [web] " + host.server.notice));
		// The Facebook app id is read back from the config tables, which proves the server's
		// config was stored locally.
		assertEquals("YOUR_FACEBOOK_APP_ID", TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenTalraLio.segment,
				TalsaRenTalraLio.facebook_channel).get("number1"));

		host.controller.pause().stop().destroy();
		host.settle();
		// Destroying the activity removes the agreement overlay, so none is left.
		assertEquals(0, host.overlays());

		// a later run goes straight to the config
		PlatformProvider.instance = null;
		host.start();
		host.run("InitNow");
		assertTrue(host.platform().sdkReady);
		assertTrue(AppEventsLogger.events.contains("activateApp YOUR_FACEBOOK_AD_ID"));
		// Two actions, because the server's list keeps the first run's request and this run adds
		// one more.
		assertEquals(2, host.server.actions.size());
		assertFalse(host.screen().contains("#com_funapps_useragree_sure 확인"));
	}

	@Test
	public void aFailedConfigCallKeepsLoginRefused() {
		agreed(true);
		// In maintenance the config request fails, so the SDK must stay uninitialised.
		host.server.maintenance = true;
		host.start();
		host.run("InitNow");
		assertFalse(host.platform().sdkReady);
		// Running InitNow again must not stack a second overlay on the first.
		host.run("InitNow");
		assertEquals(1, host.overlays());
		host.run("login");
		// The refused login is checked through the last line logged under the HO tag.
		assertEquals("samplecologin error: SDK Init Error",
				ShadowLog.getLogsForTag("HO").get(ShadowLog.getLogsForTag("HO").size() - 1).msg);
	}

	@Test
	public void aNewerServerVersionPromptsAndOpensTheDownload() {
		agreed(true);
		// 1.0.1 is newer than the installed version; the notice is set to null so no notice page
		// opens in front of the prompt.
		host.server.latestVersion = "1.0.1";
		host.server.notice = null;
		host.start();
		host.run("InitNow");
		assertTrue(host.screen().contains("#message 새 버전 1.0.1이(가) 있습니다. 업데이트 후 이용해 주세요."));
		host.click("확인");
		// Confirming the prompt launches one outside intent, which Host records in outside.
		Intent intent = host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://api.talsaren.example/download", intent.getDataString());

		// a later check in the same process whose version has fewer parts compares only its own
		host.controller.pause().stop().destroy();
		host.settle();
		PlatformProvider.instance = null;
		// A later start in the same process now reports 1.0 as the server's version.
		host.server.latestVersion = "1.0";
		host.start();
		host.run("InitNow");
		assertFalse(host.screen().contains("#message 새 버전 1.0이(가) 있습니다. 업데이트 후 이용해 주세요."));
	}
}
