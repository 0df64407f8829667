package com.google.android.gms.common.api;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): an API that a client asks for.
 */
public class Api {
	final String name;

	public Api(String name) {
		this.name = name;
	}
}
