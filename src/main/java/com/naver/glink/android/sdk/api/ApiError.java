package com.naver.glink.android.sdk.api;

/**
 * The error of a failed cafe API call.
 */
public class ApiError {
  /**
   * The codes are strings, so "024" does not equal "24".
   */
  public static final String LOGIN_REQUIRED = "024";
  public static final String NEED_JOIN = "1001";
  public static final String AGREE_TERMS = "1002";
  public static final String PENDING_JOIN = "1003";

  public final String errorCode;
  public final String errorMessage;

  ApiError(String errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /** Not a member of the cafe; a member whose join waits for approval is not one either. */
  public boolean isNeedJoinError() {
    // A pending join also counts as need-join; test isPendingJoinError first to tell them apart.
    return NEED_JOIN.equals(errorCode) || isPendingJoinError();
  }

  public boolean isAgreeTermsError() {
    return AGREE_TERMS.equals(errorCode);
  }

  public boolean isPendingJoinError() {
    return PENDING_JOIN.equals(errorCode);
  }

  public boolean isGeneralError() {
    // Any code other than these four, null included, is a general error.
    return !isNeedJoinError() && !isAgreeTermsError() && !LOGIN_REQUIRED.equals(errorCode);
  }
}
