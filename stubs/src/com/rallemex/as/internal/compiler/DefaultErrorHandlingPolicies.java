/* Stand-in for the maker's ActionScript/JavaScript compiler, which cannot be had. */
package com.rallemex.as.internal.compiler;

/** The one policy the stand-in parser follows: record every problem and go on. */
public class DefaultErrorHandlingPolicies {
	private static final DefaultErrorHandlingPolicies PROCEED = new DefaultErrorHandlingPolicies();

	public static DefaultErrorHandlingPolicies proceedWithAllProblems() {
		return PROCEED;
	}
}
