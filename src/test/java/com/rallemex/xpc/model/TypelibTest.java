package com.rallemex.xpc.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TypelibTest {
	@Test
	void profile15Loads() {
		Typelib typelib = Typelib15.getInstance();
		assertTrue(typelib.isInitialized());
		assertTrue(typelib.getComponent("nsILocalFile") instanceof XPClass);
	}
}
