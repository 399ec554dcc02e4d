/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** A declared function without a body, such as a method of a type. */
public class NativeFunction extends FunctionImpl {
	public NativeFunction(String name) {
		super(name);
	}

	public boolean isClass() {
		return false;
	}
}
