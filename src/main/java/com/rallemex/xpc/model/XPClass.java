/*
 * Represents one typelib interface as a scripting-model class object: a name, a lazily created map
 * of member slots, a prototype link to its superclass and a map handed to every instance it
 * constructs. getSlot, getLocalSlot and hasProperty expose only local slots whose flags are
 * static, while getAllSlot, used by XPInstance, returns any local slot before walking the chain.
 * construct and invoke both yield an XPInstance, and the value, name and property setters ignore
 * their input.
 */
package com.rallemex.xpc.model;

import com.rallemex.js.model.Context;
import com.rallemex.js.model.Flags;
import com.rallemex.js.model.ICompletionRequestor;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSFunction;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.ObjectImpl;
import com.rallemex.js.model.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XPClass implements JSFunction {
	private String name;
	private JSObject prototype;
	private JSObject parentScope;
	/**
	 * Package-visible so TypelibReader can read it directly; null until defineProperty adds the
	 * first member.
	 */
	Map properties;
	/**
	 * Set by TypelibReader.endDocument; the same map is passed to every constructed instance.
	 */
	private Map instanceProperties;

	public XPClass(String name) {
		this.name = name;
	}

	public String getClassName() {
		return name;
	}

	public void setClassName(String className) {
	}

	public boolean isClass() {
		return true;
	}

	public int prototype() {
		return 1;
	}

	public int getNumberOfParameters() {
		return 0;
	}

	public Param[] getParameters() {
		return null;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(Object value) {
	}

	public Map getProperties() {
		return properties;
	}

	public void setInstanceProperties(Map instanceProperties) {
		this.instanceProperties = instanceProperties;
	}

	public String getFunctionName() {
		return name;
	}

	protected boolean isEmpty() {
		return properties == null || properties.isEmpty();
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
		// do nothing
	}

	public void setProperty(String name, JSObject value) {
		// do nothing
	}

	/**
	 * A later definition with the same key replaces the earlier slot.
	 */
	void defineProperty(String key, Object val) {
		if (properties == null) {
			properties = new HashMap();
		}
		properties.put(key, val);
	}

	/**
	 * A local non-static slot does not stop the search: with a non-static field "x", the result is
	 * the prototype's getSlot("x"), or null without a prototype.
	 */
	public ISlot getSlot(String key) {
		if (!isEmpty()) {
			ISlot slot = (ISlot) properties.get(key);
			if (slot != null && Flags.isStatic(slot.getFlags())) {
				return slot;
			}
		}
		return prototype == null ? null : prototype.getSlot(key);
	}

	/**
	 * No prototype fallback, so inherited or non-static members give null.
	 */
	public ISlot getLocalSlot(String key) {
		if (isEmpty()) {
			return null;
		}
		ISlot slot = (ISlot) properties.get(key);
		if (slot != null && Flags.isStatic(slot.getFlags())) {
			return slot;
		} else {
			return null;
		}
	}

	public JSObject createProperty(JSObject key, String id) {
		return ObjectImpl.create(key, getParentScope(), this, id);
	}

	/**
	 * Ignores flags, and recurses through XPClass prototypes with the same rule so instances see
	 * every inherited member; a non-XPClass prototype is asked through its own getSlot.
	 */
	ISlot getAllSlot(String key) {
		ISlot slot = null;
		if (!isEmpty()) {
			slot = (ISlot) properties.get(key);
		}
		if (slot == null && prototype != null) {
			if (prototype instanceof XPClass) {
				slot = ((XPClass) prototype).getAllSlot(key);
			} else {
				slot = prototype.getSlot(key);
			}
		}
		return slot;
	}

	/**
	 * Unlike getSlot, a local non-static slot answers false without consulting the prototype.
	 */
	public boolean hasProperty(String key) {
		if (!isEmpty()) {
			ISlot slot = (ISlot) properties.get(key);
			if (slot != null) {
				return Flags.isStatic(slot.getFlags());
			}
		}
		return prototype != null && prototype.hasProperty(key);
	}

	public JSObject getProperty(String key) {
		ISlot slot = getSlot(key);
		return slot == null ? null : slot.getObject();
	}

	/**
	 * Arguments are ignored; the instance shares, not copies, the instance-property map.
	 */
	public JSObject construct(Context context, JSObject scope, Object[] args) {
		XPInstance instance = new XPInstance(this);
		instance.setProperties(instanceProperties);
		instance.setParentScope(getParentScope());
		return instance;
	}

	public JSObject invoke(Context context, JSObject target, Object[] args) {
		return construct(context, target, args);
	}

	/**
	 * Class-level completion lists only members carrying the static flag.
	 */
	public void codeComplete(ICompletionRequestor requestor) {
		codeComplete(requestor, Flags.STATIC);
	}

	public void codeComplete(ICompletionRequestor requestor, int flag) {
		if (!isEmpty()) {
			if (requestor.accept(this)) {
				for (Iterator itr = properties.entrySet().iterator(); itr
						.hasNext();) {
					Map.Entry entry = (Map.Entry) itr.next();
					ISlot slot = (ISlot) entry.getValue();
					// A flag of 0 lists every local member; otherwise a member needs at least one
					// of the flag's bits.
					if (flag != 0 && (slot.getFlags() & flag) == 0) {
						continue;
					}
					requestor.accept(this, entry.getKey().toString(), slot);
				}
			}
		}
		// When the caller sets the 0x100000 bit, the prototype chain is not walked.
		if ((flag & 0x100000) != 0) {
			return;
		}
		if (prototype != null) {
			prototype.codeComplete(requestor, flag);
		}
	}
}
