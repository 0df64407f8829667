package com.google.android.gms.games.leaderboard;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): the player's score on a
 * leaderboard.
 */
public class LeaderboardScore {
	private final long rawScore;

	LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public String getDisplayScore() {
		return String.valueOf(rawScore);
	}

	public long getRawScore() {
		return rawScore;
	}
}
