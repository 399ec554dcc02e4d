/* Stand-in for the maker's ActionScript/JavaScript compiler options, which cannot be had. */
package com.rallemex.as.internal.compiler.impl;

public class CompilerOptions {
	public long sourceLevel;
}
