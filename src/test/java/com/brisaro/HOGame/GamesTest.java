/*
 * Sends the engine's score, achieve, leaderboard and achievements commands through Host.run, which
 * waits for the platform to answer each one. Submitted scores and unlocks are read from the static
 * maps in Games, which Host clears for each test. Screens shown by other apps arrive as intents in
 * host.outside.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.talsaren.android.TalsaRen;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Google Play games leaderboards and achievements as the engine asks for them, after a guest
 * login has connected the client.
 */
public class GamesTest extends AfterLogin {
	@Test
	public void scoresGoToTheirLevelsLeaderboard() {
		// The first word is the level and the second the score; each level maps to its own
		// leaderboard id.
		host.run("score 1 500");
		host.run("score 3 70");
		Map<String, Long> expected = new HashMap<String, Long>();
		expected.put("CgkI5snlnNEWEAIQBg", 500L);
		expected.put("CgkI5snlnNEWEAIQCA", 70L);
		assertEquals(expected, Games.Leaderboards.scores);
	}

	@Test
	public void leaderboardOpensTheLevelOneBoard() {
		host.run("score 1 500");
		host.run("leaderboard");
		// The show intent has no component in the app, so Host keeps it in outside; it carries the
		// level-one board and the last score, 500.
		Intent intent = host.outside.get(0);
		assertEquals(Leaderboards.ACTION_SHOW, intent.getAction());
		assertEquals("CgkI5snlnNEWEAIQBg", intent.getStringExtra("leaderboardId"));
		assertEquals(500L, intent.getLongExtra("score", 0));
	}

	@Test
	public void eachMappedCodeUnlocksItsAchievement() {
		// The codes and ids are parallel arrays: code i must unlock id i.
		String[] codes = {"20103", "70303", "10106", "50101", "10113"};
		String[] ids = {"CgkI5snlnNEWEAIQAg", "CgkI5snlnNEWEAIQBA", "CgkI5snlnNEWEAIQBQ", "CgkI5snlnNEWEAIQAw", "CgkI5snlnNEWEAIQAQ"};
		for (int i = 0; i < codes.length; i++) {
			host.run("achieve " + codes[i]);
			assertEquals(Integer.valueOf(Achievements.UNLOCKED), Games.Achievements.progress.get(ids[i]));
		}
		// Five codes give five entries, so no code unlocked anything besides its own achievement.
		assertEquals(5, Games.Achievements.progress.size());
	}

	@Test
	public void achievementsOpensTheScreen() {
		host.run("achieve 10113");
		host.run("achievements");
		Intent intent = host.outside.get(0);
		assertEquals(Achievements.ACTION_SHOW, intent.getAction());
		assertEquals("CgkI5snlnNEWEAIQAQ", intent.getStringExtra("unlocked"));
	}

	@Test
	public void unmappedLevelsCodesAndNonNumbersSubmitNothing() {
		// Covers an unmapped level, a non-numeric level, a non-numeric score, an unmapped code and
		// a non-numeric code.
		for (String command : new String[] {"score 4 100", "score x 100", "score 1 many", "achieve 99999", "achieve x"}) {
			host.run(command);
		}
		assertTrue(Games.Leaderboards.scores.isEmpty());
		assertTrue(Games.Achievements.progress.isEmpty());
	}

	@Test
	public void beforeTheClientConnectsRequestsAreDropped() {
		// The platform is called directly, before the Games client is connected, and then settled.
		TalsaRen.GoogleLeaderboards(host.game);
		host.platform().showLeaderboard("");
		host.platform().submitScore("1", "500");
		host.platform().submitAchievement("20103", "");
		host.settle();
		assertTrue(host.outside.isEmpty());
		assertTrue(Games.Leaderboards.scores.isEmpty());
		assertTrue(Games.Achievements.progress.isEmpty());
		// A later leaderboard command from the engine does open one screen, so the dropping
		// happens only before the client is connected.
		host.run("leaderboard");
		assertEquals(1, host.outside.size());
	}
}
