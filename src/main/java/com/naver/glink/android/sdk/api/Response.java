package com.naver.glink.android.sdk.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * What every cafe API call answers; an answer that failed carries the server's error code and
 * message.
 */
public class Response {
  @SerializedName("error_code")
  String errorCode;
  @SerializedName("message")
  String message;

  /** Null when the server reported no error. */
  public ApiError getError() {
    // Returns a new ApiError on each call. A message without error_code is no error.
    return errorCode == null ? null : new ApiError(errorCode, message);
  }

  public boolean hasErrorMessage() {
    return getError() != null && !TextUtils.isEmpty(message);
  }
}
