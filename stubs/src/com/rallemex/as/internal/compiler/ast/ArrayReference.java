/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

import com.rallemex.as.internal.compiler.ASTVisitor;
import com.rallemex.as.internal.compiler.lookup.Frame;

public class ArrayReference extends Expression {
	/** receiver[position] */
	public Expression receiver;
	public Expression position;

	public void traverse(ASTVisitor visitor, Frame frame) {
		if (visitor.visit(this, frame)) {
			receiver.traverse(visitor, frame);
			position.traverse(visitor, frame);
		}
		visitor.endVisit(this, frame);
	}
}
