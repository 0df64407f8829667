/*
 * Accepts log messages, with or without an exception, and discards them, since both bodies are
 * empty.
 */
package com.brisaro.HOGame;

class Logger {
	public static void log(String message,Exception e)
	{
	}
	
	public static void log(String message)
	{
	}
	
	
}
