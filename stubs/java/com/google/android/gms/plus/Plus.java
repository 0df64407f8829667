package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): the Plus API, which names the
 * device's signed-in account.
 */
public class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Account AccountApi = new Account();

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			// This is always the same fixed name. Play services gives the signed-in account's
			// name.
			return "player@example.com";
		}
	}
}
