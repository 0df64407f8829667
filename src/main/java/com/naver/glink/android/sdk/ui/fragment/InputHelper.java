/*
 * Finds the EditText that holds input focus and hides the soft keyboard for it. It checks the
 * activity's window first. Unless content view mode is on, it then checks the dialog window of the
 * root fragment, whose focus the activity's getCurrentFocus does not report. hideKeyboard chains
 * the search and the hide.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkConfig;

public class InputHelper {

    public static EditText getFocusedEditText(Activity activity) {
        EditText editText = null;

        if (activity == null) {
            return null;
        }

        View focusedView = activity.getCurrentFocus();
        if (focusedView instanceof EditText) {
            editText = (EditText) focusedView;
        } else if (!GlinkConfig.isContentViewMode()) {
            // The cast assumes the root fragment is a DialogFragment. getDialog() is null when it
            // is not shown as a dialog, and that case yields null.
            DialogFragment rootFragment = (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(FragmentStack.ROOT_FRAGMENT_TAG);
            if (rootFragment != null && rootFragment.getDialog() != null) {
                focusedView = rootFragment.getDialog().getWindow().getCurrentFocus();
                if (focusedView instanceof EditText) {
                    editText = (EditText) focusedView;
                }
            }
        }
        // Null when neither window has an EditText in focus.
        return editText;
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        // Either argument being null makes this a no-op, as happens when hideKeyboard finds no
        // focused field. The field's window token identifies which window's input to hide.
        if (activity != null && editText != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            EditText editText = getFocusedEditText(activity);
            hideSoftInput(activity, editText);
        }
    }

}
