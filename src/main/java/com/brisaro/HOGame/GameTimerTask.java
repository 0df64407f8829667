/*
 * Forwards each run scheduled on a java.util.Timer to the owning GameTimer's tick method.
 */
package com.brisaro.HOGame;

import java.util.TimerTask;

class GameTimerTask extends TimerTask {
	GameTimerTask(GameTimer owner){
		this.owner = owner; 
	}
	GameTimer owner;
	@Override
	public void run() {
        owner.tick();
    }
}
