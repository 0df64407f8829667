package com.naver.glink.android.sdk.util;

import android.text.InputFilter;

/** Keeps a text to at most the given number of characters. */
public class LengthLimitFilter extends InputFilter.LengthFilter {

  /**
   * Longer typed or pasted input is cut to fit rather than refused.
   */
  public LengthLimitFilter(int max) {
    super(max);
  }
}
