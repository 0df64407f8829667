package com.google.android.gms.common.api;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): gets a PendingResult's result.
 */
public interface ResultCallback<R> {
	void onResult(R result);
}
