/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

/** A property slot: flags, an object, and data keyed by the P_* names. */
public interface ISlot {
	String P_TYPE = "type";
	String P_VALUE = "value";
	String P_SOURCE = "source";
	String P_COMMENT = "comment";

	int getFlags();

	void setFlags(int flags);

	void setFlag(int flag, boolean on);

	JSObject getObject();

	void setObject(JSObject object);

	Object getData(String key);

	void setData(String key, Object value);
}
