/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** Receives the members that codeComplete offers. */
public interface ICompletionRequestor {
	/** Answers whether the members of obj are wanted (false for an object already seen). */
	boolean accept(JSObject obj);

	void accept(JSObject obj, String name, ISlot slot);
}
