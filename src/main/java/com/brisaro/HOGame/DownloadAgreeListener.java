/*
 * Reacts to the SDK's resource-download consent result. Code 0 reports (0,1) to the game's
 * callback. Any other code shuts down the SDK through platform.onDestroy and then finishes the
 * game.
 */
package com.brisaro.HOGame;

import com.talsaren.android.TalsaRen;

class DownloadAgreeListener implements TalsaRen.ILMRescourseDownAgree{
	
	LemonPlatform platform =  null;
	DownloadAgreeListener(LemonPlatform p){platform = p;} 
	@Override
	public void onComplete(int code, String msg) {
		if(code == 0)
		{
			platform.game.ncallback_8f5798509bc86eeb660201c67bddfc93(0,1);
		}
		else
		{
			platform.onDestroy();
			platform.game.finish();
		}
		
	}
}
