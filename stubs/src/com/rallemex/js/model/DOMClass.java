/* Stand-in for the maker's JavaScript model, which cannot be had. */
package com.rallemex.js.model;

import java.util.Map;

/** A script type backed by XPCOM: its instances also offer its DOM class, interfaces and events. */
public class DOMClass extends FunctionImpl {
	private JSObject domClass;
	private JSObject[] interfaces;
	private ObjectImpl events;

	public DOMClass(String name) {
		super(name);
	}

	public void setDOMClass(JSObject xpClass) {
		domClass = xpClass;
	}

	public void setInterfaces(JSObject[] interfaces) {
		this.interfaces = interfaces;
	}

	public void setEvents(Map events) {
		this.events = new ObjectImpl("Events");
		this.events.properties = events;
	}

	protected JSObject members(Context context) {
		JSObject obj = events;
		for (int i = interfaces == null ? 0 : interfaces.length; --i >= 0;)
			if (interfaces[i] != domClass) obj = chain(instance(interfaces[i], context), obj);
		return chain(instance(domClass, context), obj);
	}
}
