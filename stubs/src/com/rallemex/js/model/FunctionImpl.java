/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A function or type. getPrototype() is the super type; the "prototype" property holds the
 * instance members; the value is the name of the result type.
 */
public class FunctionImpl extends ObjectImpl implements JSFunction {
	private String name;
	private List params = new ArrayList();

	public FunctionImpl(String name) {
		super("Function");
		this.name = name;
		setProperty("prototype", new ObjectImpl(name));
	}

	public boolean isClass() {
		return true;
	}

	public String getFunctionName() {
		return name;
	}

	public void addParameter(String name, String type, int flags) {
		params.add(new Param(name, type, flags));
	}

	public int getNumberOfParameters() {
		return params.size();
	}

	public Param[] getParameters() {
		return (Param[]) params.toArray(new Param[params.size()]);
	}

	/** Own slots, then the "prototype" object, then the super type's instance members and members(). */
	public JSObject construct(Context context, JSObject scope, Object[] args) {
		ObjectImpl obj = new ObjectImpl(name);
		obj.setParentScope(getParentScope());
		obj.setPrototype(chain(getProperty("prototype"),
				chain(instance(getPrototype(), context), members(context))));
		return obj;
	}

	/** More instance members, after the super type's. */
	protected JSObject members(Context context) {
		return null;
	}

	/** An instance of type: constructed when it is a function, else type itself (already an instance). */
	protected JSObject instance(JSObject type, Context context) {
		return type instanceof JSFunction ? ((JSFunction) type).construct(context, getParentScope(), null) : type;
	}

	static JSObject chain(JSObject a, JSObject b) {
		return a == null ? b : b == null ? a : new Scope(a, b);
	}

	public JSObject invoke(Context context, JSObject target, Object[] args) {
		return result(this);
	}

	/** An instance of the result type of func, looked up from the top-level scope of its parent scope. */
	public static JSObject result(JSFunction func) {
		JSObject top = Context.getTopLevelScope(func.getParentScope());
		return top != null && func.getValue() instanceof String
				? ObjectImpl.create(top.getProperty((String) func.getValue()), top, func, null) : null;
	}

	public void codeComplete(ICompletionRequestor requestor) {
		codeComplete(requestor, Flags.STATIC);
	}
}
