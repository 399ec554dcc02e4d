/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui;

import org.eclipse.swt.graphics.Image;

/** An element of a tree in the IDE's views. */
public interface UIItem {
	UIItem[] NO_CHILDREN = new UIItem[0];

	String getName();

	Image getImage();

	String getDescription();

	Object getParent();

	boolean hasChildren();

	Object[] getChildren();
}
