/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

/** [static] var name : Type; attributes is null unless the member has some (static). */
public class VariableBinding extends Statement {
	public char[] name;
	public Expression type;
	public Expression[] attributes;
}
