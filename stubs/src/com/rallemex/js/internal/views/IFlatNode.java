/* Stand-in for the maker's JavaScript UI, which cannot be had. */
package com.rallemex.js.internal.views;

/** A tree node whose children can be shown flat instead of nested. */
public interface IFlatNode {
	void setFlat(boolean flat);

	/** The nodes whose children change with the layout, or null. */
	Object[] getFlatNodes();
}
