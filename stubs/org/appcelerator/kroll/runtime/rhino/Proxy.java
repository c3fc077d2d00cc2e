package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.IdScriptableObject;

/**
 * Stand-in for the host platform's Kroll runtime: the script object that holds a native proxy.
 */
public abstract class Proxy
	extends IdScriptableObject {

	protected KrollProxySupport proxy;

	public KrollProxySupport getProxy()
	{
		return proxy;
	}
}
