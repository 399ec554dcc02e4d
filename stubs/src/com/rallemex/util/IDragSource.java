/* Stand-in for the maker's utility library, which cannot be had. */
package com.rallemex.util;

/** Something that can be dropped into an editor as source text. */
public interface IDragSource {
	String toSource();

	String toSource(int format);
}
