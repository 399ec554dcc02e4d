/*
 * Checks that the 1.5 and 2.0 profiles load their config files into classes, interfaces, results,
 * folders and a global with a Components object, and that 2.0 adds its extra entries. Other cases
 * read a small typelib whose classes name their super before it is declared, and show that a
 * missing config file leaves a context uninitialized without a global.
 */
package com.rallemex.xpc.model;

import static org.junit.jupiter.api.Assertions.*;

import com.rallemex.js.model.Context;
import com.rallemex.js.model.DOMClass;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.Scope;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TypelibTest {
	@Test
	void profilesHoldTheConfigFiles() {
		// The Typelib15 singleton is the context registered under the 1.5 id.
		assertSame(Context.getContext("com.rallemex.js.xpc_1.5"), Typelib15.getInstance());
		for (String p : new String[] { "1.5", "2.0" }) {
			Typelib t = (Typelib) Context.getContext("com.rallemex.js.xpc_" + p);
			boolean v20 = p.equals("2.0");
			assertTrue(t.isInitialized());
			// Only the 2.0 profile has these three entries, so each check equals v20.
			assertEquals(v20, t.getInterfaces().containsKey("nsIPrefBranch2"));
			assertEquals(v20, t.getResults().containsKey("NS_ERROR_FILE_ALREADY_EXISTS"));
			assertEquals(v20, t.getGlobal().getProperty("Storage") != null);
			assertTrue(t.getInterfaces().containsKey("nsIObserverService"));
			// A class slot's value is a CID holding its id and the interfaces it lists, in
			// declared order.
			CID cid = (CID) ((ISlot) t.getClasses().get("@mozilla.org/file/local;1")).getData(ISlot.P_VALUE);
			assertEquals("{2e23e220-60be-11d3-8c4a-000064657374}", cid.id);
			assertArrayEquals(new String[] { "nsILocalFile", "nsIFile" }, cid.interfaces);
			assertEquals(0x80004002, ((ISlot) t.getResults().get("NS_NOINTERFACE")).getData(ISlot.P_VALUE));
			List folders = t.getFolders();
			assertEquals(4, folders.size());
			// io is the third subfolder of the first folder and lists its idl file names.
			XPFolder io = ((XPFolder) folders.get(0)).getFolders()[2];
			assertEquals("io", io.getName());
			assertArrayEquals(new String[] { "nsIFile.idl", "nsILocalFile.idl" }, io.getFiles());
			// Interface inheritance becomes the prototype chain: nsILocalFile's prototype is
			// nsIFile.
			assertSame(t.getComponent("nsIFile"), ((XPClass) t.getComponent("nsILocalFile")).getPrototype());
			JSObject global = t.getGlobal(), components = global.getProperty("Components");
			assertEquals("nsIXPCComponents", ((XPInstance) components).getClassName());
			assertTrue(global.getProperty("Window") instanceof DOMClass);
			assertNotNull(global.getProperty("XMLHttpRequest").getLocalSlot("DONE"));
			assertSame(t.getComponent("nsIObserver"), global.getProperty("Observer").getPrototype());
			assertNotNull(global.getSlot("parseInt"));
			JSObject edit = t.getGlobalForEdit();
			// The edit global is a Scope whose prototype is the Window class, and it sees the same
			// Components object.
			assertEquals("Window", ((Scope) edit).getPrototype().getClassName());
			assertSame(components, edit.getProperty("Components"));
		}
	}

	@Test
	void readerLinksSupersNamedLater() throws IOException {
		Path xml = Files.createTempFile("typelib", ".xml");
		// C names B before B is declared, so the super must be linked after the whole file is
		// read; QueryInterface then comes two levels up.
		Files.writeString(xml, "<typelib><class name=\"C\" extends=\"B\"/><class name=\"B\" extends=\"nsISupports\"/>"
				+ "<class name=\"nsISupports\"><method name=\"QueryInterface\" type=\"nsISupports\"/></class></typelib>");
		// The "-" names point at no config file; loadClasses with a URL reads that file directly.
		Typelib t = typelib("-", "-");
		t.loadClasses(null, xml.toUri().toURL());
		XPClass c = (XPClass) t.getComponent("C");
		assertSame(t.getComponent("B"), c.getPrototype());
		assertNotNull(c.construct(t, null, null).getSlot("QueryInterface"));
	}

	@Test
	void missingConfigFileLeavesContextUninitialized() {
		for (Typelib t : new Typelib[] { typelib("missing.js", "typelib.xml"), typelib("typelib.js", "missing.xml") }) {
			// A missing script or XML file makes loadClasses throw, and initialize then leaves no
			// global, while the edit global stays but lacks Components.
			assertThrows(IOException.class, t::loadClasses);
			t.initialize();
			assertFalse(t.isInitialized());
			assertNull(t.getGlobal());
			assertNull(t.getGlobalForEdit().getProperty("Components"));
		}
	}

	/**
	 * Builds a Typelib that uses the given names for its script and XML config files.
	 */
	static Typelib typelib(String js, String xml) {
		return new Typelib() {
			protected String getTypelib() {
				return js;
			}

			protected String getComponents() {
				return xml;
			}
		};
	}
}
