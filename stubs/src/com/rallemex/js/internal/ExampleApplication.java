/* Stand-in for the JavaScript IDE that hosts the plug-in: an example application doing the host's part. */
package com.rallemex.js.internal;

import com.rallemex.as.internal.compiler.DefaultErrorHandlingPolicies;
import com.rallemex.as.internal.compiler.ast.Expression;
import com.rallemex.as.internal.compiler.impl.CompilerOptions;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.as.internal.compiler.problem.DefaultProblemFactory;
import com.rallemex.as.internal.compiler.problem.ProblemReporter;
import com.rallemex.buffer.IURIResolver;
import com.rallemex.js.internal.views.IFlatNode;
import com.rallemex.js.internal.views.JSNode;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.ICompletionRequestor;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.parser.CompletionParser;
import com.rallemex.ui.UIItem;
import com.rallemex.ui.text.IDocumentation;
import com.rallemex.util.IDragSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;

/**
 * complete PROFILE EXPRESSION: prints the names that completion offers after the expression.
 * tree PROFILE: prints the Components tree of the profile.
 * chrome [-from PATH] CHROME_PATH...: prints what each chrome: path resolves to.
 */
public class ExampleApplication implements IApplication {

	public Object start(IApplicationContext app) throws Exception {
		String[] args = (String[]) app.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Display display = new Display();
		try {
			if ("complete".equals(args[0])) complete(Context.getContext(args[1]), args[2]);
			else if ("tree".equals(args[0])) {
				UIItem root = (UIItem) Context.getContext(args[1]).getAdapter(UIItem.class);
				print(root, "");
				((IFlatNode) root).setFlat(true);
				System.out.println("-- flat:");
				Object[] flat = ((IFlatNode) root).getFlatNodes();
				for (int i = 0; i < flat.length; i++) print((UIItem) flat[i], "");
			} else if ("chrome".equals(args[0])) chrome(args);
		} finally {
			display.dispose();
		}
		return EXIT_OK;
	}

	static void complete(Context context, String text) {
		Scanner scanner = new Scanner();
		scanner.setSource(text.toCharArray());
		Expression expression = new CompletionParser(new ProblemReporter(
				DefaultErrorHandlingPolicies.proceedWithAllProblems(), new CompilerOptions(),
				new DefaultProblemFactory()), scanner).parseExpression();
		JSObject value = expression == null ? null : context.createExpressionEvaluator()
				.evaluate(expression, context.getGlobalForEdit());
		if (value == null) return;
		Set seen = new HashSet(), names = new java.util.TreeSet();
		value.codeComplete(new ICompletionRequestor() {
			public boolean accept(JSObject obj) {
				return seen.add(obj);
			}

			public void accept(JSObject obj, String name, ISlot slot) {
				names.add(name);
			}
		});
		for (Object name : names) System.out.println(name);
	}

	static void print(UIItem item, String indent) {
		System.out.println(indent + item.getName() + "  " + ((IDragSource) item).toSource());
		IDocumentation doc = (IDocumentation) item;
		if (doc.getDocument() != null) System.out.println(indent + "  doc: " + doc.getDocumentAsHTML());
		if (item instanceof JSNode) {
			UIItem[] members = ((JSNode) item).getMembers();
			for (int i = 0; i < members.length; i++) print(members[i], indent + "  . ");
		}
		if (!((IDragSource) item).toSource(0).equals(((IDragSource) item).toSource()))
			System.out.println(indent + "  0: " + ((IDragSource) item).toSource(0) + "  1: "
					+ ((IDragSource) item).toSource(1));
		Object[] children = item.hasChildren() ? item.getChildren() : UIItem.NO_CHILDREN;
		for (int i = 0; i < children.length; i++) print((UIItem) children[i], indent + "  ");
	}

	static void chrome(String[] args) throws Exception {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.rallemex.js.stubs.uriResolvers");
		IURIResolver resolver = (IURIResolver) elements[0].createExecutableExtension("class");
		Path from = null;
		for (int i = 1; i < args.length; i++) {
			if ("-from".equals(args[i])) from = new Path(args[++i]);
			else System.out.println(args[i] + " -> " + resolver.resolve(
					Path.fromPortableString(args[i]), from, Collections.EMPTY_MAP));
		}
	}

	public void stop() {
	}
}
