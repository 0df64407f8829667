package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.FragmentManager;

import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.LoginUtils;
import com.naver.glink.android.sdk.util.login.Login;

/**
 * The cafe SDK as the game calls it: configure it, then show the cafe over the game's activity.
 */
public class Glink {
  /**
   * Set only while stop runs, so a call made after stop has returned runs again.
   */
  private static boolean stopping;

  /** Hears how a Naver login ended, on the main thread. */
  public interface OnLoggedInListener {
    void onLoggedIn(boolean success);
  }

  /** The cafe id is kept as the configuration's version. */
  public static void init(String clientId, String clientSecret, int cafeId) {
    GlinkConfig.configure = new GlinkConfigure(GlinkConfigure.BuildPhase.DEV, clientId, clientSecret, "", cafeId);
  }

  /** The game's user, whose Naver account the login signs in; null when nobody plays. */
  public static void syncGameUserId(Activity activity, String gameUserId) {
    // The context is set first, so the SDK's later calls have one.
    GlinkConfig.setContext(activity);
    GlinkConfig.gameUserId = gameUserId;
    LoginUtils.SessionData session = LoginUtils.getSessionData(activity);
    // String.valueOf makes a null id compare as "null". An existing session is logged out when its
    // game user differs.
    if (session.accessToken != null && !String.valueOf(gameUserId).equals(session.gameUserId)) {
      Login.logout(activity);
    }
  }

  public static void setUseVideoRecord(Activity activity, boolean use) {
    GlinkConfig.useVideoRecord = use;
  }

  /** Shows the cafe over the activity on its home tab. */
  public static void startHome(Activity activity) {
    GlinkConfig.setContext(activity);
    CafeResponseLoader.load(activity);
    FragmentManager manager = activity.getFragmentManager();
    // Only one root dialog: a second call switches to the home tab instead of stacking.
    if (manager.findFragmentByTag(FragmentStack.ROOT_FRAGMENT_TAG) == null) {
      new RootFragment().show(manager, FragmentStack.ROOT_FRAGMENT_TAG);
    } else {
      TabNavigator.selectTab(Tab.Type.HOME);
    }
  }

  /** Closes the cafe; calls while it closes, or after, do nothing. */
  public static void stop(Activity activity) {
    if (stopping) {
      return;
    }
    stopping = true;
    // Null when the cafe is not shown; the fullscreen and dialogs are still cleared.
    FragmentManager manager = GlinkConfig.getFragmentManager(activity);
    if (manager != null) {
      FragmentStack.clearBackStack(manager);
      ((RootFragment) activity.getFragmentManager().findFragmentByTag(FragmentStack.ROOT_FRAGMENT_TAG)).dismissAllowingStateLoss();
    }
    // Runs even when the cafe was already closed.
    GlinkConfig.exitFullscreen(activity);
    ProgressDialogHelper.dismissAllDialogs();
    stopping = false;
  }
}
