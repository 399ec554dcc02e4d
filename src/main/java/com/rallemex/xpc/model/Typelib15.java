/*
 * A single shared typelib for the 1.5 profile, loading typelib.js and typelib.xml.
 */
package com.rallemex.xpc.model;

import com.rallemex.js.model.Context;

public class Typelib15 extends Typelib {

	private final static String	PROFILE_ID	= "com.rallemex.js.xpc_1.5";

	private static Typelib	    typelib;

	/**
	 * Requesting the profile context may construct the instance through the constructor below; one
	 * is created here only if it did not.
	 */
	public static Typelib getInstance() {
		if ( typelib == null ) {
			Context.getContext( PROFILE_ID );
			// getContext may already have created the instance
			if ( typelib == null ) typelib = new Typelib15();
			typelib.initialize();
		}
		return typelib;
	}

	/**
	 * The first construction becomes the shared instance; any later one throws.
	 */
	public Typelib15() {
		if ( typelib == null )
			typelib = this;
		else
			throw new IllegalStateException( "Should not be called" );
	}

	protected String getTypelib() {
		return "typelib.js";
	}

	protected String getComponents() {
		return "typelib.xml";
	}
}
