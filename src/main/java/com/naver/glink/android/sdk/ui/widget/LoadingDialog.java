package com.naver.glink.android.sdk.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinner without message that the user cannot cancel. */
public class LoadingDialog extends ProgressDialog {

  /**
   * Back and taps outside do not dismiss it, so the code that shows it must also dismiss it.
   */
  public LoadingDialog(Context context) {
    super(context);
    setCancelable(false);
  }
}
