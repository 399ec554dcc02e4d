/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** A link of a scope chain: lookups and completion go to object, then to parent. */
public class Scope extends ObjectImpl {
	public Scope(JSObject object, JSObject parent) {
		setPrototype(object);
		setParentScope(parent);
	}

	public ISlot getSlot(String key) {
		ISlot slot = super.getSlot(key);
		return slot == null && getParentScope() != null ? getParentScope().getSlot(key) : slot;
	}

	public void codeComplete(ICompletionRequestor requestor, int flag) {
		super.codeComplete(requestor, flag);
		if (getParentScope() != null) getParentScope().codeComplete(requestor, flag);
	}
}
