package com.brisaro.HOGame;

import java.util.Timer;

/**
 * Drives the engine: a timer thread that runs one engine step on the main thread per tick.
 */
class GameTimer {
	/**
	 * 100 ms gives ten engine steps a second, and the first step comes 100 ms after start.
	 */
	private static final long PERIOD = 100;

	private final GameApp game;
	private Timer timer;

	GameTimer(GameApp game) {
		this.game = game;
	}

	void start() {
		// A daemon thread, so the timer never keeps the process alive.
		timer = new Timer("GameTimer", true);
		timer.schedule(new GameTimerTask(this), PERIOD, PERIOD);
	}

	void stop() {
		// A cancelled Timer cannot be rescheduled, so start always makes a new one.
		timer.cancel();
	}

	void tick() {
		// Steps run only on the main thread, so the engine and the UI callbacks never run at once.
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameApp.engine.step();
			}
		});
	}
}
