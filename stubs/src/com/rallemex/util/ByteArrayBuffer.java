/* Stand-in for the maker's utility library, which cannot be had. */
package com.rallemex.util;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuffer extends ByteArrayOutputStream {
	public ByteArrayBuffer(int size) {
		super(size);
	}
}
