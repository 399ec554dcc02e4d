/* Stand-in for the maker's JavaScript UI, which cannot be had. */
package com.rallemex.js.internal.views;

import com.rallemex.ui.UIItem;

/** A tree node that also lists members. */
public interface JSNode {
	UIItem[] getMembers();

	boolean hasMembers();
}
