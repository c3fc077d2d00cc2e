package org.appcelerator.kroll;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.tools.shell.Global;

import ti.geoloqi.proxy.LQSessionProxyPrototype;
import ti.geoloqi.proxy.LQTrackerProxyPrototype;

/**
 * Stand-in for the host platform's part: opens a Rhino runtime with the shell's print, registers
 * the module's prototypes as the script constructors LQSessionProxy and LQTrackerProxy, runs an
 * app script and disposes the used prototypes.
 */
public class KrollLauncher
{
	public static void main(String[] args) throws IOException
	{
		String source = Files.readString(Paths.get(args[0]));
		try {
			run(source, args[0]);
		} catch (RhinoException e) {
			System.err.println("Script error: " + e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Runs an app script in a new runtime and returns the value of its last statement as a string.
	 */
	public static String run(String source, String sourceName)
	{
		Context cx = Context.enter();
		try {
			Global scope = new Global(cx);
			KrollProxyPrototype.setupPrototype(scope);
			for (KrollProxyPrototype prototype : new KrollProxyPrototype[] { new LQSessionProxyPrototype(), new LQTrackerProxyPrototype() }) {
				prototype.exportAsJSClass(prototype.getMaxPrototypeId(), scope, false);
			}
			return Context.toString(cx.evaluateString(scope, source, sourceName, 1, null));
		} finally {
			KrollGeneratedBindings.dispose();
			Context.exit();
		}
	}
}
