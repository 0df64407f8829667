/*
 * On login code 0, parses jsonInfo and passes user_id and sign to GameApp's static callback, then
 * calls TalsaRen.GoogleLeaderboards. Bad JSON or a missing key is printed and skips both calls.
 * Other codes are only logged.
 */
package com.brisaro.HOGame;

import android.util.Log;

import com.talsaren.android.TalsaRen;

import org.json.JSONObject;

class LoginListener implements TalsaRen.ILemonLoginCenterListener{
	
	LemonPlatform platform; 
	LoginListener(LemonPlatform p){platform = p;} 
	@Override
	public void onComplete(String type, int code, String msg,
			String jsonInfo) {
		
		if(code == 0){

			try {
				JSONObject obj = new JSONObject(jsonInfo);
				GameApp.ncallback_1a9d7dd0cb9454bc6e0c06d25d66638c(obj.getString("user_id"), "", "",obj.getString("sign"));
				TalsaRen.GoogleLeaderboards(platform.game);
 			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			Log.e(LemonPlatform.TAG,"samplecologin error!--code"+code+"--message:"+msg);	
		}
		
	}
}
