/*
 * Builds the classes category under the Components root, with one CVClass child for each CID value
 * found in the Typelib's class map, in sorted order.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.model.ISlot;
import com.rallemex.ui.UIItem;
import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.model.CID;
import com.rallemex.xpc.model.Typelib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * CVClasses is a classes category in a Components view.
 */
public class CVClasses extends CVElement {
    
	private UIItem[] children;
	
	public CVClasses() {
	}

	public String getName() {
		return XPCMessages.CV_Classes_label;
	}

	public Image getImage() {
		return CVClass.img;
	}
	
	/**
	 * Format 3 gives only the field name, and every other format prefixes it with "Components.".
	 */
	public String toSource(int format) {
		if (3 == format)
			return Typelib.FIELDS[Typelib.CLASSES];
		return new StringBuffer("Components.") //$NON-NLS-1$
			.append(Typelib.FIELDS[Typelib.CLASSES]).toString();
	}

	public boolean hasChildren() {
		return true;
	}

	/**
	 * Slots whose value is not a CID are skipped; if none remain, or the map is empty, the cached
	 * result becomes NO_CHILDREN so the scan is not repeated.
	 */
	public Object[] getChildren() {
		if (null == children) {
			Map classes = getTypelib().getClasses();
			if (classes.size() > 0) {
				List cids = new ArrayList(classes.size());
				for (Iterator iter = classes.values().iterator(); iter.hasNext();) {
					ISlot slot = (ISlot) iter.next();
					Object value = slot.getData(ISlot.P_VALUE);
					if (value instanceof CID)
						cids.add(value);
				}
				if (cids.size() > 0) {
					// The array is sized after filtering, so it never holds empty slots for
					// skipped entries.
					children = new CVElement[cids.size()];
					// Order comes from the natural ordering of CID.
					Collections.sort(cids);
					for (int i = 0; i < cids.size(); i++) {
						CVClass l_child = new CVClass((CID) cids.get(i));
						l_child.setParent(this);
						children[i] = l_child;
					}
				}
			}
			if (null == children) 
				children = NO_CHILDREN;
		}
		
		return children;
	}
}
