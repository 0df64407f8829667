package com.google.android.gms.common.api;

/**
 * Part of the Google Play services stand-in (see GoogleApiClient): an OAuth scope that a client
 * asks for.
 */
public class Scope {
	final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
