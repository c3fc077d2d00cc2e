package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Stand-in for the host platform's Kroll runtime: the base proxy prototype, root of every proxy
 * prototype's chain, and the part of a script constructor that builds the new object.
 */
public class KrollProxyPrototype
	extends Proxy {

	private static KrollProxyPrototype proxyPrototype;

	public static KrollProxyPrototype getProxyPrototype()
	{
		return proxyPrototype;
	}

	// Each runtime gets a fresh base prototype, chained to its own Object.prototype.
	public static void setupPrototype(Scriptable scope)
	{
		proxyPrototype = new KrollProxyPrototype();
		proxyPrototype.setParentScope(scope);
		proxyPrototype.setPrototype(ScriptableObject.getObjectPrototype(scope));
	}

	public Scriptable jsConstructor(Scriptable scope, Object[] args)
	{
		try {
			KrollProxyPrototype instance = getClass().getDeclaredConstructor().newInstance();
			instance.setParentScope(scope);
			instance.proxy = instance.createProxy(null, args);
			return instance;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected Scriptable getRhinoObject()
	{
		return this;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] args)
	{
		return KrollProxy.createProxy(KrollProxy.class, getRhinoObject(), args, creationUrl);
	}

	protected int getMaxPrototypeId()
	{
		return 0;
	}

	public String getClassName()
	{
		return "KrollProxy";
	}
}
