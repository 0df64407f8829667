package com.talsaren.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.utils.TalsaRenMyToast;

/**
 * The person centre's image picker: the phone's gallery, when there is storage to read from.
 */
public class TalsaRenWebPersonCenterUploadPic {
	/**
	 * The activity matches the picked image by this code when the result comes back.
	 */
	public static final int REQUEST_CODE = 1001;

	/**
	 * Opens the gallery for the person centre's activity to receive the picked image under
	 * REQUEST_CODE; without storage it says so instead.
	 */
	public static void talsaRenCheckSDcard(Context context) {
		// Only the mounted state opens the picker. Every other state shows the no-storage message
		// and opens nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The context must be an Activity, since the pick returns through
			// startActivityForResult.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(context));
		}
	}
}
