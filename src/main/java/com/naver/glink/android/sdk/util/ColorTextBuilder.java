/*
 * Builds styled text by appending parts to one SpannableStringBuilder, each coloured by its own
 * span; build returns that builder itself.
 */
package com.naver.glink.android.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Text made of parts, each in its own colour. */
public class ColorTextBuilder {
  private final SpannableStringBuilder text = new SpannableStringBuilder();

  public ColorTextBuilder append(String part, int color) {
    // The span covers exactly the new part: appending "ab" after "xyz" spans 3 to 5.
    int start = text.length();
    text.append(part);
    // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended later.
    text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return this;
  }

  public CharSequence build() {
    return text;
  }
}
