/*
 * Models an object made from an XPClass, either by construct, sharing the class's
 * instance-property map, or by TypelibReader with a wrapper object for IID entries. Member lookup
 * asks the class chain through getAllSlot, ignoring flags, then falls back to the instance map.
 * The parent scope is always the class's, and every setter ignores its input.
 */
package com.rallemex.xpc.model;

import com.rallemex.js.model.Flags;
import com.rallemex.js.model.ICompletionRequestor;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.ObjectImpl;

import java.util.Iterator;
import java.util.Map;

public class XPInstance implements JSObject {
	private XPClass xpClass;
	/**
	 * Set only by the two-argument constructor; XPExpressionEvaluator constructs new objects from
	 * it.
	 */
	private JSObject wrapper;
	private Map properties;

	public XPInstance(XPClass xpClass) {
		this.xpClass = xpClass;
	}

	public XPInstance(XPClass cls, JSObject wrapper) {
		this.xpClass = cls;
		this.wrapper = wrapper;
	}

	public JSObject getWrapper() {
		return wrapper;
	}

	public String getClassName() {
		return xpClass.getFunctionName();
	}

	public void setClassName(String className) {
	}

	public int prototype() {
		return 1;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(Object value) {
	}

	public JSObject getParentScope() {
		return xpClass.getParentScope();
	}

	public void setParentScope(JSObject parent) {
	}

	public JSObject getProperty(int index) {
		return null;
	}

	public boolean hasProperty(int index) {
		return false;
	}

	public JSObject getPrototype() {
		return null;
	}

	public void setPrototype(JSObject prototype) {
	}

	public void setProperty(int index, JSObject value) {
	}

	public void setProperty(String name, JSObject value) {
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	/**
	 * Class members, inherited ones included, take precedence: a name present both there and in
	 * the instance map resolves to the class slot.
	 */
	public ISlot getSlot(String key) {
		ISlot slot = xpClass.getAllSlot(key);
		if (slot == null) {
			JSObject proto = getPrototype();
			if (proto != null) {
				slot = proto.getSlot(key);
			}
			if (slot == null && properties != null) {
				slot = (ISlot) properties.get(key);
			}
		}
		return slot;
	}

	public JSObject createProperty(JSObject key, String id) {
		return ObjectImpl.create(key, getParentScope(), this, id);
	}

	/**
	 * Local lookup is the same as the full lookup, class chain included.
	 */
	public ISlot getLocalSlot(String key) {
		return getSlot(key);
	}

	public boolean hasProperty(String key) {
		return getSlot(key) != null;
	}

	public JSObject getProperty(String key) {
		ISlot slot = getSlot(key);
		return slot == null ? null : slot.getObject();
	}

	public void codeComplete(ICompletionRequestor requestor) {
		// Flag 0 means the class listing is unfiltered.
		codeComplete(requestor, 0);
	}

	/**
	 * Wrapper members are filtered with the static bit added. Instance map entries are listed without
	 * any flag filter.
	 */
	public void codeComplete(ICompletionRequestor requestor, int flag) {
		// Class members are listed with the caller's flag, so with 0 every member, including
		// non-static ones, appears.
		xpClass.codeComplete(requestor, flag);
		if (wrapper != null) {
			wrapper.codeComplete(requestor, flag | Flags.STATIC);
		}
		if (properties != null && requestor.accept(this)) {
			for (Iterator itr = properties.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				requestor.accept(this, entry.getKey().toString(),
						(ISlot) entry.getValue());
			}
		}
	}
}
