/*
 * Exposes an LQSessionProxy to Rhino JavaScript as a prototype object whose script methods forward
 * to the Java proxy. findPrototypeId maps a method name to a numeric id. initPrototypeId registers
 * each id with its name and arity. Script calls come back through execIdCall, which switches on
 * that id and calls the matching wrapper. Each wrapper takes the LQSessionProxy out of thisObj,
 * converts the JavaScript arguments with TypeConverter, and turns any Java failure into a script
 * runtime error. The first plain instance is kept in a static field that acts as the shared
 * prototype until dispose clears it.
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

public class LQSessionProxyPrototype
	extends KrollProxyPrototype {

	/**
	 * Each wrapper logs its own name only when TiConfig.LOGD is on.
	 */
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "LQSessionProxyPrototype";
	/**
	 * Every method registered here carries this tag, and execIdCall uses it to tell these methods
	 * apart from inherited ones.
	 */
	private static final String CLASS_TAG = "LQSessionProxy";

	/**
	 * The shared prototype instance. It is set by the first constructor call of this exact class,
	 * cleared by dispose, and read by getPrototype to build the chain.
	 */
	private static LQSessionProxyPrototype sessionPrototype;

	public static LQSessionProxyPrototype getProxyPrototype()
	{
		return sessionPrototype;
	}

	/**
	 * Once this is cleared, the next plain instance constructed becomes the shared prototype and
	 * is registered again.
	 */
	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		sessionPrototype = null;
	}

	public LQSessionProxyPrototype()
	{
		// The getClass check stops a subclass instance from taking the slot. Only a plain
		// LQSessionProxyPrototype created while the slot is empty is stored and registered.
		if (sessionPrototype == null && getClass().equals(LQSessionProxyPrototype.class)) {
			sessionPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	/**
	 * Builds a two-level chain: the shared prototype points to the base KrollProxyPrototype
	 * prototype, and every other instance points to the shared one. Lookups on an instance
	 * therefore find these session methods before the base ones. After dispose, non-shared
	 * instances return null here.
	 */
	public Scriptable getPrototype()
	{
		if (this == sessionPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		}

		return sessionPrototype;
	}

	protected Class<? extends org.appcelerator.kroll.runtime.rhino.Proxy> getParent()
	{
		return KrollProxyPrototype.class;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] args)
	{
		// Creates an LQSessionProxy bound to this object's Rhino object, passing along the
		// script's constructor arguments and creation URL.
		return KrollProxy.createProxy(LQSessionProxy.class, getRhinoObject(), args, creationUrl);
	}

	public Object getAccessToken(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getAccessToken()");
		}

		// The cast assumes thisObj is a Rhino Proxy wrapping an LQSessionProxy. A receiver of the
		// wrong type throws inside the try and reaches the script as a runtime error, like any
		// other failure.
		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getAccessToken();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		// Context.throwAsScriptRuntimeEx throws, so this line only gives the method a return path.
		return Undefined.instance;
	}

	public Object getUserId(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getUserId()");
		}

		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getUserId();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	public Object getUsername(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getUsername()");
		}

		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.getUsername();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	public Object isAnonymous(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "isAnonymous()");
		}

		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			return x.isAnonymous();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}

		return Undefined.instance;
	}

	public void getRequest(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getRequest()");
		}

		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			// The count is checked before any conversion. For example, getRequest("x", {}) fails
			// with "Expected 3 but got 2". Extra arguments are ignored.
			if (args.length < 3) {
				throw new IllegalArgumentException("getRequest: Invalid number of arguments. Expected 3 but got " + args.length);
			}
			String endpoint;
			// Only the endpoint is converted to a String. params and callback are converted as
			// plain objects and passed on as they are.
			endpoint = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			Object params = TypeConverter.jsObjectToJavaObject(args[1], thisObj);

			Object callback = TypeConverter.jsObjectToJavaObject(args[2], thisObj);

			x.getRequest(endpoint, params, callback);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public void postRequest(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "postRequest()");
		}

		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			if (args.length < 3) {
				throw new IllegalArgumentException("postRequest: Invalid number of arguments. Expected 3 but got " + args.length);
			}
			String endpoint;
			endpoint = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			Object params = TypeConverter.jsObjectToJavaObject(args[1], thisObj);

			Object callback = TypeConverter.jsObjectToJavaObject(args[2], thisObj);

			x.postRequest(endpoint, params, callback);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public void apiRequest(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "apiRequest()");
		}

		try {
			LQSessionProxy x = (LQSessionProxy) ((org.appcelerator.kroll.runtime.rhino.Proxy) thisObj).getProxy();
			// apiRequest takes one more leading argument than getRequest and postRequest. Both
			// method and endpoint are converted to strings, and params and callback to objects.
			if (args.length < 4) {
				throw new IllegalArgumentException("apiRequest: Invalid number of arguments. Expected 4 but got " + args.length);
			}
			String method;
			method = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			String endpoint;
			endpoint = TypeConverter.jsObjectToJavaString(args[1], thisObj);

			Object params = TypeConverter.jsObjectToJavaObject(args[2], thisObj);

			Object callback = TypeConverter.jsObjectToJavaObject(args[3], thisObj);

			x.apiRequest(method, endpoint, params, callback);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * The ids 1 to 8 must agree across findPrototypeId, initPrototypeId and execIdCall, and the
	 * highest id must equal MAX_PROTOTYPE_ID.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_getAccessToken = 2;
	private static final int Id_getUserId = 3;
	private static final int Id_getUsername = 4;
	private static final int Id_isAnonymous = 5;
	private static final int Id_getRequest = 6;
	private static final int Id_postRequest = 7;
	private static final int Id_apiRequest = 8;

	public static final int MAX_PROTOTYPE_ID = 8;
	public static final int MAX_INSTANCE_ID = -1;

	protected int getMaxPrototypeId()
	{
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Narrows the name by its length, and by its first character where needed, to a single
	 * candidate, then checks for an exact match. For example, "getUsername" has length 11 and
	 * starts with 'g', so the candidate is "getUsername" and the result is 4. "getUserXame" gets
	 * the same candidate, fails the match and returns 0. A length with no case leaves X null and
	 * also returns 0.
	 */
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String X = null;
		switch (s.length()) {
			case 9:
				X = "getUserId";
				id = Id_getUserId;
				break;
			case 10:
				int c = s.charAt(0);
				if (c == 'a') {
					X = "apiRequest";
					id = Id_apiRequest;
				} else if (c == 'g') {
					X = "getRequest";
					id = Id_getRequest;
				}
				break;
			case 11:
				switch (s.charAt(0)) {
					case 'i':
						X = "isAnonymous";
						id = Id_isAnonymous;
						break;
					case 'g':
						X = "getUsername";
						id = Id_getUsername;
						break;
					case 'p':
						X = "postRequest";
						id = Id_postRequest;
						break;
					case 'c':
						X = "constructor";
						id = Id_constructor;
						break;
				}
				break;
			case 14:
				X = "getAccessToken";
				id = Id_getAccessToken;
				break;
		}

		// The identity test X != s skips equals when the caller passes the same String instance.
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}

		return id;
	}

	/**
	 * Registers each own id with its script name and arity under CLASS_TAG. The arities of 3 and 4
	 * match the argument checks in the request wrappers. Ids outside 1 to 8 are passed to the
	 * parent class.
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
			case Id_getAccessToken:
				arity = 0;
				name = "getAccessToken";
				break;
			case Id_getUserId:
				arity = 0;
				name = "getUserId";
				break;
			case Id_getUsername:
				arity = 0;
				name = "getUsername";
				break;
			case Id_isAnonymous:
				arity = 0;
				name = "isAnonymous";
				break;
			case Id_getRequest:
				arity = 3;
				name = "getRequest";
				break;
			case Id_postRequest:
				arity = 3;
				name = "postRequest";
				break;
			case Id_apiRequest:
				arity = 4;
				name = "apiRequest";
				break;
			default:
				super.initPrototypeId(id);
				return;
		}

		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Functions without CLASS_TAG belong to a parent prototype and are handled there.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// Walks up the prototype chain to the first LQSessionProxyPrototype. If none is found,
		// thisObj becomes null, and the wrapper's getProxy call then fails inside its try and
		// reaches the script as an error.
		while (thisObj != null && !(thisObj instanceof LQSessionProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		LQSessionProxyPrototype proto = (LQSessionProxyPrototype) thisObj;
		int methodId = f.methodId();
		switch (methodId) {
			case Id_constructor:
				return jsConstructor(scope, args);

			case Id_getAccessToken:
				return getAccessToken(cx, thisObj, args);

			case Id_getUserId:
				return getUserId(cx, thisObj, args);

			case Id_getUsername:
				return getUsername(cx, thisObj, args);

			case Id_isAnonymous:
				return isAnonymous(cx, thisObj, args);

			// The request wrappers are void, so the script receives undefined.
			case Id_getRequest:
				getRequest(cx, thisObj, args);
				return Undefined.instance;

			case Id_postRequest:
				postRequest(cx, thisObj, args);
				return Undefined.instance;

			case Id_apiRequest:
				apiRequest(cx, thisObj, args);
				return Undefined.instance;

			default:
				// An id that carries this tag but is not one of the eight cases throws, with the
				// id as its message.
				throw new IllegalArgumentException(String.valueOf(methodId));
		}
	}

	public String getClassName()
	{
		return CLASS_TAG;
	}
}
