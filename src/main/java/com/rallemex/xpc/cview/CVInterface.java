/*
 * Shows one interface, an XPClass, as a node whose tree children follow the prototype chain one
 * step at a time and whose members, offered through JSNode, come from the class's property map.
 * toSource builds the Components interfaces chain and, when some ancestor is a CVClass, places
 * that chain inside the class's call string. Documentation comes from the slot found by name in
 * the Typelib's interface map.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.internal.JSImages;
import com.rallemex.js.internal.views.JSNode;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.ui.UIItem;
import com.rallemex.xpc.model.Typelib;
import com.rallemex.xpc.model.XPClass;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * CVInterface is an interface element in a Components view.
 */
public class CVInterface extends CVElement implements JSNode {
	
	/**
	 * Package-visible so CVClass and CVInterfaces can use the same icon.
	 */
	static Image img = JSImages.get("c.s.js.interface_obj.png"); //$NON-NLS-1$
	
	private XPClass clazz;
	private UIItem[] children;
	private UIItem[] members;
	
	public CVInterface(XPClass clazz) {
		this.clazz = clazz;
	}

	public String getName() {
		return clazz.getFunctionName();
	}

	public Image getImage() {
		return img;
	}
	
	public String toSource(int format) {
		if (3 == format)
			return getName();
		String chain = new StringBuffer("Components.") //$NON-NLS-1$
				.append(Typelib.FIELDS[Typelib.INTERFACES]).append('.').append(getName())
				.toString();
		
		if (2 == format)
			return chain;
		
		// Climbs until it reaches a CVClass or runs past the root, in which case parent ends up
		// null.
		CVElement parent = this;
		do {
			parent = (CVElement) parent.getParent();
		}
		while (!(parent instanceof CVClass) && null != parent);

		if (null != parent) {
			// Example: under class X with format 0 the class gives
			// Components.<classes>["X"].getService(), and inserting before its last character
			// yields ...getService(Components.<interfaces>.IFoo).
			StringBuffer ret = new StringBuffer(parent.toSource(format));
			// insert chain before right parenthesis:
			ret.insert(ret.length() - 1, chain);
			return ret.toString();
		}
		else {
			return chain;			
		}
	}
	
	public String getDocument() {
		ISlot slot = getSlot();
		if (null != slot) {
			Object comment = slot.getData(ISlot.P_COMMENT);
			if (comment instanceof String) 
				return (String) comment;
		}
		return null;
	}

	/**
	 * Looked up by function name in the interface map; it is null when that name is absent.
	 */
	protected ISlot getSlot() {
		return (ISlot) getTypelib().getInterfaces().get(getName());
	}
	
	/**
	 * True only when the prototype is itself an XPClass, which matches the single child that
	 * getChildren builds.
	 */
	public boolean hasChildren() {
		return clazz.getPrototype() instanceof XPClass;
	}
	
	public Object[] getChildren() {
		if (null == children) {
			JSObject prototype = clazz.getPrototype();
			if (prototype instanceof XPClass) {
				children = new CVElement[1];
				CVInterface l_inf = new CVInterface((XPClass) prototype);
				l_inf.setParent(this);
				children[0] = l_inf;
			}
			else {
				children = NO_CHILDREN;
			}
		}
		return children;
	}

	/**
	 * Cached after the first call; each property becomes a CVMember, sorted by CVMember.compareTo
	 * so that constants come first, then fields, then functions.
	 */
	public UIItem[] getMembers() {
		if (null == members) {
			members = NO_CHILDREN;
			Map properties = clazz.getProperties();
			if (null != properties && properties.size() > 0) {
				int i = 0;
				members = new UIItem[properties.size()];
				for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					CVMember mp = new CVMember((String) entry.getKey(), (ISlot) entry.getValue());
					mp.setParent(this);
					members[i++] = mp;
				}
				Arrays.sort(members);
			}
		}
		return members;
	}

	/**
	 * Reports true before getMembers has run, because the count is still unknown, and afterwards
	 * only if at least one member exists.
	 */
	public boolean hasMembers() {
		return null == members || members.length > 0;
	}

}
