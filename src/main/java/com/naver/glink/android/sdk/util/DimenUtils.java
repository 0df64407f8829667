package com.naver.glink.android.sdk.util;

import android.util.TypedValue;

import com.naver.glink.android.sdk.GlinkConfig;

public class DimenUtils {

  public static int dpToPx(float dp) {
    // The result is truncated toward zero. For example, 10dp at density 1.5 gives 15px, and 1dp at
    // density 0.75 gives 0px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        GlinkConfig.getContext().getResources().getDisplayMetrics());
  }

  /** The first size on a tablet, the second on a phone. */
  public static int dpToPxByScreen(float tabletDp, float phoneDp) {
    return dpToPx(GlinkConfig.isTablet() ? tabletDp : phoneDp);
  }
}
