package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id lookup. There are no Play services here, so
 * the device's id is a random one, made on first use and kept in the app's preferences.
 */
public class AdvertisingIdClient {

	/**
	 * Any thread works here. Play services throws IllegalStateException when this is called on the
	 * main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).commit();
		}
		return new Info(id);
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
