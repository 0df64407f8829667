/*
 * Shows a message in an AlertDialog fragment: with OK and Cancel, with only OK and a listener, or
 * with only OK. Every variant goes through one show() helper that fills a MessageDialog's fields
 * and shows it under the same tag.
 */
package com.naver.glink.android.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.naver.glink.android.sdk.R;

/**
 * The SDK's message, alert and confirm dialogs.
 */
public class DialogHelper {

  /** Hears the dialog's button: a confirm's OK, an alert's only button. */
  public static class ConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Forwards every button press to onConfirm, which subclasses override.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      onConfirm(dialog, which);
    }

    /**
     * Does nothing by default.
     */
    public void onConfirm(DialogInterface dialog, int which) {}
  }

  /** OK and Cancel; OK reaches the listener. */
  public static void showConfirm(FragmentManager manager, String message, ConfirmListener listener) {
    show(manager, message, listener, true);
  }

  public static void showAlert(FragmentManager manager, String message, ConfirmListener listener) {
    show(manager, message, listener, false);
  }

  public static void showMessage(FragmentManager manager, String message) {
    // A null listener leaves OK only closing the dialog.
    show(manager, message, null, false);
  }

  public static void showMessageDialog(FragmentManager manager, String message) {
    // Same as showMessage.
    showMessage(manager, message);
  }

  private static void show(FragmentManager manager, String message, ConfirmListener listener, boolean cancel) {
    MessageDialog dialog = new MessageDialog();
    dialog.message = message;
    dialog.listener = listener;
    dialog.cancel = cancel;
    // Every dialog uses this same tag.
    dialog.show(manager, "glink.message");
  }

  public static class MessageDialog extends DialogFragment {
    /**
     * Set directly by show() rather than through fragment arguments.
     */
    String message;
    ConfirmListener listener;
    boolean cancel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message)
          .setPositiveButton(R.string.confirm, listener);
      if (cancel) {
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
      }
      return builder.create();
    }
  }
}
