/*
 * Handler that calls Chartboost.onStart with the given context when it receives message 103; other
 * message codes are ignored.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chartboost.sdk.Chartboost;
import com.talsaren.android.utils.TalsaRenLogUtil;

class TalsaRenChartboostStartHandler extends Handler{
	
	private final Context context;
	
	TalsaRenChartboostStartHandler(Context context){
		this.context=context;
	}
	 @Override
     public void handleMessage(Message msg) {   
         super.handleMessage(msg);   
         switch(msg.what){
         case 103:
        	 TalsaRenLogUtil.i("TalsaRen", "onstart执行");
        	 TalsaRenLogUtil.i("TalsaRen", "chartboost_thread_start:"+Thread.currentThread().getName());
        	 // The cast needs the context passed at construction to be an Activity, otherwise a
        	 // ClassCastException is thrown here.
        	 Chartboost.onStart((Activity) context);
        	 break;
         default:
        	 break;
         }
	 }

}
