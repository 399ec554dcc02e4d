/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** An object of named slots; lookups go to the own slots, then up the prototype chain. */
public class ObjectImpl implements JSObject {
	private String className;
	private Object value;
	private JSObject prototype, parentScope;
	Map properties;

	public ObjectImpl() {
		this("Object");
	}

	public ObjectImpl(String className) {
		this.className = className;
	}

	/** The value of property id of holder, whose type's constructor is key: key constructed in scope. */
	public static JSObject create(JSObject key, JSObject scope, JSObject holder, String id) {
		return key instanceof JSFunction ? ((JSFunction) key).construct(null, scope, null) : null;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int prototype() {
		return 0;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public JSObject getParentScope() {
		return parentScope;
	}

	public void setParentScope(JSObject parent) {
		parentScope = parent;
	}

	public JSObject getProperty(int index) {
		return null;
	}

	public boolean hasProperty(int index) {
		return false;
	}

	public JSObject getPrototype() {
		return prototype;
	}

	public void setPrototype(JSObject prototype) {
		this.prototype = prototype;
	}

	public void setProperty(int index, JSObject value) {
	}

	public void setProperty(String name, JSObject value) {
		ISlot slot = getLocalSlot(name);
		if (slot == null) defineProperty(name, slot = new Slot());
		slot.setObject(value);
	}

	public void defineProperty(String name, ISlot slot) {
		if (properties == null) properties = new HashMap();
		properties.put(name, slot);
	}

	public Map getProperties() {
		return properties;
	}

	public ISlot getSlot(String key) {
		ISlot slot = getLocalSlot(key);
		return slot == null && prototype != null ? prototype.getSlot(key) : slot;
	}

	public ISlot getLocalSlot(String key) {
		return properties == null ? null : (ISlot) properties.get(key);
	}

	public JSObject createProperty(JSObject key, String id) {
		return create(key, getParentScope(), this, id);
	}

	public boolean hasProperty(String key) {
		return getSlot(key) != null;
	}

	public JSObject getProperty(String key) {
		ISlot slot = getSlot(key);
		return slot == null ? null : slot.getObject();
	}

	public void codeComplete(ICompletionRequestor requestor) {
		codeComplete(requestor, 0);
	}

	/** Same rule as XPClass: own slots sharing a bit with flag (all for 0), then the prototype chain unless 0x100000. */
	public void codeComplete(ICompletionRequestor requestor, int flag) {
		if (properties != null && requestor.accept(this)) {
			for (Iterator itr = properties.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				ISlot slot = (ISlot) entry.getValue();
				if (flag == 0 || (slot.getFlags() & flag) != 0)
					requestor.accept(this, (String) entry.getKey(), slot);
			}
		}
		if ((flag & 0x100000) == 0 && prototype != null) prototype.codeComplete(requestor, flag);
	}
}
