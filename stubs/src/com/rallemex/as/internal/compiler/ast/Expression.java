/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

import com.rallemex.as.internal.compiler.ASTVisitor;
import com.rallemex.as.internal.compiler.lookup.Frame;

public abstract class Expression extends Statement {
	/** Visits this node and, while the visitor's visit answers true, its children in order. */
	public abstract void traverse(ASTVisitor visitor, Frame frame);
}
