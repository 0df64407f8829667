/*
 * Persists string values by key in the app-private SharedPreferences file TalsaRenCache; each get
 * call builds a new wrapper, and every wrapper reads and writes that same file.
 */
package com.talsaren.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value cache of the channel configuration, kept across runs.
 */
public class TalsaRenCache {

	private final SharedPreferences preferences;

	private TalsaRenCache(Context context) {
		preferences = context.getSharedPreferences("TalsaRenCache", Context.MODE_PRIVATE);
	}

	public static TalsaRenCache get(Context context) {
		return new TalsaRenCache(context);
	}

	public void put(String key, String value) {
		// commit writes to disk synchronously on the calling thread, and its success flag is
		// dropped.
		preferences.edit().putString(key, value).commit();
	}

	public String getAsString(String key) {
		return preferences.getString(key, null);
	}
}
