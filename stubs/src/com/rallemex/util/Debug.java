/* Stand-in for the maker's utility library, which cannot be had. */
package com.rallemex.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** Warnings go to the Eclipse log (System.err outside OSGi); debug output only in debug mode. */
public class Debug {

	public static void warn(Object o) {
		log(IStatus.WARNING, o);
	}

	public static void debug(Object o) {
		if (Platform.isRunning() ? Platform.inDebugMode() : Boolean.getBoolean("osgi.debug")) //$NON-NLS-1$
			log(IStatus.INFO, o);
	}

	private static void log(int severity, Object o) {
		Throwable t = o instanceof Throwable ? (Throwable) o : null;
		if (Platform.isRunning())
			ILog.of(Debug.class).log(new Status(severity, Debug.class, String.valueOf(o), t));
		else if (null != t)
			t.printStackTrace();
		else
			System.err.println(o);
	}
}
