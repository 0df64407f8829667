/*
 * Holds the SDK's process-wide static state: the configuration, the game's user id, the
 * video-record flag, an application context, and the fullscreen video dialog with its callback.
 * setContext must run before the helpers that read the context (getString, isTablet, isLandscape,
 * hasPermission(String)), which otherwise throw NullPointerException. showFullscreenView and
 * exitFullscreen set and clear the dialog and callback as a pair.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.ui.DialogHelper;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;

/**
 * The SDK's configuration and the state that its screens share.
 */
public class GlinkConfig {
  static GlinkConfigure configure = GlinkConfigure.createDefault();
  static String gameUserId;
  static boolean useVideoRecord;
  private static Context context;
  private static Dialog fullscreen;
  private static WebChromeClient.CustomViewCallback fullscreenCallback;

  /** Posted when the Naver account logs in or out. */
  public static class AccountChangeEvent {}

  public static GlinkConfigure getConfigure() {
    return configure;
  }

  public static String getClientId() {
    return configure.clientId;
  }

  static void setContext(Activity activity) {
    // The application context is kept, not the activity, so the stored reference outlives the
    // activity that set it.
    context = activity.getApplicationContext();
  }

  public static Context getContext() {
    return context;
  }

  public static String getString(int resId) {
    return context.getString(resId);
  }

  public static String getGameUserId() {
    return gameUserId;
  }

  public static boolean isUseVideoRecord() {
    return useVideoRecord;
  }

  /** Shows a page's video over everything until exitFullscreen. */
  public static void showFullscreenView(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
    // Closing any video already shown first means a second video replaces the first, and the
    // first's callback is told it was hidden.
    exitFullscreen(activity);
    fullscreen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    fullscreen.setContentView(view);
    fullscreen.show();
    fullscreenCallback = callback;
  }

  public static void exitFullscreen(Activity activity) {
    if (fullscreen != null) {
      fullscreen.dismiss();
      fullscreen = null;
      // Relies on the callback being set whenever the dialog is; both are cleared so a second call
      // does nothing.
      fullscreenCallback.onCustomViewHidden();
      fullscreenCallback = null;
    }
  }

  /** The manager of the SDK's screens: the root's; null while the SDK is closed. */
  public static FragmentManager getFragmentManager(Activity activity) {
    RootFragment root = (RootFragment) activity.getFragmentManager().findFragmentByTag(FragmentStack.ROOT_FRAGMENT_TAG);
    // A root that is found but no longer attached (no host) counts as closed too.
    return root == null || root.getHost() == null ? null : root.getChildFragmentManager();
  }

  /** The SDK shows as a dialog over the game, never inside its content view. */
  public static boolean isContentViewMode() {
    return false;
  }

  public static boolean isTablet() {
    // Example: a 1200 px smallest side at density 2 is 600 dp, which counts as a tablet.
    return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }

  public static boolean isLandscape() {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static boolean hasPermission(Context context, String permission) {
    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasPermission(String permission) {
    return hasPermission(context, permission);
  }

  public static void showPermissionDialog(Activity activity) {
    DialogHelper.showMessage(activity.getFragmentManager(), getString(R.string.record_permission_error));
  }
}
