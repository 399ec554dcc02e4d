/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** Declares only methods that both XPClass and XPInstance have. */
public interface JSObject {
	String getClassName();

	void setClassName(String className);

	int prototype();

	Object getValue();

	void setValue(Object value);

	JSObject getParentScope();

	void setParentScope(JSObject parent);

	JSObject getProperty(int index);

	boolean hasProperty(int index);

	JSObject getPrototype();

	void setPrototype(JSObject prototype);

	void setProperty(int index, JSObject value);

	void setProperty(String name, JSObject value);

	ISlot getSlot(String key);

	ISlot getLocalSlot(String key);

	/** Makes the value of property id from key, the constructor of its type. */
	JSObject createProperty(JSObject key, String id);

	boolean hasProperty(String key);

	JSObject getProperty(String key);

	void codeComplete(ICompletionRequestor requestor);

	/** Offers the slots that share a bit with flag (all of them for 0). */
	void codeComplete(ICompletionRequestor requestor, int flag);
}
