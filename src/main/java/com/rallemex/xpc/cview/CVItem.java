package com.rallemex.xpc.cview;

import com.rallemex.xpc.model.Typelib;

import org.eclipse.swt.graphics.Image;

/**
 * CVItem is a plain element in a Components view, such as an interface the typelib lacks.
 */
public class CVItem extends CVElement {
	
	private String name;
	private Image image;
	
	public CVItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
	
	/**
	 * Gives what a CVInterface of the same name gives in its place (under a CVClass parent).
	 */
	public String toSource(int format) {
		if (3 == format)
			return name;
		String chain = new StringBuffer("Components.") //$NON-NLS-1$
				.append(Typelib.FIELDS[Typelib.INTERFACES]).append('.').append(name)
				.toString();
		if (2 == format || !(getParent() instanceof CVClass))
			return chain;
		// insert chain before the right parenthesis of the class's call
		StringBuffer ret = new StringBuffer(((CVClass) getParent()).toSource(format));
		return ret.insert(ret.length() - 1, chain).toString();
	}
}
