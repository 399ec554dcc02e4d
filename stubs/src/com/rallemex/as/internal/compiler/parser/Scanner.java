/* Stand-in for the maker's ActionScript/JavaScript scanner, which cannot be had. */
package com.rallemex.as.internal.compiler.parser;

/** Splits a source into tokens. A punctuation token is its own character code. */
public class Scanner {
	public static final int EOF = 0, IDENTIFIER = 1, STRING = 2, NUMBER = 3, ERROR = 4, CLASS = 5,
			EXTENDS = 6, IMPLEMENTS = 7, VAR = 8, FUNCTION = 9, STATIC = 10, NEW = 11;
	private static final String[] KEYWORDS = { "class", "extends", "implements", "var", "function",
			"static", "new" };

	private char[] source;
	/** Bounds of the current token: start inclusive, end exclusive. */
	public int startPosition, currentPosition;
	private char[] value;

	public void setSource(char[] source) {
		this.source = source;
		startPosition = currentPosition = 0;
	}

	/** The identifier, the number as written or the string value without quotes. */
	public char[] getCurrentTokenSource() {
		return value;
	}

	public int getNextToken() {
		skipBlanks();
		int p = startPosition = currentPosition;
		if (p >= source.length) return EOF;
		char c = source[p];
		if (Character.isJavaIdentifierStart(c)) {
			while (++p < source.length && Character.isJavaIdentifierPart(source[p]));
			String s = text(p);
			for (int i = 0; i < KEYWORDS.length; i++)
				if (KEYWORDS[i].equals(s)) return CLASS + i;
			return IDENTIFIER;
		}
		if (Character.isDigit(c)) {
			if (c == '0' && p + 1 < source.length && (source[p + 1] | 0x20) == 'x') {
				for (p += 2; p < source.length && Character.digit(source[p], 16) >= 0; p++);
			} else {
				while (++p < source.length && (Character.isDigit(source[p]) || source[p] == '.'
						|| (source[p] | 0x20) == 'e' || (source[p] == '-' || source[p] == '+')
								&& (source[p - 1] | 0x20) == 'e'));
			}
			text(p);
			return NUMBER;
		}
		if (c == '"' || c == '\'') return string(c);
		currentPosition++;
		return "()[]{}.,;:=".indexOf(c) >= 0 ? c : ERROR;
	}

	private String text(int end) {
		currentPosition = end;
		String s = new String(source, startPosition, end - startPosition);
		value = s.toCharArray();
		return s;
	}

	private int string(char quote) {
		StringBuilder sb = new StringBuilder();
		int p = currentPosition + 1;
		for (; p < source.length; p++) {
			char c = source[p];
			if (c == quote) {
				currentPosition = p + 1;
				value = sb.toString().toCharArray();
				return STRING;
			}
			if (c == '\n') break;
			if (c == '\\' && ++p < source.length) {
				c = source[p];
				int i = "nrtbf".indexOf(c);
				if (i >= 0) c = "\n\r\t\b\f".charAt(i);
			}
			sb.append(c);
		}
		currentPosition = p; // unterminated: resume at the line end
		return ERROR;
	}

	private void skipBlanks() {
		int p = currentPosition, n = source.length;
		while (p < n) {
			if (Character.isWhitespace(source[p])) p++;
			else if (source[p] == '/' && p + 1 < n && source[p + 1] == '/')
				while (p < n && source[p] != '\n') p++;
			else if (source[p] == '/' && p + 1 < n && source[p + 1] == '*') {
				for (p += 2; p < n && !(source[p] == '*' && p + 1 < n && source[p + 1] == '/'); p++);
				p += 2;
			} else break;
		}
		currentPosition = Math.min(p, n);
	}
}
