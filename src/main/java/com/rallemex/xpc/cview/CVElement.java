/*
 * Common base for all Components view nodes: it keeps the parent link, supplies leaf defaults and
 * hover documentation, and resolves the Typelib by asking each parent in turn until CVComponents
 * answers.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.internal.text.hover.JSTextHover;
import com.rallemex.js.model.ISlot;
import com.rallemex.ui.UIItem;
import com.rallemex.ui.text.IDocumentation;
import com.rallemex.util.IDragSource;
import com.rallemex.xpc.model.Typelib;

/**
 * CVElement is a parent class for all UI model objects
 */
public abstract class CVElement implements UIItem, IDragSource, IDocumentation {
	
	private CVElement parent;
	
	public CVElement() {
	}
	
	public String getDocument() {
		return null;
	}
	
	/**
	 * Slot-backed nodes get hover info built from their slot; other nodes fall back to the
	 * getDocument text converted to HTML, and to null when that text is empty or converts to
	 * nothing.
	 */
	public String getDocumentAsHTML() {
		ISlot slot = getSlot();
		if (null != slot) // build the hover info from the slot
			return JSTextHover.getHoverInfo(getName(), slot);
		String comment = getDocument();
		if (null != comment && comment.length() > 0) {
			StringBuffer html = new StringBuffer(comment.length());
			JSTextHover.toHTML(html, comment);
			if (html.length() > 0)
				return html.toString();
		}
		return null;
	}

	public String getStyleSheet() {
		return null;
	}
	
	protected ISlot getSlot() {
		return null;
	}
	
	/**
	 * Format 2 is what CVClass and CVInterface render as the lookup chain without any call suffix.
	 */
	public String toSource() {
		return toSource(2); 
	}
	
	public String getDescription() {
		return toSource();
	}
	
	public Object getParent() {
		return parent;
	}

	public void setParent(CVElement parent) {
		this.parent = parent;
	}
	
	public boolean hasChildren() {
		return false;
	}
	
	public Object[] getChildren() {
		return UIItem.NO_CHILDREN;
	}
	
	/**
	 * A detached node gets null here, so methods that read the Typelib, such as getChildren, need
	 * the node attached under a CVComponents first.
	 */
	protected Typelib getTypelib() {
		return null != parent
			? parent.getTypelib()
			: null; 
	}
}
