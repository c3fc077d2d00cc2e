/*
 * Exposes an LQTrackerProxy to Rhino JavaScript in the same way: script method names resolve to
 * ids, the ids are registered with name and arity, and calls are dispatched back through
 * execIdCall. Each wrapper takes the LQTrackerProxy out of thisObj, converts a profile argument to
 * a String where one is needed, and returns the proxy's result. Any Java failure is turned into a
 * script runtime error. A static field holds the shared prototype instance, which is set by the
 * first plain construction and cleared by dispose.
 */
package ti.geoloqi.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class LQTrackerProxyPrototype
	extends KrollProxyPrototype {

	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "LQTrackerProxyPrototype";
	private static final String CLASS_TAG = "LQTrackerProxy";

	/**
	 * The shared tracker prototype. getPrototype links every other instance to it, and dispose
	 * resets it so the next plain instance takes its place.
	 */
	private static LQTrackerProxyPrototype trackerPrototype;

	public static LQTrackerProxyPrototype getProxyPrototype()
	{
		return trackerPrototype;
	}

	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		trackerPrototype = null;
	}

	public LQTrackerProxyPrototype()
	{
		// Subclass instances, and any instance built while the slot is filled, are neither stored
		// nor registered.
		if (trackerPrototype == null && getClass().equals(LQTrackerProxyPrototype.class)) {
			trackerPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	/**
	 * The shared instance links to the base KrollProxyPrototype prototype, and any other instance
	 * links to the shared one. That instance is null after dispose.
	 */
	public Scriptable getPrototype()
	{
		if (this == trackerPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		}

		return trackerPrototype;
	}

	protected Class<? extends org.appcelerator.kroll.runtime.rhino.Proxy> getParent()
	{
		return KrollProxyPrototype.class;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] args)
	{
		// The script's constructor arguments and creation URL go into a new LQTrackerProxy tied to
		// this object's Rhino object.
		return KrollProxy.createProxy(LQTrackerProxy.class, getRhinoObject(), args, creationUrl);
	}

	public Object canSwitchToProfile(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "canSwitchToProfile()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			// Needs at least one argument. canSwitchToProfile() fails with "Expected 1 but got 0",
			// and any arguments after the first are ignored.
			if (args.length < 1) {
				throw new IllegalArgumentException("canSwitchToProfile: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String profile;
			// The profile is converted to a String before the proxy is asked about it.
			profile = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			return x.canSwitchToProfile(profile);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		// Context.throwAsScriptRuntimeEx throws, so this line only gives the method a return path.
		return Undefined.instance;
	}

	public Object getStatus(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getStatus()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getStatus();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	public Object getDateOfLastLocationUpdate(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getDateOfLastLocationUpdate()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getDateOfLastLocationUpdate();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	/**
	 * Has no result. execIdCall returns undefined to the script after this call.
	 */
	public void uploadLocationQueueIfNecessary(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "uploadLocationQueueIfNecessary()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			x.uploadLocationQueueIfNecessary();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * setProfile returns whatever LQTrackerProxy.setProfile returns, so scripts receive a value
	 * from it. It shares the argument check and string conversion with canSwitchToProfile.
	 */
	public Object setProfile(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setProfile()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setProfile: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String profile;
			profile = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			return x.setProfile(profile);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	public Object getProfile(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getProfile()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getProfile();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	public Object getDateOfLastSyncedLocationUpdate(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getDateOfLastSyncedLocationUpdate()");
		}

		try {
			LQTrackerProxy x = (LQTrackerProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getDateOfLastSyncedLocationUpdate();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	/**
	 * These ids must match the cases in findPrototypeId, initPrototypeId and execIdCall, and
	 * MAX_PROTOTYPE_ID must stay at the highest one.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_canSwitchToProfile = 2;
	private static final int Id_getStatus = 3;
	private static final int Id_getDateOfLastLocationUpdate = 4;
	private static final int Id_uploadLocationQueueIfNecessary = 5;
	private static final int Id_setProfile = 6;
	private static final int Id_getProfile = 7;
	private static final int Id_getDateOfLastSyncedLocationUpdate = 8;

	public static final int MAX_PROTOTYPE_ID = 8;
	public static final int MAX_INSTANCE_ID = -1;

	protected int getMaxPrototypeId()
	{
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Picks one candidate name by length, and by first character where needed, then requires an
	 * exact match. For example, "setProfile" has length 10 and starts with 's', so it resolves to
	 * 6. A 10-character name starting with another letter leaves X null and returns 0. Every
	 * length-11 name is compared only with "constructor".
	 */
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String X = null;
		switch (s.length()) {
			case 9:
				X = "getStatus";
				id = Id_getStatus;
				break;
			case 10:
				int c = s.charAt(0);
				if (c == 'g') {
					X = "getProfile";
					id = Id_getProfile;
				} else if (c == 's') {
					X = "setProfile";
					id = Id_setProfile;
				}
				break;
			case 11:
				X = "constructor";
				id = Id_constructor;
				break;
			case 18:
				X = "canSwitchToProfile";
				id = Id_canSwitchToProfile;
				break;
			case 27:
				X = "getDateOfLastLocationUpdate";
				id = Id_getDateOfLastLocationUpdate;
				break;
			case 30:
				X = "uploadLocationQueueIfNecessary";
				id = Id_uploadLocationQueueIfNecessary;
				break;
			case 33:
				X = "getDateOfLastSyncedLocationUpdate";
				id = Id_getDateOfLastSyncedLocationUpdate;
				break;
		}

		// A candidate that differs from the requested name resets the id to 0, so lookup falls
		// through to the parent.
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}

		return id;
	}

	/**
	 * Arity is 1 for the two profile-taking methods and 0 for the rest. Unknown ids are passed to
	 * the parent class.
	 */
	protected void initPrototypeId(int id)
	{
		String name = "";
		int arity = 0;

		switch (id) {
			case Id_constructor:
				arity = 0;
				name = "constructor";
				break;
			case Id_canSwitchToProfile:
				arity = 1;
				name = "canSwitchToProfile";
				break;
			case Id_getStatus:
				arity = 0;
				name = "getStatus";
				break;
			case Id_getDateOfLastLocationUpdate:
				arity = 0;
				name = "getDateOfLastLocationUpdate";
				break;
			case Id_uploadLocationQueueIfNecessary:
				arity = 0;
				name = "uploadLocationQueueIfNecessary";
				break;
			case Id_setProfile:
				arity = 1;
				name = "setProfile";
				break;
			case Id_getProfile:
				arity = 0;
				name = "getProfile";
				break;
			case Id_getDateOfLastSyncedLocationUpdate:
				arity = 0;
				name = "getDateOfLastSyncedLocationUpdate";
				break;
			default:
				super.initPrototypeId(id);
				return;
		}

		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Only functions tagged LQTrackerProxy are dispatched here; all others go to the parent
		// class.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// Climbs from the receiver to the nearest LQTrackerProxyPrototype on its chain. If there
		// is none, thisObj ends as null and the wrapper's call fails inside its own try.
		while (thisObj != null && !(thisObj instanceof LQTrackerProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		LQTrackerProxyPrototype proto = (LQTrackerProxyPrototype) thisObj;
		int methodId = f.methodId();
		switch (methodId) {
			case Id_constructor:
				return jsConstructor(scope, args);

			case Id_canSwitchToProfile:
				return canSwitchToProfile(cx, thisObj, args);

			case Id_getStatus:
				return getStatus(cx, thisObj, args);

			case Id_getDateOfLastLocationUpdate:
				return getDateOfLastLocationUpdate(cx, thisObj, args);

			case Id_uploadLocationQueueIfNecessary:
				uploadLocationQueueIfNecessary(cx, thisObj, args);
				return Undefined.instance;

			// Unlike uploadLocationQueueIfNecessary, setProfile's result goes back to the script.
			case Id_setProfile:
				return setProfile(cx, thisObj, args);

			case Id_getProfile:
				return getProfile(cx, thisObj, args);

			case Id_getDateOfLastSyncedLocationUpdate:
				return getDateOfLastSyncedLocationUpdate(cx, thisObj, args);

			default:
				// Any other id with this tag throws, with the number as its message.
				throw new IllegalArgumentException(String.valueOf(methodId));
		}
	}

	public String getClassName()
	{
		return CLASS_TAG;
	}
}
