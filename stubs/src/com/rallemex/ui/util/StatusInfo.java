/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.util;

import org.eclipse.core.runtime.Status;

public class StatusInfo extends Status {
	public StatusInfo(int severity, String pluginId, String message) {
		super(severity, pluginId, message);
	}
}
