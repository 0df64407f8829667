package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): the player's best score on
 * each leaderboard. The leaderboard screen is an intent with ACTION_SHOW that carries the board
 * and the player's score.
 */
public class Leaderboards {
	public static final String ACTION_SHOW = "standin.games.SHOW_LEADERBOARD";
	/** leaderboard id: the player's best score */
	public final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

	public interface LoadPlayerScoreResult {
		LeaderboardScore getScore();
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		Intent intent = new Intent(ACTION_SHOW).putExtra("leaderboardId", leaderboardId);
		return scores.containsKey(leaderboardId) ? intent.putExtra("score", scores.get(leaderboardId)) : intent;
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long best = scores.get(leaderboardId);
		// A higher score always wins here. Play Games keeps the lower one on boards that rank
		// smallest first.
		if (best == null || score > best) {
			scores.put(leaderboardId, score);
		}
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		final Long best = scores.get(leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public LeaderboardScore getScore() {
				return best == null ? null : new LeaderboardScore(best);
			}
		});
	}
}
