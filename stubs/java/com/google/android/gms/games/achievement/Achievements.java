package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): the player's achievements, by
 * id, with their steps; unlocked ones hold the unlocked mark. The achievements screen is an intent
 * with ACTION_SHOW that carries the unlocked ids, comma-separated.
 */
public class Achievements {
	public static final String ACTION_SHOW = "standin.games.SHOW_ACHIEVEMENTS";
	public static final int UNLOCKED = -1;
	/** achievement id: its steps, or UNLOCKED */
	public final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		List<String> unlocked = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : progress.entrySet()) {
			if (entry.getValue() == UNLOCKED) {
				unlocked.add(entry.getKey());
			}
		}
		return new Intent(ACTION_SHOW).putExtra("unlocked", TextUtils.join(",", unlocked));
	}

	public void unlock(GoogleApiClient client, String id) {
		progress.put(id, UNLOCKED);
	}

	/**
	 * Steps never unlock an achievement here. Play Games unlocks it once its steps reach the
	 * total.
	 */
	public void increment(GoogleApiClient client, String id, int numSteps) {
		Integer steps = progress.get(id);
		if (steps == null || steps != UNLOCKED) {
			progress.put(id, (steps == null ? 0 : steps) + numSteps);
		}
	}
}
