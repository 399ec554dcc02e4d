package com.rallemex.xpc.preferences;

/**
 * Preference names
 */
public interface XPCPreferenceNames {
	/**
	 * Name of the preference that holds the user's firefox location
	 */
	public static final String FIREFOX_DIR = "ff.dir";
}
