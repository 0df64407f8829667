package com.iap.googleinapp.googleverify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Play games sign-in failures: their resolution screen, or a message to the player.
 */
class BaseGameUtils {

	/**
	 * Starts the failure's resolution (sign-in or account choice) for a result under
	 * requestCode, and returns true; else shows the fallback message and returns false.
	 */
	static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage) {
		// Without a resolution, the player only gets the message.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// When the resolution screen cannot be sent, this connects again and shows no
				// message.
				client.connect();
				return false;
			}
		}
		// An empty fallback gets a generic text with the code, e.g. "Google Play games: error 4".
		showError(activity, fallbackErrorMessage.length() > 0 ? fallbackErrorMessage : "Google Play games: error " + result.getErrorCode());
		return false;
	}

	/**
	 * Tells the player that the sign-in screen under requestCode came back with actResp.
	 */
	static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		showError(activity, "Google Play games: sign-in " + requestCode + " ended with " + actResp);
	}

	private static void showError(Activity activity, String message) {
		// With a null activity, nothing is shown.
		if (activity != null) {
			new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
		}
	}
}
