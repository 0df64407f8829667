package com.chartboost.sdk;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Chartboost ad SDK: it records the session calls that it is told and shows no
 * ads.
 */
public class Chartboost {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void onStart(Activity activity) {
		calls.add("onStart " + activity.getLocalClassName());
	}

	public static void onResume(Activity activity) {
		calls.add("onResume " + activity.getLocalClassName());
	}
}
