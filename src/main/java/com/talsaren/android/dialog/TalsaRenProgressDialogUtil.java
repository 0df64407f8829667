package com.talsaren.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One modal spinner for the whole process. Start and stop may be called from any thread and any
 * number of times.
 */
public class TalsaRenProgressDialogUtil {

	private static final TalsaRenProgressDialogUtil instance = new TalsaRenProgressDialogUtil();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ProgressDialog dialog;

	public static TalsaRenProgressDialogUtil getInstance() {
		return instance;
	}

	public void startProgressDialog(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Both start and stop run on the main looper, so this check and the dismiss cannot
				// interleave. A start while a dialog shows adds nothing.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new ProgressDialog(context);
					// The dialog has no cancel, so only stopProgressDialog ends it.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
	}

	public void stopProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					// Cleared so the next start builds a dialog for the context it is given.
					dialog = null;
				}
			}
		});
	}
}
