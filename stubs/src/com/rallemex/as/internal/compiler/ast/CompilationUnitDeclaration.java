/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

public class CompilationUnitDeclaration extends ASTNode {
	public Statement[] statements;
}
