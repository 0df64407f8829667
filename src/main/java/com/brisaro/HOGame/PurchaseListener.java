/*
 * Logs the purchase result and stamps platform.lastPayTime with the current epoch second. Because
 * this happens for every result whatever its code, each result starts the 3-second block in
 * startPayment.
 */
package com.brisaro.HOGame;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

class PurchaseListener implements TalsaRen.IGoogleInAppPurchaseV3Listener{
	
	LemonPlatform platform; 
	PurchaseListener(LemonPlatform p){platform = p;} 
	@Override
	public void onComplete(int code, String msg) {
		TalsaRenLogUtil.i(LemonPlatform.TAG, "code:" + code);
		TalsaRenLogUtil.i(LemonPlatform.TAG, "msg:" + msg);
		
		
		platform.lastPayTime = System.currentTimeMillis() / 1000;
		
	}
}
