/*
 * Keeps the running activator in a static field from start until stop, so getDefault and log can
 * reach it. log records a throwable as an error status under PLUGIN_ID, and needs the plug-in
 * started because it goes through getDefault.
 */
package com.rallemex.xpc.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator.
 */
public class XPCPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.rallemex.js.xpc"; //$NON-NLS-1$

	private static XPCPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static XPCPlugin getDefault() {
		return plugin;
	}

	public static void log(Throwable t) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t));
	}
}
