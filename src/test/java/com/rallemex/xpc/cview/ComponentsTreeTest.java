/*
 * Checks the Components view tree that the 1.5 and 2.0 profiles adapt to: its shape, member order,
 * the source text each node gives in formats 0 to 3, switching between flat and folder layout, and
 * HTML documentation. tree renders a node as bracketed text, child walks down by names, and src
 * joins the four formats so one assertion covers them all.
 */
package com.rallemex.xpc.cview;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.*;

import com.rallemex.js.model.Context;
import com.rallemex.ui.UIItem;
import com.rallemex.xpc.model.Typelib15;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ComponentsTreeTest {
	static final String M = "@mozilla.org/";
	/**
	 * Expected rendering of the 1.5 profile: each contract id with the interfaces it lists,
	 * interfaces grouped by folder, then the results.
	 */
	static final String TREE15 = "Components[Classes[" + M + "file/directory_service;1[nsIProperties]," + M
			+ "file/local;1[nsILocalFile,nsIFile]," + M + "observer-service;1[nsIObserverService]," + M
			+ "preferences-service;1[nsIPrefService,nsIPrefBranch]],Interfaces[xpcom[base[nsISupports],"
			+ "ds[nsIObserver,nsIObserverService],io[nsIFile,nsILocalFile]],js[nsIJSCID,nsIJSID,nsIJSIID,nsIXPCComponents,"
			+ "nsIXPCComponents_Classes,nsIXPCComponents_ClassesByID,nsIXPCComponents_Interfaces,"
			+ "nsIXPCComponents_InterfacesByID,nsIXPCComponents_Results],modules[libpref[nsIPrefBranch,nsIPrefService]],"
			+ "dom[nsIDOMWindow]],Results[NS_ERROR_FAILURE,NS_ERROR_FILE_NOT_FOUND,NS_ERROR_INVALID_ARG,"
			+ "NS_ERROR_NOT_IMPLEMENTED,NS_NOINTERFACE,NS_OK]]";

	/**
	 * Gives "name[child,child]" recursively, stopping at a CVInterface so its members stay out and
	 * at a childless node, e.g. "Results[NS_OK]".
	 */
	static String tree(UIItem item) {
		if (item instanceof CVInterface || !item.hasChildren()) return item.getName();
		return item.getName() + Arrays.stream(item.getChildren()).map(c -> tree((UIItem) c)).collect(joining(",", "[", "]"));
	}

	/**
	 * Takes the first child with each name in turn; get throws when a name is absent, which fails
	 * the test.
	 */
	static UIItem child(Object parent, String... path) {
		for (String name : path)
			parent = Arrays.stream(((UIItem) parent).getChildren()).filter(c -> name.equals(((UIItem) c).getName()))
					.findFirst().get();
		return (UIItem) parent;
	}

	static List<String> names(Object[] items) {
		return Arrays.stream(items).map(c -> ((UIItem) c).getName()).toList();
	}

	/**
	 * Joins formats 0, 1, 2 and 3 with "|" so one string compares all of them.
	 */
	static String src(Object e) {
		CVElement el = (CVElement) e;
		return el.toSource(0) + "|" + el.toSource(1) + "|" + el.toSource(2) + "|" + el.toSource(3);
	}

	/**
	 * Expected text when formats 0 to 2 agree and format 3 is the bare name.
	 */
	static String same(String source, String bare) {
		return source + "|" + source + "|" + source + "|" + bare;
	}

	/**
	 * Expected text of an interface under a class: format 0 wraps the interface chain in
	 * getService, 1 in createInstance, 2 is the chain alone and 3 the name; for nsIFile format 2
	 * is "Components.interfaces.nsIFile".
	 */
	static String underClass(String c, String name) {
		String i = "(Components.interfaces." + name + ")";
		return c + ".getService" + i + "|" + c + ".createInstance" + i + "|" + i.substring(1, i.length() - 1) + "|" + name;
	}

	static UIItem root() {
		return (UIItem) Typelib15.getInstance().getAdapter(UIItem.class);
	}

	@Test
	void buildsTreeOfBothProfiles() {
		UIItem root = root();
		assertInstanceOf(CVComponents.class, root);
		assertEquals(TREE15, tree(root));
		// nsIProperties is listed by the class but not in the typelib, so it must be a plain
		// CVItem, checked as the exact class.
		assertEquals(CVItem.class, child(root, "Classes", M + "file/directory_service;1", "nsIProperties").getClass());
		assertInstanceOf(CVInterface.class, child(root, "Classes", M + "file/local;1", "nsIFile"));
		// The 2.0 profile adds nsIPrefBranch2 under the class and the folder, and two results
		// after NS_ERROR_FAILURE.
		assertEquals(TREE15.replace("nsIPrefService,nsIPrefBranch]", "nsIPrefService,nsIPrefBranch,nsIPrefBranch2]")
				.replace("nsIPrefBranch,nsIPrefService]", "nsIPrefBranch,nsIPrefBranch2,nsIPrefService]")
				.replace("NS_ERROR_FAILURE,", "NS_ERROR_FAILURE,NS_ERROR_FILE_ACCESS_DENIED,NS_ERROR_FILE_ALREADY_EXISTS,"),
				tree((UIItem) Context.getContext("com.rallemex.js.xpc_2.0").getAdapter(UIItem.class)));
	}

	@Test
	void ordersMembers() {
		CVInterface file = (CVInterface) child(root(), "Interfaces", "xpcom", "io", "nsIFile");
		// Constants come first, then attributes, then methods, each group in alphabetical order.
		assertEquals(List.of("DIRECTORY_TYPE", "NORMAL_FILE_TYPE", "fileSize", "leafName", "parent", "path", "append",
				"create", "exists", "remove"), names(file.getMembers()));
	}

	@Test
	void givesSourceText() {
		UIItem root = root(), cls = child(root, "Classes", M + "file/local;1");
		String c = "Components.classes[\"" + M + "file/local;1\"]";
		assertEquals(c + ".getService()|" + c + ".createInstance()|" + c + "|" + M + "file/local;1", src(cls));
		assertEquals(underClass(c, "nsILocalFile"), src(child(cls, "nsILocalFile")));
		// An interface nested under another still gives its class's call, not one built on its
		// parent interface.
		assertEquals(underClass(c, "nsIFile"), src(child(cls, "nsILocalFile", "nsIFile")));
		assertEquals(underClass("Components.classes[\"" + M + "file/directory_service;1\"]", "nsIProperties"),
				src(child(root, "Classes", M + "file/directory_service;1", "nsIProperties")));
		CVInterface file = (CVInterface) child(root, "Interfaces", "xpcom", "io", "nsIFile");
		assertEquals(same("Components.interfaces.nsIFile", "nsIFile"), src(file));
		UIItem[] members = file.getMembers();
		// Only a constant carries the full interface chain; the attribute and the method give
		// their bare name, the method with "()".
		assertEquals(same("Components.interfaces.nsIFile.DIRECTORY_TYPE", "DIRECTORY_TYPE"), src(members[0]));
		assertEquals(same("fileSize", "fileSize"), src(members[2]));
		assertEquals(same("append()", "append"), src(members[6]));
		assertEquals(same("Components.results.NS_OK", "NS_OK"), src(child(root, "Results", "NS_OK")));
		for (String name : new String[] { "Classes", "Interfaces", "Results" })
			assertEquals(same("Components." + name.toLowerCase(), name.toLowerCase()), src(child(root, name)));
	}

	@Test
	void switchesLayout() {
		CVComponents root = (CVComponents) root();
		root.setFlat(true);
		// Flat nodes are built only when children are asked for, so right after setFlat they are
		// still null.
		assertNull(root.getFlatNodes());
		UIItem interfaces = (UIItem) root.getChildren()[1];
		assertArrayEquals(new Object[] { interfaces }, root.getFlatNodes());
		// In flat layout the interfaces node lists every interface directly, sorted by name.
		assertEquals(List.copyOf(new TreeSet<String>(Typelib15.getInstance().getInterfaces().keySet())), names(interfaces.getChildren()));
		root.setFlat(false);
		Object[] folders = interfaces.getChildren();
		assertEquals(List.of("xpcom", "js", "modules", "dom"), names(folders));
		root.setFlat(false);
		// Setting the layout already in use keeps the same children array instead of rebuilding
		// it.
		assertSame(folders, interfaces.getChildren());
	}

	@Test
	void documentsAsHtml() {
		CVInterface local = (CVInterface) child(root(), "Interfaces", "xpcom", "io", "nsILocalFile");
		// The HTML is the bold name, a line break and the documentation text; a member puts its
		// type after a colon.
		assertEquals("<b>nsILocalFile</b><br>A file of the local file system.", local.getDocumentAsHTML());
		CVElement init = (CVElement) local.getMembers()[1];
		assertEquals("<b>initWithPath</b>: void<br>Sets the file to the full native path.", init.getDocumentAsHTML());
	}
}
