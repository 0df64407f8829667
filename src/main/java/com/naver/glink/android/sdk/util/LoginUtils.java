/*
 * Stores the login session as four entries in one private SharedPreferences file, reads them back
 * into an immutable SessionData, and wipes the file on logout. Writes use apply, so they reach
 * disk asynchronously, while later reads in the same process see them at once.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Naver login session of the SDK's user.
 */
public class LoginUtils {
  private static final String PREFS = "com.naver.glink.login";

  /** The session; every field is null when nobody is logged in. */
  public static class SessionData {
    public final String accessToken;
    public final String userEmail;
    public final String gameUserId;
    /**
     * Expiry in epoch milliseconds; 0 when unset.
     */
    public final long expiresAt;

    SessionData(String accessToken, String userEmail, String gameUserId, long expiresAt) {
      this.accessToken = accessToken;
      this.userEmail = userEmail;
      this.gameUserId = gameUserId;
      this.expiresAt = expiresAt;
    }
  }

  public static SessionData getSessionData(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // Missing keys give null strings and an expiry of 0, so an empty file yields the all-null
    // session.
    return new SessionData(prefs.getString("accessToken", null), prefs.getString("userEmail", null),
        prefs.getString("gameUserId", null), prefs.getLong("expiresAt", 0));
  }

  public static void saveSessionData(Context context, String accessToken, String userEmail, String gameUserId, long expiresAt) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("accessToken", accessToken)
        .putString("userEmail", userEmail).putString("gameUserId", gameUserId).putLong("expiresAt", expiresAt).apply();
  }

  public static void clearSessionData(Context context) {
    // clear removes every key in the file, not only the four written above.
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
  }
}
