/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** A declared function parameter; flag 512 marks an optional one. */
public class Param {
	public String name, type;
	public int flags;

	public Param(String name, String type, int flags) {
		this.name = name;
		this.type = type;
		this.flags = flags;
	}
}
