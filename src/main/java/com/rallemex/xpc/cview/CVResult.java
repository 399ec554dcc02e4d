/*
 * Leaf node for one result code name under CVResults; format 3 gives the bare name and any other
 * format the qualified Components results path.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.internal.JSImages;
import com.rallemex.xpc.model.Typelib;

import org.eclipse.swt.graphics.Image;

/**
 * CVResult is a result code in a Components view.
 */
public class CVResult extends CVElement {

	/**
	 * Package-visible so CVResults reuses it as the category icon.
	 */
	static Image image = JSImages.get("c.s.js.event_obj.gif"); //$NON-NLS-1$
	
	private String name;
	
	public CVResult(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Image getImage() {
		return image;
	}
	
	public String toSource(int format) {
		if (3 == format)
			return name;
		return new StringBuffer("Components.") //$NON-NLS-1$
			.append(Typelib.FIELDS[Typelib.RESULTS]).append('.').append(name).toString();
	}
}
