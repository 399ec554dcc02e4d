/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import java.util.Map;

/** Declares only methods that XPClass has. */
public interface JSFunction extends JSObject {
	boolean isClass();

	int getNumberOfParameters();

	Param[] getParameters();

	Map getProperties();

	String getFunctionName();

	JSObject construct(Context context, JSObject scope, Object[] args);

	JSObject invoke(Context context, JSObject target, Object[] args);
}
