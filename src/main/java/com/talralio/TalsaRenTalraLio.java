/*
 * Holds shared string constants: channel names for sign-in, store, ad and attribution
 * integrations, plus OAuth redirect and scope values. Every field except googleRedirectUri is
 * non-final, so any code can reassign them at runtime.
 */
package com.talralio;

public class TalsaRenTalraLio {
	public static String segment = "DefaultTalraLio";
	public static String googleplus_channel = "googleplus";
	public static String facebook_channel = "facebook";
	public static String googleplay_channel = "googleplay";
	public static final String googleRedirectUri ="http://localhost";
	/**
	 * Two scope names in one space-separated string.
	 */
	public static String googleScope = "email profile";
	public static String Nstore_channel ="Nstore";
	public static String TstoreAppID_Channel="TstoreAppId"; 
	public static String TstoreEnvironment_channel="TstoreEnvironment"; 
	public static String inmobi_channel = "inmobi"; 
	public static String chartboost_channel = "chartboost"; 
	public static String appsFlyer_channel = "appsFlyer"; 
}
