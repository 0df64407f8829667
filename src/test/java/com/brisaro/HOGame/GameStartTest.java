/*
 * Starts a new GameApp for each test through Host and checks that its lifecycle reaches the ad
 * service and the platform's log. It also checks that the download question and the exit question
 * each act on the engine or the activity as the chosen button says.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		// The recorded calls are static, so they are cleared before each new app.
		Chartboost.calls.clear();
		host = new Host();
		host.start();
	}

	@Test
	public void theLifecycleReachesThePlatformAndTheAdServices() {
		assertEquals(Arrays.asList("onStart com.brisaro.HOGame.GameApp", "onResume com.brisaro.HOGame.GameApp"),
				Chartboost.calls);
		// The TalsaRen log must end with these three steps in the order the controller drove them.
		host.controller.pause().stop().restart();
		String logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalsaRen")) {
			logs += item.msg + "\n";
		}
		assertTrue(logs.endsWith("onPause\nonStop\nonRestart\n"));
	}

	@Test
	public void agreeingToTheDownloadTellsTheEngine() {
		host.run("QueryDownloadObb");
		assertTrue(host.screen().contains("#message 게임 리소스를 다운로드합니다. 동의하십니까?"));
		host.click("확인");
		// The click must send exactly this one message to the engine and leave the game running.
		assertEquals(Arrays.asList("download agreed 0 1"), GameApp.engine.received);
		assertFalse(host.game.isFinishing());
	}

	@Test
	public void refusingTheDownloadFinishesTheGame() {
		host.run("QueryDownloadObb");
		host.click("취소");
		assertTrue(GameApp.engine.received.isEmpty());
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Back is asked twice: the first answer keeps the game, and the second finishes it.
		host.back();
		assertTrue(host.screen().contains("#message 게임을 종료하시겠습니까?"));
		host.click("아니오");
		assertFalse(host.game.isFinishing());
		host.back();
		host.click("예");
		assertTrue(host.game.isFinishing());
	}
}
