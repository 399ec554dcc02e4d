/*
 * Parses short JavaScript expressions, evaluates them in a profile's edit global and collects the
 * names offered for completion. The checks cover XPCOM idioms such as createInstance with an
 * interface, interface constants, results, the window and XMLHttpRequest, plus which members a
 * class offers compared to its instances. complete returns null when an expression yields no
 * object.
 */
package com.rallemex.xpc.model;

import static org.junit.jupiter.api.Assertions.*;

import com.rallemex.as.internal.compiler.DefaultErrorHandlingPolicies;
import com.rallemex.as.internal.compiler.ast.Expression;
import com.rallemex.as.internal.compiler.impl.CompilerOptions;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.as.internal.compiler.problem.DefaultProblemFactory;
import com.rallemex.as.internal.compiler.problem.ProblemReporter;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.ICompletionRequestor;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.parser.CompletionParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class CompletionTest {
	static final String FILE = "Components.classes[\"@mozilla.org/file/local;1\"]", IID = "Components.interfaces.";

	@Test
	void completesXPCOMExpressions() {
		// Both profiles must give the same answers for these idioms.
		for (String p : new String[] { "1.5", "2.0" }) {
			Typelib t = (Typelib) Context.getContext("com.rallemex.js.xpc_" + p);
			assertTrue(complete(t, FILE + ".createInstance(" + IID + "nsILocalFile)")
					.containsAll(List.of("initWithPath", "leafName", "QueryInterface")));
			Set<String> iid = complete(t, IID + "nsIFile");
			assertTrue(iid.containsAll(List.of("NORMAL_FILE_TYPE", "DIRECTORY_TYPE", "number", "equals")));
			// The interface object offers its constants but not instance attributes such as
			// leafName.
			assertFalse(iid.contains("leafName"));
			assertTrue(complete(t, "Components.results").containsAll(List.of("NS_OK", "NS_NOINTERFACE")));
			assertTrue(complete(t, "window").containsAll(List.of("openDialog", "scrollTo", "onload")));
			assertTrue(complete(t, "new " + IID + "nsILocalFile()").containsAll(List.of("launch", "append")));
			assertEquals(Set.of("onreadystatechange", "open", "readyState", "responseText", "responseXML", "send",
					"setRequestHeader", "status"), complete(t, "new XMLHttpRequest()"));
			// An unknown name or interface evaluates to no object, so complete answers null.
			assertNull(complete(t, "nothing.at.all()"));
			assertNull(complete(t, IID + "nsINothing"));
		}
	}

	@Test
	void staticMembersOnlyOnTheClass() {
		Typelib t = Typelib15.getInstance();
		XPClass cls = (XPClass) t.getComponent("nsIFile");
		// construct gives an instance, which carries the attributes and methods the class itself
		// lacks.
		JSObject obj = cls.construct(t, null, null);
		assertNotNull(cls.getSlot("NORMAL_FILE_TYPE"));
		assertTrue(cls.hasProperty("NORMAL_FILE_TYPE"));
		assertNull(cls.getSlot("leafName"));
		assertFalse(cls.hasProperty("leafName"));
		// The class alone offers only its two constants.
		assertEquals(Set.of("NORMAL_FILE_TYPE", "DIRECTORY_TYPE"), names(cls::codeComplete));
		assertTrue(obj.hasProperty("leafName"));
		assertTrue(names(obj::codeComplete).containsAll(List.of("leafName", "NORMAL_FILE_TYPE", "QueryInterface")));
	}

	@Test
	void flag0x100000KeepsToOwnMembers() {
		XPClass cls = (XPClass) Typelib15.getInstance().getComponent("nsILocalFile");
		// 0x300000 is 0x200000 with 0x100000 added; that bit limits completion to nsILocalFile's
		// own three members, while 0x200000 alone also brings inherited ones.
		assertEquals(Set.of("followLinks", "initWithPath", "launch"), names(r -> cls.codeComplete(r, 0x300000)));
		assertTrue(names(r -> cls.codeComplete(r, 0x200000)).containsAll(List.of("launch", "leafName", "QueryInterface")));
	}

	@Test
	void onlyOneArgumentCallsGiveTheInterface() {
		Typelib t = Typelib15.getInstance();
		// getService without an argument, or createInstance with two, gives only QueryInterface;
		// QueryInterface with one interface gives that interface.
		assertEquals(Set.of("QueryInterface"), complete(t, FILE + ".getService()"));
		assertEquals(Set.of("QueryInterface"), complete(t, FILE + ".createInstance(" + IID + "nsIFile, " + IID + "nsILocalFile)"));
		assertTrue(complete(t, FILE + ".getService(" + IID + "nsIFile).QueryInterface(" + IID + "nsILocalFile)").contains("launch"));
	}

	static Set<String> complete(Context context, String text) {
		Scanner scanner = new Scanner();
		scanner.setSource(text.toCharArray());
		// Problems are reported with the proceed-with-all policy, so a partial expression still
		// yields a tree to evaluate.
		Expression expression = new CompletionParser(new ProblemReporter(DefaultErrorHandlingPolicies.proceedWithAllProblems(),
				new CompilerOptions(), new DefaultProblemFactory()), scanner).parseExpression();
		JSObject value = context.createExpressionEvaluator().evaluate(expression, context.getGlobalForEdit());
		return value == null ? null : names(value::codeComplete);
	}

	/**
	 * Runs a codeComplete call and gathers the offered names sorted and without duplicates.
	 */
	static Set<String> names(Consumer<ICompletionRequestor> complete) {
		Set<Object> seen = new HashSet<>();
		Set<String> names = new TreeSet<>();
		complete.accept(new ICompletionRequestor() {
			public boolean accept(JSObject obj) {
				// Accepting an object only the first time it is seen keeps each object's members
				// from being visited twice.
				return seen.add(obj);
			}

			public void accept(JSObject obj, String name, ISlot slot) {
				names.add(name);
			}
		});
		return names;
	}
}
