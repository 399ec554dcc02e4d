/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler;

import com.rallemex.as.internal.compiler.ast.*;
import com.rallemex.as.internal.compiler.lookup.Frame;

/** Visits expressions; visit answers whether to go into the children. */
public abstract class ASTVisitor {
	public boolean visit(IdentifierReference node, Frame frame) {
		return true;
	}

	public void endVisit(IdentifierReference node, Frame frame) {
	}

	public boolean visit(StringLiteral node, Frame frame) {
		return true;
	}

	public void endVisit(StringLiteral node, Frame frame) {
	}

	public boolean visit(NumberLiteral node, Frame frame) {
		return true;
	}

	public void endVisit(NumberLiteral node, Frame frame) {
	}

	public boolean visit(FieldReference node, Frame frame) {
		return true;
	}

	public void endVisit(FieldReference node, Frame frame) {
	}

	public boolean visit(ArrayReference node, Frame frame) {
		return true;
	}

	public void endVisit(ArrayReference node, Frame frame) {
	}

	public boolean visit(InvokeExpression node, Frame frame) {
		return true;
	}

	public void endVisit(InvokeExpression node, Frame frame) {
	}

	public boolean visit(NewExpression node, Frame frame) {
		return true;
	}

	public void endVisit(NewExpression node, Frame frame) {
	}

	public boolean visit(ArrayInitializer node, Frame frame) {
		return true;
	}

	public void endVisit(ArrayInitializer node, Frame frame) {
	}

}
