/* Stand-in for the maker's JavaScript parser, which cannot be had. */
package com.rallemex.js.parser;

import com.rallemex.as.internal.compiler.ASTVisitor;
import com.rallemex.as.internal.compiler.ast.ArrayInitializer;
import com.rallemex.as.internal.compiler.ast.ArrayReference;
import com.rallemex.as.internal.compiler.ast.Expression;
import com.rallemex.as.internal.compiler.ast.FieldReference;
import com.rallemex.as.internal.compiler.ast.IdentifierReference;
import com.rallemex.as.internal.compiler.ast.InvokeExpression;
import com.rallemex.as.internal.compiler.ast.NewExpression;
import com.rallemex.as.internal.compiler.ast.StringLiteral;
import com.rallemex.as.internal.compiler.lookup.Frame;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.FunctionImpl;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSFunction;
import com.rallemex.js.model.JSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates an expression in a scope on a value stack: each node pushes its value, or nothing
 * when it has none. Anything unknown evaluates to null.
 */
public class ExpressionEvaluator extends ASTVisitor {
	public static class ScopeFrame extends Frame {
		public JSObject localScope;

		public ScopeFrame(JSObject localScope) {
			this.localScope = localScope;
		}
	}

	protected Context context;
	private List stack = new ArrayList();

	public ExpressionEvaluator(Context context) {
		this.context = context;
	}

	/** The value of expression in scope, or null. */
	public JSObject evaluate(Expression expression, JSObject scope) {
		return expression == null ? null : eval(expression, new ScopeFrame(scope));
	}

	public int size() {
		return stack.size();
	}

	/** Pops what was pushed since the stack had size i; gives the first of it, or null. */
	public JSObject pop(int i) {
		JSObject obj = stack.size() > i ? (JSObject) stack.get(i) : null;
		while (stack.size() > i)
			stack.remove(stack.size() - 1);
		return obj;
	}

	private JSObject eval(Expression expression, Frame frame) {
		int i = size();
		expression.traverse(this, frame);
		return pop(i);
	}

	/** The hook for calls of func; null leaves the call to the evaluator. */
	protected JSObject invoke(JSFunction func, Expression[] args, Frame scope) {
		return null;
	}

	/**
	 * The value of property name of holder. A slot holding only a type name gives an instance of
	 * that type, found from the top-level scope of holder.
	 */
	protected JSObject getProperty(JSObject holder, String name) {
		ISlot slot = holder == null ? null : holder.getSlot(name);
		if (slot == null) return null;
		JSObject obj = slot.getObject();
		Object type = slot.getData(ISlot.P_TYPE);
		if (obj == null && type instanceof String)
			obj = holder.createProperty(Context.getTopLevelScope(holder).getProperty((String) type), name);
		return obj;
	}

	public boolean visit(IdentifierReference node, Frame frame) {
		String name = new String(node.token);
		for (JSObject scope = ((ScopeFrame) frame).localScope; scope != null; scope = scope.getParentScope()) {
			if (scope.getSlot(name) != null) {
				stack.add(getProperty(scope, name));
				break;
			}
		}
		return false;
	}

	public boolean visit(FieldReference node, Frame frame) {
		stack.add(getProperty(eval(node.receiver, frame), new String(node.token)));
		return false;
	}

	public boolean visit(ArrayReference node, Frame frame) {
		JSObject receiver = eval(node.receiver, frame);
		if (node.position instanceof StringLiteral)
			stack.add(getProperty(receiver, new String(((StringLiteral) node.position).source)));
		return false;
	}

	public boolean visit(InvokeExpression node, Frame frame) {
		JSObject func = eval(node.receiver, frame);
		if (func instanceof JSFunction) {
			JSObject obj = invoke((JSFunction) func, node.arguments, frame);
			stack.add(obj != null ? obj : FunctionImpl.result((JSFunction) func));
		}
		return false;
	}

	public boolean visit(NewExpression node, Frame frame) {
		JSObject type = eval(node.type, frame);
		stack.add(type instanceof JSFunction ? ((JSFunction) type).construct(context, type.getParentScope(), null)
				: context.newInstance(type));
		return false;
	}

	public boolean visit(ArrayInitializer node, Frame frame) {
		return false;
	}
}
