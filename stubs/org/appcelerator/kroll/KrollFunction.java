package org.appcelerator.kroll;

/**
 * Stand-in for the host platform's Kroll runtime: a script function as native code sees it.
 */
public interface KrollFunction {
	void call(Object[] args);
}
