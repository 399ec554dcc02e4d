/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

public class Flags {
	public static final int READONLY = 1;
	public static final int STATIC = 16;

	public static boolean isStatic(int flags) {
		return (flags & STATIC) != 0;
	}

	public static boolean isReadonly(int flags) {
		return (flags & READONLY) != 0;
	}
}
