package com.naver.glink.android.sdk.ui.tabs;

import android.app.Fragment;

/** A tab of the SDK's root and the screen that it shows. */
public class Tab {
  public enum Type {
    HOME, PROFILE
  }

  public final Type type;
  /**
   * TabNavigator shows and hides it, and casts it to FragmentCallback after a re-select.
   */
  final Fragment fragment;
  /** The last load of the tab's screen failed; selecting the tab again retries it. */
  boolean failed;

  Tab(Type type, Fragment fragment) {
    this.type = type;
    this.fragment = fragment;
  }
}
