/*
 * Handles the Yes button of the base exit dialog by calling quitGame on the game held by the given
 * platform object.
 */
package com.brisaro.HOGame;

import android.content.DialogInterface;

class ExitOkListener implements DialogInterface.OnClickListener{
	
	BaseGameActivity base; 
	ExitOkListener(BaseGameActivity p){base = p;}
	@Override
	public void onClick(DialogInterface dialog,
			int id) {
		base.game.quitGame();
	}
	
}
