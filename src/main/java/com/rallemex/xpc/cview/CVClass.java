/*
 * Shows one component class from the type library as a tree node, driven by a CID whose name and
 * interface names supply the label, the source text and the children. toSource builds a Components
 * classes lookup string, optionally followed by a getService or createInstance call, and
 * CVInterface children reuse that string when building their own. Children are built once, on the
 * first getChildren call, by resolving each listed interface name in the Typelib reached through
 * the parent chain.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.internal.JSImages;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.SlotWrapper;
import com.rallemex.ui.UIItem;
import com.rallemex.xpc.model.CID;
import com.rallemex.xpc.model.Typelib;
import com.rallemex.xpc.model.XPClass;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * CVClass is a class element in a Components view.
 */
public class CVClass extends CVElement {
	
	/**
	 * Package-visible so CVClasses can show the same icon for its category.
	 */
	static Image img = JSImages.get("c.s.js.class_obj.gif"); //$NON-NLS-1$
	
	private CID cid;
	private UIItem[] children;
	
	public CVClass(CID cid) {
		this.cid = cid;
	}

	public String getName() {
		return cid.name;
	}

	public Image getImage() {
		return img;
	}
	
	/**
	 * Format 3 gives the bare class name, 0 and 1 append a call to the lookup chain, and any other
	 * value returns the chain alone; e.g. name "X" with format 0 gives Components.<classes
	 * field>["X"].getService().
	 */
	public String toSource(int format) {
		if (3 == format)
			return cid.name;

		String chain = new StringBuffer("Components.") //$NON-NLS-1$
				.append(Typelib.FIELDS[Typelib.CLASSES]).append('[').append('\"')
				.append(cid.name).append('\"').append(']').toString();
		if (0 == format)
			return new StringBuffer(chain).append(".getService()").toString(); //$NON-NLS-1$
		if (1 == format)
			return new StringBuffer(chain).append(".createInstance()").toString(); //$NON-NLS-1$
		return chain;
	}

	public boolean hasChildren() {
		String[] infs = cid.interfaces;
		return null != infs && infs.length > 0;		
	}

	/**
	 * The node must already hang under a CVComponents, because getTypelib is null otherwise; the
	 * built array is cached, so later Typelib changes are not picked up.
	 */
	public Object[] getChildren() {
		if (null == children) {
			String[] infs = cid.interfaces;
			if (null == infs || infs.length <= 0) 
				return children = NO_CHILDREN;
			
			Map interfaces = getTypelib().getInterfaces();
			children = new CVElement[infs.length];
			for (int i = 0; i < infs.length; i++) {
				CVElement l_child = null;
				ISlot slot = (ISlot) interfaces.get(infs[i]);
				// A name missing from the map, or one whose prototype is not an XPClass, falls
				// back to a plain CVItem with the interface icon, so each listed interface name
				// still gets one row.
				if (slot instanceof SlotWrapper) {
					JSObject prototype = ((SlotWrapper) slot).getPrototype();
					if (prototype instanceof XPClass) {
						l_child = new CVInterface((XPClass) prototype);
					}
				}
				if (null == l_child) {
					CVItem slot_item;
					l_child = slot_item = new CVItem();
					slot_item.setName(infs[i]);
					slot_item.setImage(CVInterface.img);
				}
				l_child.setParent(this);
				children[i] = l_child;
			}
		}
		
		return children;
	}
}
