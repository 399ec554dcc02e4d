/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

import com.rallemex.as.internal.compiler.ASTVisitor;
import com.rallemex.as.internal.compiler.lookup.Frame;

public class ArrayInitializer extends Expression {
	/** [expressions] */
	public Expression[] expressions;

	public void traverse(ASTVisitor visitor, Frame frame) {
		if (visitor.visit(this, frame)) {
			if (expressions != null) for (int i = 0; i < expressions.length; i++)
				expressions[i].traverse(visitor, frame);
		}
		visitor.endVisit(this, frame);
	}
}
