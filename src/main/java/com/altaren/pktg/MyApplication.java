/*
 * Application subclass that logs an error-level message, then runs the default startup.
 */
package com.altaren.pktg;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		Log.e("lt", "create acmegame");
		super.onCreate();
	}
}
