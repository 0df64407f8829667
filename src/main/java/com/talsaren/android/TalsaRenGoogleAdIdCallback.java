/*
 * Receives the Google advertising ID lookup result and stores it in TalsaRen.LMGooggleID. It then
 * branches on the flag given at construction: false shows the user-agreement notice, and true
 * sends the open-action ad-tracking request, passing on the init callback listener.
 */
package com.talsaren.android;

import android.content.Context;

import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.useragree.TalsaRenUserAgree;

class TalsaRenGoogleAdIdCallback implements TalsaRenUtil.LMgetLocalGoogleAdIdListener{
	
	private final boolean flag;
	private final Context context;
	private final TalsaRen.IInitCallbackListener callbackListener;
	
	TalsaRenGoogleAdIdCallback(boolean flag,Context context,TalsaRen.IInitCallbackListener callbackListener){
		this.flag=flag;
		this.context=context;
		this.callbackListener=callbackListener;
	}
	
	@Override
	public void onComplete(int code, String msg) {
		// Stored before branching, so both paths see the ID; the code argument is not checked, so
		// msg is stored whatever the lookup outcome.
		TalsaRen.LMGooggleID=msg;
		TalsaRenLogUtil.i("TalsaRen", "此时初始化拿到的googleID："+TalsaRen.LMGooggleID);
		if(flag==false){
			TalsaRenLogUtil.i("TalsaRen", "此时是第一次进入游戏");
			TalsaRenUserAgree.talsaRenUserAgreeNotice(context);
		}else if (flag==true) {
			TalsaRenLogUtil.i("TalsaRen", "此时不是第一次进入游戏");
			TalsaRenAdstrack.initGet_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID,
					TalsaRen.ActionNameOpen,callbackListener);
		}
		
		
	}

}
