/*
 * Opens the Google authorization dialog when the login button is pressed. The Google client id and
 * API key are loaded from the SQLite union config into static TalsaRenAdstrack fields if they are
 * not yet set. TalsaRenLemonGoogleHttpRequest.requestForCode then returns the URL that the
 * dialog's WebView loads.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpAuthoOjbect;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpRequest;
import com.galdeno.TalsaRenDBHelper;
import com.talralio.TalsaRenTalraLio;

import java.util.HashMap;

public class TalsaRenLemonBtnGooglePlus {
	private static final String TAG="TalsaRenLemonBtnGooglePlus";
	
	/**
	 * 点击GOOGLEPLUS进入页面
	 * 
	 * @param context
	 * @param ilemonlogincenterlistener
	 */
	public static void TalsaRenLemonbtngoogleplus(Context context,final TalsaRen.ILemonLoginCenterListener ilemonlogincenterlistener) {
		// When googleClientId is already set, the database read is skipped.
		if (TalsaRenAdstrack.googleClientId == null) {
			// With no client id and isHaveColumn returning true, nothing is shown and the listener
			// is never called.
			if (!TalsaRen.db.isHaveColumn(TalsaRenTalraLio.segment,TalsaRenTalraLio.googleplus_channel)) {
				HashMap<String, Object> unioninfo = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenTalraLio.segment,TalsaRenTalraLio.googleplus_channel);
				TalsaRenAdstrack.googleClientId = unioninfo.get("number1").toString();
				TalsaRenAdstrack.googleApiKey = unioninfo.get("number2").toString();
				TalsaRenLogUtil.i(TAG,"从数据库取googleplus数据："+unioninfo.get("number1").toString());
				// The listener goes both to requestForCode and to the dialog. It is not stored in
				// a static field on this path.
				String url = TalsaRenLemonGoogleHttpRequest.requestForCode(context, ilemonlogincenterlistener);
				// The context must be an Activity, or this cast throws ClassCastException.
				TalsaRenLemonGoogleHttpAuthoOjbect googleOjbect = new TalsaRenLemonGoogleHttpAuthoOjbect((Activity) context,url,ilemonlogincenterlistener);
				googleOjbect.show();
			}
		} else {
			String url = TalsaRenLemonGoogleHttpRequest.requestForCode(context, ilemonlogincenterlistener);
			TalsaRenLemonGoogleHttpAuthoOjbect googleOjbect = new TalsaRenLemonGoogleHttpAuthoOjbect((Activity) context,url,ilemonlogincenterlistener);
			googleOjbect.show();
		}
	}
	
	
}
