package org.appcelerator.kroll.common;

/**
 * Stand-in for the host platform's log: debug lines go to standard error.
 */
public class Log
{
	public static void d(String tag, String message)
	{
		System.err.println("D/" + tag + ": " + message);
	}
}
