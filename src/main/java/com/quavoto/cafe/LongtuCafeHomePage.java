/*
 * Opens the Glink community home screen when all three credentials in TalsaRenAdstrack are set,
 * linking the signed-in user id first; otherwise logs which values are missing, printing the
 * secret only as null or masked.
 */
package com.quavoto.cafe;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.naver.glink.android.sdk.Glink;

public class LongtuCafeHomePage {

	private static final String TAG = "LongtuCafeHomePage";

	public static void startCafeHomePage(Context context) {
		Log.e(TAG, "into-LongtuCafeHomePage-startCafeHomePage");
		if (TalsaRenAdstrack.cafe_clientId != null
				&& TalsaRenAdstrack.cafe_clientSecret != null
				&& TalsaRenAdstrack.cafe_cafeId != null) {
			// The context must be an Activity for the casts below, and cafe_cafeId must parse as
			// an integer or Integer.valueOf throws.
			Glink.init(TalsaRenAdstrack.cafe_clientId,
					TalsaRenAdstrack.cafe_clientSecret,
					Integer.valueOf(TalsaRenAdstrack.cafe_cafeId));
			Glink.syncGameUserId((Activity) context,
					TalsaRen.LOGIN_AUTH_USERID);
			Glink.setUseVideoRecord((Activity) context, true);
			Glink.startHome((Activity) context);
		} else {
			Log.e(TAG, "id is null");
			Log.e(TAG, "cafe_clientId=" + TalsaRenAdstrack.cafe_clientId);
			Log.e(TAG, "cafe_clientSecret=" + (TalsaRenAdstrack.cafe_clientSecret == null ? "null" : "***"));
			Log.e(TAG, "cafe_cafeId=" + TalsaRenAdstrack.cafe_cafeId);
		}
	}

}
