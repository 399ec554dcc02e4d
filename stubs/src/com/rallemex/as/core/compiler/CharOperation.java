/* Stand-in for the maker's ActionScript/JavaScript compiler, which cannot be had. */
package com.rallemex.as.core.compiler;

import java.util.Arrays;

public class CharOperation {
	public static boolean equals(char[] first, char[] second) {
		return Arrays.equals(first, second);
	}
}
