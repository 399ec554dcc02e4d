/* Stand-in for the maker's utilities, which cannot be had. */
package com.rallemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
	/** Reads the whole stream; a null encoding means UTF-8. */
	public char[] getContents(InputStream in, String encoding) throws IOException {
		byte[] bytes = in.readAllBytes();
		return (encoding == null ? new String(bytes, StandardCharsets.UTF_8)
				: new String(bytes, encoding)).toCharArray();
	}
}
