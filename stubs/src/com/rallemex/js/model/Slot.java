/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import java.util.HashMap;
import java.util.Map;

public class Slot implements ISlot {
	private int flags;
	private JSObject object;
	private Map data;

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	public JSObject getObject() {
		return object;
	}

	public void setObject(JSObject object) {
		this.object = object;
	}

	public Object getData(String key) {
		return data == null ? null : data.get(key);
	}

	public void setData(String key, Object value) {
		if (data == null) data = new HashMap();
		data.put(key, value);
	}
}
