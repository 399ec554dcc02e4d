/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.ast;

/** [Attr(X)] class Name extends Super implements A, B { body } */
public class TypeDeclaration extends Statement {
	public char[] name;
	public Expression[] attributes;
	public Expression superclass;
	public Expression[] superInterfaces;
	public Block body;
}
