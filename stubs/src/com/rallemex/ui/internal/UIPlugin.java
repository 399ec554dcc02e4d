/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;

public class UIPlugin {
	public static void log(IStatus status) {
		ILog.of(UIPlugin.class).log(status);
	}
}
