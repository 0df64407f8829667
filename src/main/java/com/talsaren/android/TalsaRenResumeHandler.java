/*
 * Handler for resume-time work. Message 106 activates Facebook app-event logging with the ad ID
 * from TalsaRenAdstrack and logs an activate-app event. Message 112 forwards the resume to
 * Chartboost.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

class TalsaRenResumeHandler extends Handler{
	
	private final Context context;
	
	TalsaRenResumeHandler(Context context){
		this.context=context;
	}
	
	@Override
    public void handleMessage(Message msg) {   
        super.handleMessage(msg);   
        switch(msg.what){
        case 106:
        	// Skipped when no Facebook ad ID has been set, so nothing is sent to Facebook.
        	if (TalsaRenAdstrack.AdId_fb != null) {
				 TalsaRenLogUtil.i("TalsaRen", "fb ad begin.");
				 TalsaRenLogUtil.i("TalsaRen", "fb ad_id:"+ TalsaRenAdstrack.AdId_fb);
				 AppEventsLogger.activateApp(context, TalsaRenAdstrack.AdId_fb);
					AppEventsLogger.newLogger(context).logEvent("fb_mobile_activate_app");
				 }
        		break;
        case 112:
        	TalsaRenLogUtil.i("TalsaRen", "开始进入onResume()方法");
        	// Needs the constructor's context to be an Activity; execution then falls into
        	// default, which only breaks.
        	Chartboost.onResume((Activity)context);
        default:
        	break;
        }
	}

}
