package com.naver.glink.android.sdk;

import android.util.Log;

/**
 * Tells the game what the user did in the cafe; the game reads it from the log.
 */
public class AppEvents {
  static final String TAG = "Glink";

  /**
   * Only logged under the tag Glink; nothing else receives these events.
   */
  public static void notifyVoteSuccess(int articleId) {
    Log.i(TAG, "voted in article " + articleId);
  }

  public static void notifyJoined() {
    Log.i(TAG, "joined the cafe");
  }
}
