/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

import com.rallemex.as.internal.compiler.ASTVisitor;
import com.rallemex.as.internal.compiler.lookup.Frame;

public class NewExpression extends Expression {
	/** new type(arguments) */
	public Expression type;
	public Expression[] arguments;

	public void traverse(ASTVisitor visitor, Frame frame) {
		if (visitor.visit(this, frame)) {
			type.traverse(visitor, frame);
			if (arguments != null) for (int i = 0; i < arguments.length; i++)
				arguments[i].traverse(visitor, frame);
		}
		visitor.endVisit(this, frame);
	}
}
