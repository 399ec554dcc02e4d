/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import com.rallemex.js.parser.ExpressionEvaluator;
import com.rallemex.ui.internal.UIPlugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** The type context of one profile, registered at the extension point com.rallemex.js.stubs.profiles. */
public abstract class Context implements IAdaptable {
	private static final Map contexts = new HashMap();
	private boolean initialized, tried;

	/** The context made for profile id, or the one registered for it, created and initialized once. */
	public static synchronized Context getContext(String id) {
		Context context = (Context) contexts.get(id);
		if (context != null) return context;
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.rallemex.js.stubs.profiles");
		for (int i = 0; i < elements.length; i++) {
			if (id.equals(elements[i].getAttribute("id"))) {
				try {
					context = (Context) elements[i].createExecutableExtension("class");
				} catch (CoreException e) {
					UIPlugin.log(e.getStatus());
					return null;
				}
				contexts.put(id, context);
				context.initialize();
				break;
			}
		}
		return context;
	}

	public static JSObject getTopLevelScope(JSObject obj) {
		while (obj != null && obj.getParentScope() != null)
			obj = obj.getParentScope();
		return obj;
	}

	/** Runs loadClasses once; an IOException is logged and leaves the context uninitialized. */
	public synchronized void initialize() {
		if (tried) return;
		tried = true;
		try {
			loadClasses();
			initialized = true;
		} catch (IOException e) {
			UIPlugin.log(new Status(IStatus.ERROR, "com.rallemex.js.stubs", e.getMessage(), e));
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	protected abstract void loadClasses() throws IOException;

	/** The hook for a new operand that is no function (the evaluator constructs functions); null here. */
	public JSObject newInstance(JSObject constructor) {
		return null;
	}

	/** The scope in which scripts of this profile are edited. */
	public JSObject getGlobalForEdit() {
		return new ObjectImpl();
	}

	public ExpressionEvaluator createExpressionEvaluator() {
		return new ExpressionEvaluator(this);
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
}
