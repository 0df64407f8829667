package com.talsaren.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: callers often run on network threads, so the toast is posted to the
 * main looper.
 */
public class TalsaRenMyToast {

	public static void showMessage(Context context, String msg) {
		// The two-argument form always uses the short duration.
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context context, final String msg, final int duration) {
		// The toast shows on a later turn of the main loop, not before this call returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
