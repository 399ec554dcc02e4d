/* Stand-in for the maker's ActionScript/JavaScript compiler AST, which cannot be had. */
package com.rallemex.as.internal.compiler.lookup;

/** A frame of evaluation that AST traversal hands to its visitor. */
public class Frame {
}
