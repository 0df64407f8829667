package com.talsaren.android;

import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * Takes the result of a logout that a web page asked for; the page's own listener reports it.
 */
public class TalsaRenLogoutListener implements TalsaRen.ILogoutListener {

	/**
	 * Only logs; every code, including a failure, just ends up in the log.
	 */
	@Override
	public void onComplete(int code, String msg) {
		TalsaRenLogUtil.i("TalsaRenLogoutListener", code + " " + msg);
	}
}
