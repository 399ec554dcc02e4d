/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

public abstract class ASTNode {
	public int sourceStart, sourceEnd;

	/** Flag bits; on a Parameter 0x4000 marks an optional one. */
	public int bits;
}
