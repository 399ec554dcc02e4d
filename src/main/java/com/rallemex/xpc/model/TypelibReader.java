/*
 * Builds a scripting-model type library from an XML description by acting as a SAX content
 * handler. Each class element becomes an XPClass registered by name on one shared "_XPCOM_"
 * components object, and its field and method children are defined on that class. Param elements
 * attach to the most recent method, while cid, results, folder and files elements are collected
 * into maps and a folder tree. The startElement, characters and endElement callbacks share cursor
 * state: the current class, slot and method, the folder stack and the text buffer. endDocument
 * then resolves superclasses, wires instance maps and IID/CID objects, and publishes the maps into
 * the Typelib. The maps are fields that are never cleared, so a second parse on the same reader
 * adds to the first.
 */
package com.rallemex.xpc.model;

import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.NativeFunction;
import com.rallemex.js.model.ObjectImpl;
import com.rallemex.js.model.Slot;
import com.rallemex.js.model.SlotWrapper;
import com.rallemex.util.Debug;
import com.rallemex.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class TypelibReader implements ContentHandler {
	private static final String T_CLASS = "class";
	private static final String T_CID = "cid";
	private static final String T_FIELD = "field";
	private static final String T_METHOD = "method";
	private static final String T_RESULTS = "results";
	private static final String T_COMMENT = "comment";
	private static final String T_FOLDER = "folder";
	private static final String T_FILES = "files";

	private static final String A_ID = "id";
	private static final String A_NAME = "name";
	private static final String A_FILE = "file";
	private static final String A_VALUE = "value";
	private static final String T_PARAM = "param";
	private static final String A_EXTENDS = "extends";
	private static final String A_FLAGS = "flags";
	private static final String A_TYPE = "type";
	private static final String A_INTERFACE = "interface";

	/**
	 * Names added in endDocument as Number-typed properties of the components interface class when
	 * the typelib did not declare them.
	 */
	private static final String[] MISSING_FIELDS = new String[] {
			"lastResult", "returnCode" };

	private Typelib typelib;
	/**
	 * Accumulates text of comment and files elements; count is the number of valid chars, and the
	 * array is replaced by a larger one when incoming text would not fit.
	 */
	private char[] buf = new char[5 * 1024];

	/**
	 * ids maps class name to a SlotWrapper around the class slot and iids maps the class id
	 * attribute to that same wrapper; cids and ciids map a cid's name and id to one shared slot;
	 * results maps result names to Integer-valued slots; supers maps class name to its extends
	 * name.
	 */
	private Map ids = new HashMap(1228);
	private Map iids = new HashMap(1228);
	private Map cids = new HashMap(800);
	private Map ciids = new HashMap(800);
	private Map results = new HashMap(128);
	private Map supers = new HashMap(1228);

	/**
	 * Folder currently open; fs holds the enclosing folders, and folders collects only top-level
	 * ones.
	 */
	private XPFolder parent;
	private Stack fs = new Stack();
	private List folders = new ArrayList();

	private XPClass xpClass;
	/**
	 * Slot that a following comment element attaches to; clsSlot is the open class's slot,
	 * restored into slot when a field or method ends so a later comment belongs to the class.
	 */
	private ISlot slot;
	private ISlot clsSlot;
	private NativeFunction method;
	/**
	 * Every class is defined on this object by name, and endDocument resolves superclasses and
	 * well-known interfaces through it.
	 */
	ObjectImpl components;

	private int count;
	/**
	 * True only between the start and end of a comment or files element, so all other text is
	 * dropped.
	 */
	private boolean hasContent;

	public TypelibReader(Typelib typelib) {
		this.typelib = typelib;
		components = new ObjectImpl("_XPCOM_");
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (hasContent) {
			// Example: count 5000, length 300, buf 5120 chars gives 5300 >= 5120, so a 5300-char
			// array replaces buf with the first 5000 chars copied.
			if (count + length >= buf.length) {
				char[] tmp = new char[count + length];
				System.arraycopy(buf, 0, tmp, 0, count);
				buf = tmp;
			}
			System.arraycopy(ch, start, buf, count, length);
			count += length;
		}
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
		JSObject xpClass;
		String superName;
		// Superclasses are resolved only after the whole document, so a class may extend one
		// declared later; an unknown superclass falls back to nsISupports and its name is logged.
		if (supers.size() > 0) {
			for (Iterator itr = supers.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				superName = (String) entry.getValue();
				xpClass = components.getProperty(superName);
				JSObject jsClass = components
						.getProperty((String) entry.getKey());
				if (xpClass != null) {
					jsClass.setPrototype(xpClass);
				} else {
					xpClass = components.getProperty(Typelib.nsISupports);
					jsClass.setPrototype(xpClass);
					Debug.warn(superName);
				}
			}
		}

		xpClass = components.getProperty(Typelib.nsIXPCComponents);
		if (xpClass instanceof XPClass) {
			this.xpClass = (XPClass) xpClass;
			Map properties = this.xpClass.properties;
			// Pairs Typelib.FIELDS with these maps by position, so the i-th field's declared type
			// class gets the i-th map as its instance properties; changing either order changes
			// which map each class exposes.
			Map[] mfields = new Map[] { ids, iids, cids, ciids, results };
			if (properties != null && properties.size() > 0) {
				String[] fields = Typelib.FIELDS;
				for (int i = 0; i < fields.length; i++) {
					slot = (ISlot) properties.get(fields[i]);
					if (slot != null) {
						String cls = (String) slot.getData(ISlot.P_TYPE);
						if (cls != null) {
							xpClass = components.getProperty(cls);
							if (xpClass instanceof XPClass) {
								((XPClass) xpClass)
										.setInstanceProperties(mfields[i]);
							}
						}
					}
				}
			}
			// Runs even when the components class has no properties at all, giving it a Number
			// slot for each missing name.
			for (int i = 0; i < MISSING_FIELDS.length; i++) {
				if (properties == null
						|| !properties.containsKey(MISSING_FIELDS[i])) {
					slot = new Slot();
					this.xpClass.defineProperty(MISSING_FIELDS[i], slot);
					slot.setData(ISlot.P_TYPE, "Number");
				}
			}
			xpClass = components.getProperty("nsIJSCID");
			if (xpClass instanceof XPClass) {
				// One instance is constructed and set as the object of every cid slot, so all CIDs
				// share it.
				JSObject cid = ((XPClass) xpClass).construct(typelib,
						components, null);
				if (cid != null) {
					for (Iterator itr = cids.values().iterator(); itr.hasNext();) {
						slot = (ISlot) itr.next();
						slot.setObject(cid);
					}
				}
			}
			xpClass = components.getProperty("nsIJSIID");
			JSObject instance;
			if (xpClass instanceof XPClass) {
				this.xpClass = (XPClass) xpClass;
				// modify IIDs
				for (Iterator itr = ids.values().iterator(); itr.hasNext();) {
					SlotWrapper wrapper = (SlotWrapper) itr.next();
					instance = new XPInstance(this.xpClass, wrapper
							.getPrototype());
					instance.setParentScope(components);
					wrapper.setObject(instance);
				}
			}
		}
		// Published even when no nsIXPCComponents class was found.
		typelib.ids = ids;
		typelib.cids = cids;
		typelib.results = results;
		typelib.folders = folders;
	}

	public void startElement(String uri, String name, String qName,
			Attributes attributes) throws SAXException {
		if (T_CLASS.equals(qName)) {
			// The new slot is both the current slot and clsSlot, and one wrapper is shared by the
			// ids and iids entries; a repeated name replaces the earlier map entry and property.
			slot = clsSlot = new Slot();
			SlotWrapper wrapper = new SlotWrapper(slot);
			String key = attributes.getValue(A_NAME);
			ids.put(key, wrapper);
			xpClass = new XPClass(key);
			slot.setObject(xpClass);
			xpClass.setParentScope(components);
			components.defineProperty(key, slot);

			key = attributes.getValue(A_EXTENDS);
			if (key != null) {
				supers.put(attributes.getValue(A_NAME), key);
			}
			key = attributes.getValue(A_ID);
			if (key != null) {
				slot.setData(ISlot.P_VALUE, key);
				iids.put(key, wrapper);
			}
			key = attributes.getValue(A_FILE);
			if (key != null) {
				slot.setData(ISlot.P_SOURCE, key);
			}
		} else if (T_FIELD.equals(qName)) {
			// Field and method elements require an open class, since they define onto xpClass; the
			// flags attribute is combined with a fixed bit set on every field, method, cid and
			// result slot.
			slot = new Slot();
			String key = attributes.getValue(A_NAME);
			slot.setData(ISlot.P_TYPE, attributes.getValue(A_TYPE));
			slot.setFlags(StringUtils.toInt(attributes.getValue(A_FLAGS)));
			slot.setFlag(2097152, true);
			xpClass.defineProperty(key, slot);
		} else if (T_METHOD.equals(qName)) {
			slot = new Slot();
			String key = attributes.getValue(A_NAME);
			String val = attributes.getValue(A_TYPE);
			// Becomes the current method so that following param elements attach to it.
			method = new NativeFunction(key);
			method.setValue(val);
			slot.setObject(method);
			method.setParentScope(components);
			slot.setData(ISlot.P_TYPE, val);
			slot.setFlags(StringUtils.toInt(attributes.getValue(A_FLAGS)));
			slot.setFlag(2097152, true);
			xpClass.defineProperty(key, slot);
		} else if (T_PARAM.equals(qName)) {
			// Parameters are appended in document order to the most recently started method.
			method.addParameter(attributes.getValue(A_NAME), attributes
					.getValue(A_TYPE), StringUtils.toInt(attributes
					.getValue(A_FLAGS)));
		} else if (T_COMMENT.equals(qName)) {
			// Resets the buffer; the text is attached to whatever slot is current when the comment
			// ends.
			count = 0;
			hasContent = true;
		} else if (T_CID.equals(qName)) {
			slot = new Slot();
			CID cid = new CID();
			cid.id = attributes.getValue(A_ID);
			cid.name = attributes.getValue(A_NAME);
			String val = attributes.getValue(A_INTERFACE);
			if (val != null) {
				// The interface attribute is split on commas into the CID's interface list.
				cid.interfaces = StringUtils.split(val, ',', false);
			}
			slot.setData(ISlot.P_VALUE, cid);
			slot.setFlag(2097152, true);
			cids.put(cid.name, slot);
			ciids.put(cid.id, slot);
		} else if (T_RESULTS.equals(qName)) {
			slot = new Slot();
			String key = attributes.getValue(A_NAME);
			slot.setFlag(2097152, true);
			// The value attribute is converted with StringUtils.toInt and boxed for the slot.
			slot.setData(ISlot.P_VALUE, new Integer(StringUtils
					.toInt(attributes.getValue(A_VALUE))));
			results.put(key, slot);
		} else if (T_FOLDER.equals(qName)) {
			XPFolder folder = new XPFolder();
			folder.setName(attributes.getValue(A_NAME));
			// A folder with no open parent is top-level; otherwise the parent is pushed so
			// endElement can restore it.
			if (parent == null) {
				folders.add(folder);
			} else {
				fs.push(parent);
				parent.addFolder(folder);
			}
			parent = folder;
		} else if (T_FILES.equals(qName)) {
			count = 0;
			hasContent = true;
		}
	}

	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if (T_METHOD.equals(qName) || T_FIELD.equals(qName)) {
			// Restores the class slot so a comment after a member's end describes the class.
			slot = clsSlot;
		} else if (T_COMMENT.equals(qName)) {
			hasContent = false;
			if (count > 0) {
				slot.setData(ISlot.P_COMMENT, new String(buf, 0, count));
			}
		} else if (T_FILES.equals(qName)) {
			hasContent = false;
			if (count > 0) {
				// The collected text is comma-split and appended to the folder open at that point.
				parent.addFiles(StringUtils.split(new String(buf, 0, count),
						','));
			}
		} else if (T_FOLDER.equals(qName)) {
			// Popping returns to the enclosing folder; an empty stack means a top-level folder
			// closed.
			if (fs.size() > 0) {
				parent = (XPFolder) fs.pop();
			} else {
				parent = null;
			}
		}
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void parse(URL url) throws ParserConfigurationException,
			SAXException, IOException {
		InputStream input = null;
		try {
			input = url.openStream();
			parse(input);
		} finally {
			// A failed close is only logged, so it never replaces an exception thrown by the parse
			// itself.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Debug.warn(e);
				}
			}
		}
	}

	public void parse(InputStream input) throws ParserConfigurationException,
			SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = factory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// keep external entities out of the parse
		try {
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
			// A reader that does not support these features only logs a warning and parsing
			// continues.
			Debug.warn(e);
		}
		// All callbacks come back into this object; parse returns after endDocument has finished
		// publishing.
		xmlReader.setContentHandler(this);
		xmlReader.parse(new InputSource(input));
	}
}
