/*
 * Lazily creates one LemonPlatform and returns it on every call. The public field can also be
 * replaced directly.
 */
package com.brisaro.HOGame;

public class PlatformProvider {
	public static BaseGameActivity instance = null; 
	public static BaseGameActivity getInstance()
	{
		if(instance == null){
			instance = new LemonPlatform();
		}
		
		return instance;
	}
}
