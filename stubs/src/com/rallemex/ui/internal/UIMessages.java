/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.internal;

public class UIMessages {
	public static String Browse_text = "&Browse..."; //$NON-NLS-1$
}
