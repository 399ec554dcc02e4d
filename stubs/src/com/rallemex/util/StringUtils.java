/* Stand-in for the maker's utility library, which cannot be had. */
package com.rallemex.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	public static final String[] EMPTY_STRINGS = new String[0];

	/** Decimal or 0x hex (up to 0xFFFFFFFF, which wraps to a negative int); null or bad gives 0. */
	public static int toInt(String s) {
		try {
			return null == s ? 0 : (int) Long.decode(s.trim()).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String[] split(String s, char separator) {
		return split(s, separator, false);
	}

	/** Splits at separator and trims the pieces; empty pieces are kept only when keepEmpty. */
	public static String[] split(String s, char separator, boolean keepEmpty) {
		List pieces = new ArrayList();
		int start = 0;
		for (int end; start <= s.length(); start = end + 1) {
			end = s.indexOf(separator, start);
			if (end < 0)
				end = s.length();
			String piece = s.substring(start, end).trim();
			if (keepEmpty || piece.length() > 0)
				pieces.add(piece);
		}
		return (String[]) pieces.toArray(EMPTY_STRINGS);
	}
}
