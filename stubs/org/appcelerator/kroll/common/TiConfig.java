package org.appcelerator.kroll.common;

/**
 * Stand-in for the host platform's configuration: debug logging is on when the system property
 * kroll.debug is true.
 */
public class TiConfig
{
	public static final boolean LOGD = Boolean.getBoolean("kroll.debug");
}
