/* Stand-in for the maker's ActionScript/JavaScript compiler problems, which cannot be had. */
package com.rallemex.as.internal.compiler.problem;

import com.rallemex.as.internal.compiler.DefaultErrorHandlingPolicies;
import com.rallemex.as.internal.compiler.impl.CompilerOptions;

import java.util.ArrayList;
import java.util.List;

/** Records the syntax errors the parser reports; the parser always proceeds. */
public class ProblemReporter {
	private DefaultProblemFactory factory;
	public List problems = new ArrayList();

	public ProblemReporter(DefaultErrorHandlingPolicies policy, CompilerOptions options,
			DefaultProblemFactory factory) {
		this.factory = factory;
	}

	public void syntaxError(String message, int start, int end) {
		problems.add(factory.createProblem(message, start, end));
	}
}
