/*
 * Shows and dismisses progress dialogs held in static state. One unkeyed dialog is replaced by
 * each showDialog call, and keyed dialogs allow at most one per key. Any exception while creating,
 * showing or dismissing is caught and only logged at debug level, so callers never see it.
 * dismissAllDialogs closes both kinds.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgressDialogHelper {

    private static final String TAG = "ProgressDialogHelper";

    /**
     * The single unkeyed dialog, null after a successful dismiss.
     */
    private static ProgressDialog dialog;

    /**
     * Keyed dialogs. An entry is added only after show succeeds and removed only after dismiss
     * succeeds.
     */
    private static Map<String, ProgressDialog> dialogMap = new HashMap<>();

    public static void showDialog(Context context, CharSequence message) {
        // Dismissing first keeps at most one unkeyed dialog referenced.
        dismissDialog(); // Dismiss the previous dialog

        try {
            // A null or empty message gets the message-less LoadingDialog. Any other text gets a
            // standard ProgressDialog with no title.
            if (TextUtils.isEmpty(message)) {
                dialog = new LoadingDialog(context);
                dialog.show();
            } else {
                dialog = ProgressDialog.show(context, null, message);
            }
        } catch (Exception e) {
            // Log.isLoggable guards the message, so at the default log level nothing is printed.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static boolean isDialogShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public static void showKeyedDialog(Context context, String key) {
        ProgressDialog _dialog = dialogMap.get(key);
        // A key that is already present leaves its existing dialog as is, even if a different
        // context is passed.
        if (_dialog == null) {
            try {
                _dialog = new LoadingDialog(context);
                _dialog.show();
                dialogMap.put(key, _dialog);
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "exception: " + e);
                }
            }
        }
    }

    public static void dismissKeyedDialog(String key) {
        try {
            ProgressDialog _dialog = dialogMap.get(key);
            if (_dialog != null) {
                _dialog.dismiss();
                dialogMap.remove(key);
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissAllDialogs() {
        dismissDialog();
        // Iterate over a copy, since dismissKeyedDialog removes entries from the map
        for (String key : new ArrayList<>(dialogMap.keySet())) {
            dismissKeyedDialog(key);
        }
    }
}
