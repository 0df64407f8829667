package com.naver.glink.android.sdk;

import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayHelper {

  /** The screen's size in pixels as it is turned now; null before the SDK has started. */
  public static Point getScreenSize() {
    if (GlinkConfig.getContext() == null) {
      return null;
    }
    // Sizes follow the current orientation: 1080x1920 in portrait becomes 1920x1080 in landscape.
    DisplayMetrics metrics = GlinkConfig.getContext().getResources().getDisplayMetrics();
    return new Point(metrics.widthPixels, metrics.heightPixels);
  }
}
