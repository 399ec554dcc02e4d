/*
 * Extends the expression evaluator for calls to getService, createInstance or QueryInterface with
 * exactly one argument. It evaluates the argument and, when it is an XPInstance carrying a
 * function wrapper, returns a new object constructed from that wrapper. Every other call, argument
 * count or argument kind makes invoke return null.
 */
package com.rallemex.xpc.model;

import com.rallemex.as.internal.compiler.ast.Expression;
import com.rallemex.as.internal.compiler.lookup.Frame;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.FunctionWrapper;
import com.rallemex.js.model.JSFunction;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.ObjectWrapper;
import com.rallemex.js.parser.ExpressionEvaluator;

/**
 * an evaluator which support XPCOM expressions
 */
public class XPExpressionEvaluator extends ExpressionEvaluator {
	protected static final String GET_SERVICE = "getService";
	protected static final String CREATE_INSTANCE = "createInstance";
	protected static final String QUERY_INTERFACE = "QueryInterface";

	public XPExpressionEvaluator(Context context) {
		super(context);
	}

	protected JSObject invoke(JSFunction func, Expression[] args, Frame scope) {
		if (args != null && args.length == 1) {
			String name = func.getFunctionName();
			if (GET_SERVICE.equals(name) || CREATE_INSTANCE.equals(name)
					|| QUERY_INTERFACE.equals(name)) {
				// Records the evaluation stack depth so pop can retrieve what the argument's
				// traversal left.
				int i = size();
				args[0].traverse(this, scope);
				JSObject obj = pop(i);
				if (obj instanceof ObjectWrapper) {
					obj = ((ObjectWrapper) obj).unwrap();
				}
				if (obj instanceof XPInstance) {
					// Only instances built with a wrapper, such as the IID instances TypelibReader
					// creates, get past here.
					obj = ((XPInstance) obj).getWrapper();
					if (obj instanceof JSFunction) {
						JSFunction wrapper = new FunctionWrapper(obj);
						// The scope must be a ScopeFrame; construction uses the top-level scope of
						// its local scope.
						return wrapper.construct(context, Context
								.getTopLevelScope(((ScopeFrame) scope).localScope),
								null);
					}
				}
			}
		}
		return null;
	}
}
