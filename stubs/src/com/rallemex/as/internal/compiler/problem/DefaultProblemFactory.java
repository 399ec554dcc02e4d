/* Stand-in for the maker's ActionScript/JavaScript compiler problems, which cannot be had. */
package com.rallemex.as.internal.compiler.problem;

public class DefaultProblemFactory {
	public String createProblem(String message, int start, int end) {
		return message + " at " + start + ".." + end;
	}
}
