/*
 * Interfaces category under the root, listing either every interface alphabetically in flat layout
 * or the Typelib's folder hierarchy as CVFolder nodes. The layout flag comes from CVComponents,
 * and changing it clears the cached children so the next getChildren call rebuilds them.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.SlotWrapper;
import com.rallemex.ui.UIItem;
import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.model.Typelib;
import com.rallemex.xpc.model.XPClass;
import com.rallemex.xpc.model.XPFolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * CVInterfaces is an interfaces category in a Components view.
 */
public class CVInterfaces extends CVElement {
	
	private UIItem[] children;
	private boolean isFlatLayout;
	
	public CVInterfaces() {
	}

	public String getName() {
		return XPCMessages.CV_Interfaces_label;
	}

	public Image getImage() {
		return CVInterface.img;
	}
	
	public String toSource(int format) {
		if (3 == format)
			return Typelib.FIELDS[Typelib.INTERFACES];
		return new StringBuffer("Components.") //$NON-NLS-1$
				.append(Typelib.FIELDS[Typelib.INTERFACES]).toString();
	}

	public void setFlatLayout(boolean flat) {
		if (isFlatLayout == flat)
			return;
		isFlatLayout = flat;
		// Clearing the cache is what makes the new layout take effect on the next getChildren
		// call.
		children = null;
	}
	
	public boolean hasChildren() {
		return true;
	}

	public Object[] getChildren() {
		if (null == children) {
			// In flat layout the names are sorted so nodes appear alphabetically; each map value
			// must be a SlotWrapper whose prototype is an XPClass.
			if (isFlatLayout) {
				Map iflist = getTypelib().getInterfaces();
				if (iflist.size() > 0) {
					String[] names = new String[iflist.size()];
					iflist.keySet().toArray(names);
					Arrays.sort(names);
					children = new CVElement[iflist.size()];
					for (int i = 0; i < names.length; i++) {
						JSObject prototype = ((SlotWrapper) iflist.get(names[i])).getPrototype();
						CVElement l_inf = new CVInterface((XPClass) prototype);
						l_inf.setParent(this);
						children[i] = l_inf;
					}
				}
			}
			else {
				// In tree layout the folder order is kept as the Typelib gives it, and each
				// CVFolder adds the interfaces under it.
				List folders = getTypelib().getFolders();
				if (folders.size() > 0) {
					children = new CVElement[folders.size()];
					for (int i = 0; i < children.length; i++) {
						CVFolder l_folder = new CVFolder((XPFolder) folders.get(i));
						l_folder.setParent(this);
						children[i] = l_folder;
					}
				}
			}
			// An empty map or an empty folder list leaves children null, so it is set to
			// NO_CHILDREN to mark the result as computed.
			if (null == children)
				children = NO_CHILDREN;
		}
		return children;
	}
}
