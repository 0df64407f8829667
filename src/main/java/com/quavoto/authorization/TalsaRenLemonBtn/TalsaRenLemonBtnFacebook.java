/*
 * Opens the Facebook authorization dialog when the login button is pressed. If the Facebook app
 * id, secret and callback URL are not yet in the static TalsaRenAdstrack fields, it first loads
 * them from the SQLite union config. Before building the dialog, it puts the listener into the
 * static TalsaRen.iLemonLoginCenterListener, and the dialog receives that same listener.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonFaceBookHttpAuthorizationObject;
import com.galdeno.TalsaRenDBHelper;
import com.talralio.TalsaRenTalraLio;

import java.util.HashMap;

public class TalsaRenLemonBtnFacebook {
	private static final String TAG = "TalsaRenLemonBtnFacebook";

	/**
	 * 转入按钮点击进入FACEBOOK页面
	 * 
	 * @param context
	 * @param ilemonlogincenterlistener
	 */
	public static void TalsaRenLemonbtnfacebook(Context context,
			final TalsaRen.ILemonLoginCenterListener ilemonlogincenterlistener) {
		// Once AppId_fb is set, later calls skip the database and go straight to the dialog.
		if (TalsaRenAdstrack.AppId_fb == null) {
			// The dialog opens only when isHaveColumn returns false. Otherwise, with no app id
			// loaded, the method returns without showing anything or calling the listener.
			if (!TalsaRen.db.isHaveColumn(TalsaRenTalraLio.segment,
					TalsaRenTalraLio.facebook_channel)) {
				TalsaRenLogUtil.i(TAG,
						"sqlite中有facebook对应的数据");
				HashMap<String, Object> unioninfo = TalsaRenDBHelper
						.select_defaultunionConfig_allvalue(
								TalsaRenTalraLio.segment,
								TalsaRenTalraLio.facebook_channel);
				// Keys number1, number2 and number3 supply the app id, secret and callback URL.
				// Each must be present, because toString is called on the value directly.
				TalsaRenAdstrack.AppId_fb = unioninfo.get("number1")
						.toString();
				TalsaRenAdstrack.APPSecret_fb = unioninfo.get("number2")
						.toString();
				TalsaRenAdstrack.callbackurl_fb = unioninfo.get("number3")
						.toString();
				TalsaRenLogUtil.i(TAG,
						"从数据库取facebook数据："+unioninfo.get("number1").toString());
				TalsaRenLogUtil.i(TAG,
						"从数据库取facebook数据："+unioninfo.get("number3").toString());
				TalsaRen.iLemonLoginCenterListener = ilemonlogincenterlistener;
				// The context must be an Activity, or this cast throws ClassCastException.
				TalsaRenLemonFaceBookHttpAuthorizationObject faceBookHttpAuthoOjbect = new TalsaRenLemonFaceBookHttpAuthorizationObject(
						(Activity) context,
						TalsaRen.iLemonLoginCenterListener);
				faceBookHttpAuthoOjbect.show();
			}
		} else {
			TalsaRen.iLemonLoginCenterListener = ilemonlogincenterlistener;
			TalsaRenLemonFaceBookHttpAuthorizationObject faceBookHttpAuthoOjbect = new TalsaRenLemonFaceBookHttpAuthorizationObject(
					(Activity) context, TalsaRen.iLemonLoginCenterListener);
			faceBookHttpAuthoOjbect.show();
		}
	}
}
