/*
 * Runs the game in an activity whose content is a plain black view. onCreate fetches the platform
 * singleton, gives it this activity, builds the engine around it and starts the timer that steps
 * the engine. Each lifecycle callback, activity result and new intent goes to the platform after
 * the superclass call. onDestroy is the exception: it stops the timer and tears down the platform
 * before the superclass. The engine is static so the timer and the static native callback can
 * reach it.
 */
package com.brisaro.HOGame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The game's activity: it hands the platform to the engine, runs the engine's timer and forwards
 * the lifecycle to the platform.
 */
public class GameApp extends Activity {

	/**
	 * Null until the first onCreate, and each onCreate replaces it, so a native callback that
	 * arrives before then finds no engine.
	 */
	static GameEngine engine;

	private BaseGameActivity platform;
	private GameTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View surface = new View(this);
		surface.setBackgroundColor(Color.BLACK);
		setContentView(surface);
		platform = PlatformProvider.getInstance();
		platform.setGame(this);
		engine = new GameEngine(platform);
		timer = new GameTimer(this);
		timer.start();
	}

	public String localize(String key) {
		// getIdentifier returns 0 when no string resource is named key, and getString(0) then
		// throws Resources.NotFoundException.
		return getString(getResources().getIdentifier(key, "string", getPackageName()));
	}

	public void quitGame() {
		platform.onCleanup();
		finish();
	}

	/**
	 * Native bridge: the player agreed to the resource download.
	 */
	public void ncallback_8f5798509bc86eeb660201c67bddfc93(int code, int agreed) {
		engine.onDownloadAgree(code, agreed);
	}

	/**
	 * Native bridge: the login result.
	 */
	public static void ncallback_1a9d7dd0cb9454bc6e0c06d25d66638c(String userId, String arg1, String arg2, String sign) {
		engine.onLogin(userId, arg1, arg2, sign);
	}

	@Override
	protected void onStart() {
		super.onStart();
		platform.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		platform.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		platform.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		platform.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		platform.onStop();
	}

	@Override
	protected void onDestroy() {
		timer.stop();
		platform.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platform.handleResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		platform.handleIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity stays open unless the platform ends it.
		platform.confirmExit();
	}
}
