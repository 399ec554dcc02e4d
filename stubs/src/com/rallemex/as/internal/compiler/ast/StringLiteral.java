/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

import com.rallemex.as.internal.compiler.ASTVisitor;
import com.rallemex.as.internal.compiler.lookup.Frame;

public class StringLiteral extends Expression {
	/** The value, without quotes. */
	public char[] source;

	public void traverse(ASTVisitor visitor, Frame frame) {
		if (visitor.visit(this, frame)) {

		}
		visitor.endVisit(this, frame);
	}
}
