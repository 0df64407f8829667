package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenLogUtil {

	/**
	 * Info log; msg may be any value, as some callers pass numbers.
	 */
	public static void i(String tag, Object msg) {
		// String.valueOf turns a null msg into the text "null" instead of throwing.
		Log.i(tag, String.valueOf(msg));
	}
}
