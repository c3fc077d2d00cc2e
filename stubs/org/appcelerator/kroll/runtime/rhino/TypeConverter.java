package org.appcelerator.kroll.runtime.rhino;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Stand-in for the host platform's Kroll runtime: converts script values to Java values for native
 * proxies, and back for what they hand to script functions.
 */
public class TypeConverter
{
	public static String jsObjectToJavaString(Object value, Scriptable scope)
	{
		return value == null || value instanceof Undefined ? null : Context.toString(value);
	}

	public static Object jsObjectToJavaObject(Object value, Scriptable scope)
	{
		if (value == null || value instanceof Undefined) {
			return null;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Function) {
			Function function = (Function) value;
			Scriptable topScope = ScriptableObject.getTopLevelScope(scope);
			return (KrollFunction) args -> ContextFactory.getGlobal().call(cx -> function.call(cx, topScope, topScope, Arrays.stream(args).map(arg -> javaObjectToJsObject(arg, topScope)).toArray()));
		}
		if (value instanceof NativeArray) {
			return Arrays.stream(((NativeArray) value).toArray()).map(element -> jsObjectToJavaObject(element, scope)).toArray();
		}
		// In this stub a script object that holds a native proxy, such as one built by
		// LQSessionProxy, becomes a map of its properties, unlike the Kroll runtime, which passes
		// the native proxy itself.
		if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			Map<String, Object> map = new HashMap<>();
			for (Object id : object.getIds()) {
				map.put(id.toString(), jsObjectToJavaObject(ScriptableObject.getProperty(object, id.toString()), scope));
			}
			return map;
		}
		return value;
	}

	// Runs inside a call of a script function, on the context of the calling thread.
	private static Object javaObjectToJsObject(Object value, Scriptable scope)
	{
		if (value instanceof List) {
			Object[] array = ((List<?>) value).stream().map(element -> javaObjectToJsObject(element, scope)).toArray();
			return Context.getCurrentContext().newArray(scope, array);
		}
		if (value instanceof Map) {
			Scriptable object = Context.getCurrentContext().newObject(scope);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				ScriptableObject.putProperty(object, entry.getKey().toString(), javaObjectToJsObject(entry.getValue(), scope));
			}
			return object;
		}
		return value;
	}
}
