package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;

/**
 * The SDK's one event bus; posts and subscribers run on the main thread.
 */
public class EventBus {
  /**
   * One Bus serves the whole process. Subscribers must register on this instance to hear posts.
   */
  private static final Bus BUS = new Bus();

  public static Bus getInstance() {
    return BUS;
  }
}
