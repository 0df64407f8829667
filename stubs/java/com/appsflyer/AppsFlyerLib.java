package com.appsflyer;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer attribution SDK: it records each event and sends nothing.
 */
public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static final List<String> events = new CopyOnWriteArrayList<String>();

	private String currencyCode;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void trackEvent(Context context, String name, Map<String, Object> values) {
		events.add(name + " " + currencyCode + " " + values);
	}
}
