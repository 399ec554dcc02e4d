/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** Writes stay on the wrapper; reads fall through its prototype link to the wrapped object. */
public class ObjectWrapper extends ObjectImpl {
	protected JSObject object;

	public ObjectWrapper(JSObject object) {
		super(object.getClassName());
		this.object = object;
		setPrototype(object);
		setParentScope(object.getParentScope());
	}

	public JSObject unwrap() {
		return object;
	}
}
