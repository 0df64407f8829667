/*
 * Handles the Yes button of LemonPlatform's exit dialog by calling finish directly on the game
 * activity.
 */
package com.brisaro.HOGame;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener{
	LemonPlatform platform; 
	FinishListener(LemonPlatform p){platform = p;} 
	@Override
	public void onClick(DialogInterface dialog,
			int id) {
		platform.game.finish();
	}
	
}
