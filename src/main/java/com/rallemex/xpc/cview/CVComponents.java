/*
 * Root of the Components view tree and the only node here that holds the Typelib, which every
 * descendant reaches by walking parents through CVElement.getTypelib. Its three children are the
 * classes, interfaces and results categories, created once on first request. The flat layout flag
 * is kept here and pushed down to the interfaces category, the only child whose contents depend on
 * it, and getFlatNodes reports that category as the node affected by the layout.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.internal.JSImages;
import com.rallemex.js.internal.views.IFlatNode;
import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.model.Typelib;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class CVComponents extends CVElement implements IFlatNode {
	
	private CVElement[] children;
	private Typelib typelib;
	private boolean isFlatLayout;
	
	public CVComponents(Typelib typelib) {
		this.typelib = typelib;
	}
	
	/**
	 * Overrides the parent walk so that it ends here.
	 */
	protected Typelib getTypelib() {
		return typelib;
	}
	
	public String getName() {
		return XPCMessages.CV_Components_label;
	}

	public Image getImage() {
		return JSImages.get("c.s.js.event_obj.gif"); //$NON-NLS-1$
	}
	
	public String toSource(int format) {
		return Typelib.Components;
	}

	public boolean hasChildren() {
		return true;
	}

	public Object[] getChildren() {
		if (null == children) {
			children = new CVElement[3];
			children[0] = new CVClasses();
			CVInterfaces interfaces;
			children[1] = interfaces = new CVInterfaces();
			children[2] = new CVResults();

			// Copies a flag that may have been set before the children existed, since setFlat only
			// forwards to children already built.
			interfaces.setFlatLayout(isFlatLayout);
			for (int i = 0; i < children.length; i++) 
				children[i].setParent(this);
		}
		return children;		
	}

	
	/**
	 * An unchanged value does nothing; otherwise the interfaces child drops its cached children so
	 * they are rebuilt in the new layout.
	 */
	public void setFlat(boolean flat) {
		if (isFlatLayout == flat)
			return;
		isFlatLayout = flat;
		if (null != children) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof CVInterfaces)
					((CVInterfaces) children[i]).setFlatLayout(flat);
			}
		}
	}

	/**
	 * Returns null until getChildren has run, and afterwards an array holding the interfaces
	 * category.
	 */
	public Object[] getFlatNodes() {
		if (null != children) {
			List roots = new ArrayList(4);
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof CVInterfaces)
					roots.add(children[i]);
			}
			if (roots.size() > 0)
				return roots.toArray();
		}
		return null;
	}
}
