/*
 * One property of an interface, built by CVInterface.getMembers from a name and its slot. The
 * slot's flags and object pick the icon, the drag text and the sort order: static slots count as
 * constants, JSFunction objects as methods, and the rest as fields, readonly or not.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.internal.JSImages;
import com.rallemex.js.model.Flags;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSFunction;
import com.rallemex.util.IDragSource;

import org.eclipse.swt.graphics.Image;

/**
 * CVMember is an interface member in a Components view.
 */
public class CVMember extends CVElement implements Comparable {
	
	/**
	 * Created lazily on the first use by a static member, unlike the other icons, which load at
	 * class initialisation.
	 */
	private static Image imgConst = null;
	private static Image imgField = JSImages.get("c.s.js.field_public_obj.gif"); //$NON-NLS-1$
	private static Image imgReadonly = JSImages.get("c.s.js.field_private_obj.gif"); //$NON-NLS-1$
	private static Image imgFunc = JSImages.get("c.s.js.function_obj.gif"); //$NON-NLS-1$
	
	private ISlot slot;
	private String name;
	
	public CVMember(String name, ISlot slot) {
		this.name = name;
		this.slot = slot;
	}

	public String getName() {
		return name;
	}

	/**
	 * Static takes precedence, so a static slot gets the constant icon whatever its object is.
	 */
	public Image getImage() {
		int flags = slot.getFlags();
		if (Flags.isStatic(flags)) {
			if (null == imgConst) {
				imgConst = JSImages.getImage(JSImages.DESC_OBJS_FIELD, 2);
			}
			return imgConst;
		}
		else if (slot.getObject() instanceof JSFunction)
			return imgFunc;
		else			
			return Flags.isReadonly(flags) ? imgReadonly : imgField;
	}
	
	public String toSource(int format) {
		if (3 == format)
			return name;

		// Constants are qualified with the parent's format-2 source; e.g. parent chain
		// Components.<interfaces>.IFoo and name BAR give Components.<interfaces>.IFoo.BAR, and the
		// parent must implement IDragSource.
		if (Flags.isStatic(slot.getFlags())) {
			// member is a class constant
			IDragSource parent = (IDragSource) getParent();
			return new StringBuffer(parent.toSource(2)).append('.').append(name).toString();
		}

		// Functions get "()" appended, so foo becomes foo().
		if (slot.getObject() instanceof JSFunction)
			return new StringBuffer(name).append("()").toString(); //$NON-NLS-1$ 
		
		return name;
	}
	
	public String getDocument() {
		Object comment = slot.getData(ISlot.P_COMMENT);
		if (comment instanceof String) 
			return (String) comment;
		return null;
	}

	protected ISlot getSlot() {
		return slot;
	}

	/**
	 * Puts statics first, then non-function fields, then functions, each group by name; e.g. a
	 * function f, a field b and a static A sort as A, b, f. The argument must be a CVMember, or
	 * the cast throws ClassCastException.
	 */
	public int compareTo(Object obj) {
		CVMember another = (CVMember) obj;
		ISlot aslot = another.slot;
		if (Flags.isStatic(slot.getFlags())) {
			// constants
			if (Flags.isStatic(aslot.getFlags())) {
				return name.compareTo(another.name);
			} else {
				return -1;
			}
		} else if (Flags.isStatic(aslot.getFlags())) {
			return 1;
		} else {
			if (slot.getObject() instanceof JSFunction) {
				if (!(aslot.getObject() instanceof JSFunction)) {
					return 1;
				}
			} else if (aslot.getObject() instanceof JSFunction) {
				return -1;
			}
			// same kind: order by name
			return name.compareTo(another.name);
		}
	}
}
