package org.appcelerator.kroll;

import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for the host platform's Kroll runtime: the base class of native proxies.
 */
public class KrollProxy
	implements KrollProxySupport {

	public static <T extends KrollProxy> T createProxy(Class<T> proxyClass, Scriptable rhinoObject, Object[] args, String creationUrl)
	{
		try {
			return proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
