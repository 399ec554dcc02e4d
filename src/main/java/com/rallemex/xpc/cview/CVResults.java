/*
 * Results category node that lists each key of the Typelib's results map as a CVResult leaf,
 * sorted alphabetically, built once and cached.
 */
package com.rallemex.xpc.cview;

import com.rallemex.ui.UIItem;
import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.model.Typelib;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * CVResults is a result code category in a Components view.
 */
public class CVResults extends CVElement {
	
	private UIItem[] children;
	
	public CVResults() {
	}

	public String getName() {
		return XPCMessages.CV_Results_label;
	}

	public Image getImage() {
		return CVResult.image;
	}
	
	/**
	 * Format 3 gives only the field name, and every other format prefixes it with "Components.".
	 */
	public String toSource(int format) {
		if (3 == format)
			return Typelib.FIELDS[Typelib.RESULTS];
		return new StringBuffer("Components.") //$NON-NLS-1$
			.append(Typelib.FIELDS[Typelib.RESULTS]).toString();
	}

	public boolean hasChildren() {
		return true;
	}

	/**
	 * Only the map keys are used and the values are ignored; an empty map yields NO_CHILDREN, so
	 * the cache is not rebuilt on every call.
	 */
	public Object[] getChildren() {
		if (null == children) {
			Map results = getTypelib().getResults();
			if (results.size() > 0) {
				String[] roots = new String[results.size()];
				children = new CVElement[results.size()];
				// toArray fills the presized array in place, because its length equals the map
				// size.
				results.keySet().toArray(roots);
				Arrays.sort(roots);
				for (int i = 0; i < roots.length; i++) {
					CVResult l_result = new CVResult(roots[i]);
					l_result.setParent(this);
					children[i] = l_result;
				}
			}
			if (null == children) 
				children = NO_CHILDREN;
		}
		return children;
	}
}
