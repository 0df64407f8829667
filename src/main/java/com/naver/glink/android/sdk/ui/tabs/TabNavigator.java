/*
 * Keeps one static navigation state for the root's fragment container: attach binds the activity
 * and manager, selectTab shows one tab's fragment and hides the others, and open stacks article or
 * profile screens on the back stack under one shared entry name. Tab fragments are made on their
 * first selection and kept in the map, so selecting a tab again only shows its fragment. Selecting
 * a tab first pops the back-stack entries that open added. clearTabs drops the manager, so
 * selectTab, open and goBack do nothing until attach runs again.
 */
package com.naver.glink.android.sdk.ui.tabs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.HomeFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentCallback;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;
import com.naver.glink.android.sdk.util.login.Login;

import java.util.EnumMap;
import java.util.Map;

/**
 * Switches the root's tabs and opens screens over the current one; back closes them again.
 */
public class TabNavigator {
  /**
   * Name given to every back-stack entry that open adds, so selectTab can pop them all by this
   * name.
   */
  static final String OPENED_BACK_STACK = "glink.opened.back_stack";

  private static Activity activity;
  private static FragmentManager manager;
  /**
   * Tab fragments made so far, at most one per type; EnumMap iterates in enum order, HOME before
   * PROFILE.
   */
  private static final Map<Tab.Type, Tab> tabs = new EnumMap<>(Tab.Type.class);
  /**
   * The tab last selected; null after attach or clearTabs until selectTab runs.
   */
  private static Tab currentTab;

  /** A new root has shown: its manager holds the tabs, none made yet. */
  public static void attach(Activity rootActivity, FragmentManager rootManager) {
    activity = rootActivity;
    manager = rootManager;
    // A new root's manager holds none of the old fragments, so the old tabs are forgotten and made
    // again on their next selection.
    tabs.clear();
    currentTab = null;
  }

  /** The profile needs a Naver login, which starts first when there is none. */
  public static void selectTab(final Tab.Type type) {
    if (manager == null) {
      return;
    }
    // Without a stored access token, login runs first and its callback calls selectTab again with
    // the same type, which passes this check once the login has succeeded.
    if (type == Tab.Type.PROFILE && !Login.isContextLoggedIn(activity)) {
      Login.login(activity, new Glink.OnLoggedInListener() {
        @Override
        public void onLoggedIn(boolean success) {
          if (success) {
            selectTab(type);
          } else {
            Toast.makeText(activity, R.string.require_login_message, Toast.LENGTH_SHORT).show();
          }
        }
      });
      return;
    }
    // Pops the opened screens so they don't stay above the tab being shown; Immediate makes the
    // pop finish before the transaction below starts.
    manager.popBackStackImmediate(OPENED_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    FragmentTransaction transaction = manager.beginTransaction();
    // Every known tab is hidden, the target included; the else branch below shows the target
    // again.
    for (Tab tab : tabs.values()) {
      transaction.hide(tab.fragment);
    }
    Tab tab = tabs.get(type);
    // Only a fragment that existed before this call gets onRetry or onLoadStart below; a newly
    // added one gets neither.
    boolean shown = tab != null;
    if (tab == null) {
      tab = new Tab(type, type == Tab.Type.HOME ? new HomeFragment() : ProfileFragment.newInstance(false));
      tabs.put(type, tab);
      transaction.add(R.id.glink_contents, tab.fragment, type.name());
    } else {
      transaction.show(tab.fragment);
    }
    transaction.commitAllowingStateLoss();
    // Runs the commit now, so the fragment is already added or shown when its callbacks are
    // called.
    manager.executePendingTransactions();
    currentTab = tab;
    // Both tab fragments must implement FragmentCallback or these casts throw; the failed flag
    // turns a reselection into a retry and is cleared before the call.
    if (shown && tab.failed) {
      tab.failed = false;
      ((FragmentCallback) tab.fragment).onRetry();
    } else if (shown) {
      ((FragmentCallback) tab.fragment).onLoadStart();
    }
  }

  public static Tab getCurrentTab() {
    return currentTab;
  }

  public static Tab.Type getCurrentType() {
    return currentTab == null ? null : currentTab.type;
  }

  public static void openArticle(int articleId) {
    open(ArticleFragment.newInstance(articleId));
  }

  public static void openProfile(String userId, boolean isWriter) {
    open(ProfileFragment.newInstance(false, true, userId, isWriter));
  }

  /** Over the screen that shows (the last opened one, else the current tab's), which hides until back. */
  private static void open(Fragment fragment) {
    if (manager != null) {
      // Gives the fragment last added to the container. Example: HOME added, then PROFILE added,
      // then HOME selected; this returns PROFILE, which is hidden, so top falls back to the HOME
      // tab.
      Fragment top = manager.findFragmentById(R.id.glink_contents);
      if ((top == null || top.isHidden()) && currentTab != null) {
        top = currentTab.fragment;
      }
      FragmentTransaction transaction = manager.beginTransaction();
      if (top != null) {
        transaction.hide(top);
      }
      // Each opened screen is one back-stack entry; popping it reverses this transaction, which
      // removes the screen and shows the hidden one again.
      transaction.add(R.id.glink_contents, fragment).addToBackStack(OPENED_BACK_STACK).commitAllowingStateLoss();
    }
  }

  /** Closes the screen on top of the current tab. */
  public static void goBack() {
    if (manager != null && manager.getBackStackEntryCount() > 0) {
      // popBackStack is asynchronous; the entry is removed on a later pass of the main loop.
      manager.popBackStack();
    }
  }

  public static void showLoading() {
    if (activity != null) {
      ProgressDialogHelper.showDialog(activity, null);
    }
  }

  public static void hideLoading() {
    ProgressDialogHelper.dismissDialog();
  }

  /**
   * Pausing a fragment always dismisses the loading dialog.
   */
  public static void onFragmentPaused() {
    hideLoading();
  }

  /**
   * Marks the current tab so that its next selection calls onRetry instead of onLoadStart.
   */
  public static void notifyRequestFailed() {
    if (currentTab != null) {
      currentTab.failed = true;
    }
  }

  public static void resetCurrentTab() {
    if (currentTab != null) {
      currentTab.failed = false;
    }
  }

  /** Removes the tabs' screens and forgets them. */
  public static void clearTabs(FragmentManager fm) {
    // Works on the manager passed in, not on the stored one.
    FragmentTransaction transaction = fm.beginTransaction();
    for (Tab tab : tabs.values()) {
      transaction.remove(tab.fragment);
    }
    transaction.commitAllowingStateLoss();
    tabs.clear();
    currentTab = null;
    // With manager null, selectTab, open and goBack return at once until attach sets it again.
    manager = null;
  }
}
