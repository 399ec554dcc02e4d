/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import java.util.Map;

public class FunctionWrapper extends ObjectWrapper implements JSFunction {
	public FunctionWrapper(JSObject function) {
		super(function);
	}

	private JSFunction function() {
		return (JSFunction) object;
	}

	public boolean isClass() {
		return function().isClass();
	}

	public int getNumberOfParameters() {
		return function().getNumberOfParameters();
	}

	public Param[] getParameters() {
		return function().getParameters();
	}

	public Map getProperties() {
		return function().getProperties();
	}

	public String getFunctionName() {
		return function().getFunctionName();
	}

	public JSObject construct(Context context, JSObject scope, Object[] args) {
		return function().construct(context, scope, args);
	}

	public JSObject invoke(Context context, JSObject target, Object[] args) {
		return function().invoke(context, target, args);
	}
}
