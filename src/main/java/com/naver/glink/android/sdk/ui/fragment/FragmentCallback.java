package com.naver.glink.android.sdk.ui.fragment;

/** What the tabs tell their screens. */
public interface FragmentCallback {
  /** The error view's retry. */
  void onRetry();

  /** The screen's tab was selected again. */
  void onLoadStart();

  void onLoadEnd();
}
