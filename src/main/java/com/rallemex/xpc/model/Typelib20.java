/*
 * Typelib that loads the 2.0 declaration script and components XML.
 */
package com.rallemex.xpc.model;

public class Typelib20 extends Typelib {

	protected String getTypelib() {
		return "typelib_2.0.js";
	}

	protected String getComponents() {
		return "typelib_2.0.xml";
	}
}
