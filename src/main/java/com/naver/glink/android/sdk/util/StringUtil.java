package com.naver.glink.android.sdk.util;

public class StringUtil {

  /** True for null, empty or only whitespace. */
  public static boolean isBlank(String text) {
    // trim strips all characters up to and including space, so "  \t" counts as blank.
    return text == null || text.trim().isEmpty();
  }
}
