/*
 * Static helpers that manage the SDK's fragment back stack through named entries. BACK_STACK_TAG
 * marks the base entry added by addFragment, and WRITE_BACK_STACK_TAG marks a write screen stacked
 * above it. Popping to the base tag, or losing that entry, stops the SDK through Glink.stop
 * instead of popping. Back presses and explicit pops both go through popToEntry, which pops only a
 * name found on the stack. getBackStackNames is the one reader of entry names, and
 * hasBackStackEntry and clearBackStack rely on it.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.ArticleWriteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentStack {
    /**
     * Name of the base entry. A pop aimed at it closes the SDK instead.
     */
    public static final String BACK_STACK_TAG = "glink.back_stack";
    public static final String WRITE_BACK_STACK_TAG = "glink.write.back_stack";

    /**
     * Not used inside this class; InputHelper and TouchHelper look up the root fragment by this
     * tag.
     */
    public static final String ROOT_FRAGMENT_TAG = "glink.root.fragment";

    public static void handleBackPress(Activity activity) {
        // With no current tab, back closes the SDK. Otherwise it pops the write entry and
        // everything above it, or does nothing when no write entry exists.
        if (isNoTabActive()) {
            Glink.stop(activity);
        } else {
            popToEntry(activity, GlinkConfig.getFragmentManager(activity), WRITE_BACK_STACK_TAG);
        }
    }

    public static void addFragment(final Activity activity, Fragment fragment, final FragmentManager manager) {
        if (manager != null) {
            // The fragment's class name becomes its tag, so it can be found again with
            // findFragmentByTag.
            manager.beginTransaction()
                    .add(R.id.glink, fragment, fragment.getClass().getName())
                    .addToBackStack(BACK_STACK_TAG).commit();
            // Each call adds its own listener. It checks every back stack change, stops the SDK
            // once no BACK_STACK_TAG entry remains, then removes itself so that stop happens once
            // per listener.
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (!hasBackStackEntry(manager, BACK_STACK_TAG)) {
                        Glink.stop(activity);
                        manager.removeOnBackStackChangedListener(this);
                    }
                }
            });
        }
    }

    public static void popTopEntry(Activity activity, FragmentManager manager) {
        if (activity != null && manager != null && manager.getBackStackEntryCount() != 0) {
            // The top entry is at index count - 1. If its name is BACK_STACK_TAG, popToEntry stops
            // the SDK rather than popping.
            String topEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            popToEntry(activity, manager, topEntry);
        }
    }

    public static void popToEntry(Activity activity, FragmentManager manager, String tag) {
        // TextUtils.equals is null-safe, so a null tag simply falls through to the lookup below.
        if (TextUtils.equals(tag, BACK_STACK_TAG)) {
            Glink.stop(activity);
        } else {
            if (hasBackStackEntry(manager, tag)) {
                // INCLUSIVE pops the matching entry itself as well as everything above it. A name
                // not on the stack causes no pop.
                manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Add ArticleWriteFragment to FragmentManager Back Stack.
     */
    public static void addWriteFragment(Activity activity, ArticleWriteFragment writeFragment) {
        FragmentManager manager = GlinkConfig.getFragmentManager(activity);
        if (manager != null) {
            // The write screen goes into glink_contents under its own back stack name, so
            // handleBackPress can pop it without touching the base entry.
            manager.beginTransaction().add(R.id.glink_contents, writeFragment,
                    ArticleWriteFragment.class.getName())
                    .addToBackStack(WRITE_BACK_STACK_TAG).commit();
        }
    }

    /**
     * Clears the tabs and pops the back stack up to and including the glink back stack entry.
     */
    public static void clearBackStack(FragmentManager fm) {
        if (fm != null) {
            // Tabs are cleared first. popBackStackImmediate then runs the pop synchronously, so
            // the base entry and all above it are gone when this returns.
            TabNavigator.clearTabs(fm);
            if (getBackStackNames(fm).contains(BACK_STACK_TAG)) {
                fm.popBackStackImmediate(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public static boolean isNoTabActive() {
        return TabNavigator.getCurrentTab() == null;
    }

    public static boolean hasBackStackEntry(FragmentManager fm, String name) {
        return getBackStackNames(fm).contains(name);
    }

    /**
     * 현재 BackStackEntry의 name값들을 순서대로 반환합니다.
     */
    public static List<String> getBackStackNames(FragmentManager fm) {
        // A null manager yields an empty list, so hasBackStackEntry(null, tag) is false and
        // popToEntry then pops nothing.
        if (fm == null) {
            return Collections.emptyList();
        } else {
            List<String> names = new ArrayList<>();
            int count = fm.getBackStackEntryCount();
            // Index 0 is the oldest entry, so names run from bottom to top of the stack.
            for (int i = 0; i < count; i++) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                names.add(entry.getName());
            }
            return names;
        }
    }

}
