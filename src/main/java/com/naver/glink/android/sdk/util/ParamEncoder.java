package com.naver.glink.android.sdk.util;

import android.net.Uri;

/**
 * Encodes the article contents and their parts for posting, as URL-encoded UTF-8.
 */
public class ParamEncoder {

  public static String encode(String text) {
    // Null encodes to an empty string instead of failing.
    return text == null ? "" : Uri.encode(text);
  }

  public static String encodeParam(String value) {
    return encode(value);
  }
}
