/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** Hands the data and flags of a slot on; has its own object once setObject is called. */
public class SlotWrapper implements ISlot {
	private ISlot slot;
	private JSObject object;

	public SlotWrapper(ISlot slot) {
		this.slot = slot;
	}

	/** The wrapped slot's object. */
	public JSObject getPrototype() {
		return slot.getObject();
	}

	public JSObject getObject() {
		return object == null ? slot.getObject() : object;
	}

	public void setObject(JSObject object) {
		this.object = object;
	}

	public int getFlags() {
		return slot.getFlags();
	}

	public void setFlags(int flags) {
		slot.setFlags(flags);
	}

	public void setFlag(int flag, boolean on) {
		slot.setFlag(flag, on);
	}

	public Object getData(String key) {
		return slot.getData(key);
	}

	public void setData(String key, Object value) {
		slot.setData(key, value);
	}
}
