package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Facebook's app events logger: it records each event and sends nothing.
 */
public class AppEventsLogger {
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public static void activateApp(Context context, String appId) {
		events.add("activateApp " + appId);
	}

	/**
	 * Ignores the context; every logger writes to the one static events list.
	 */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String name) {
		events.add(name);
	}

	public void logEvent(String name, double value, Bundle parameters) {
		events.add(name + " " + value + " " + parameters);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		events.add("purchase " + amount + " " + currency.getCurrencyCode());
	}
}
