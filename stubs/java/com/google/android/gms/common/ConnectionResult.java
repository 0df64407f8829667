package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): why a connection failed. The
 * stand-in's failures have no resolution screen.
 */
public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
	}
}
