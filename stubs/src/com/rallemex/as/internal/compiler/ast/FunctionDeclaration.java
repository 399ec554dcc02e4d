/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

/** [static] function name(params) : ResultType; attributes is null unless the member has some. */
public class FunctionDeclaration extends Statement {
	public char[] name;
	public Expression[] attributes;
	public Expression resultType;
	public Parameter[] parameters;
}
