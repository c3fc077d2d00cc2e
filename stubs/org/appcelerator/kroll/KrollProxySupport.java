package org.appcelerator.kroll;

/**
 * Stand-in for the host platform's Kroll runtime: the type of a native proxy behind a script
 * object.
 */
public interface KrollProxySupport {
}
