/*
 * Receives the SDK init result and stores it in platform.sdkReady, which loginLemon checks before
 * opening the login center. Code 0 sets the flag to true. Any other code sets it to false, so a
 * failed later init also blocks logins. Both outcomes are logged.
 */
package com.brisaro.HOGame;

import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

class InitCallbackListener implements TalsaRen.IInitCallbackListener{
	LemonPlatform platform;
	InitCallbackListener(LemonPlatform p){platform = p;} 
	@Override
	public void onComplete(int code, String msg) {
		Log.e("sampleco","code:"+ code);
        Log.e("sampleco","message:"+ msg);
    	if(code == 0){
    		
    		platform.sdkReady = true;
    		TalsaRenLogUtil.i(LemonPlatform.TAG, "初始化成功");
			// Logs the name of the thread that delivered the init result.
			TalsaRenLogUtil.i(LemonPlatform.TAG, Thread.currentThread().getName());
			
    		
    	}
    	else{
    		
    		platform.sdkReady = false;
    		TalsaRenLogUtil.i(LemonPlatform.TAG, "初始化失败");	
    	}
		
	}
}
