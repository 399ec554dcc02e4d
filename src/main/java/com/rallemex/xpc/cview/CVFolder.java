/*
 * Shows one XPFolder of the interfaces tree, listing its subfolders first and then the interfaces
 * whose source file belongs to the folder. An interface matches when its slot's P_SOURCE value, or
 * its name plus ".idl" when no source is recorded, is among the folder's file names. Children are
 * built once and cached; CVInterfaces creates these nodes when it is not in flat layout.
 */
package com.rallemex.xpc.cview;

import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.SlotWrapper;
import com.rallemex.ui.UIItem;
import com.rallemex.xpc.model.XPClass;
import com.rallemex.xpc.model.XPFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.internal.IWorkbenchGraphicConstants;
import org.eclipse.ui.internal.WorkbenchImages;

/**
 * CVFolder is a folder element in a Components view.
 */
public class CVFolder extends CVElement {
	
	/**
	 * Loaded once from the workbench's internal image registry and shared by all folders.
	 */
	private static Image image = WorkbenchImages.getImage(IWorkbenchGraphicConstants.IMG_OBJ_ACTIVITY_CATEGORY);
	
	private XPFolder folder;
	private UIItem[] children;
	
	public CVFolder(XPFolder folder) {
		this.folder = folder;
	}

	public String getName() {
		return folder.getName();
	}

	public Image getImage() {
		return image;
	}
	
	/**
	 * Every format yields just the folder name.
	 */
	public String toSource(int format) {
		return folder.getName();
	}

	public boolean hasChildren() {
		return true;
	}

	public Object[] getChildren() {
		if (null == children) {
			String[] files = folder.getFiles();
			List interfaces = new ArrayList(files.length);
			Map iflist = getTypelib().getInterfaces();
			// With no files nothing can match, so only subfolders are listed.
			if (files.length > 0) {
				// init string set from files list
				Set file_names = new HashSet();
				for (int i = 0; i < files.length; i++) 
					file_names.add(files[i]);
				// collect the interfaces whose source file is in this folder
				for (Iterator iter = iflist.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					String source = (String) ((ISlot) entry.getValue()).getData(ISlot.P_SOURCE);
					// Example: an interface keyed IFoo with no recorded source matches the file
					// name IFoo.idl.
					if (null == source) 
						source = new StringBuffer().append(entry.getKey()).append(".idl").toString(); //$NON-NLS-1$
					if (file_names.contains(source))
						interfaces.add(entry.getKey());
				}
			}
			
			XPFolder[] folders = folder.getFolders();
			// Subfolders take the first indexes and interfaces follow; e.g. 2 folders and 3
			// interfaces give 5 slots, with the interfaces at 2, 3 and 4.
			children = new CVElement[folders.length + interfaces.size()];
			for (int i = 0; i < folders.length; i++) {
				CVElement l_child = new CVFolder(folders[i]);
				l_child.setParent(this);
				children[i] = l_child;
			}
			if (interfaces.size() > 0) {
				Collections.sort(interfaces);
				for (int i = 0; i < interfaces.size(); i++) {
					// The slot is cast straight to SlotWrapper and its prototype to XPClass, so
					// each matched entry must hold an XPClass prototype.
					JSObject prototype = ((SlotWrapper) iflist.get(interfaces.get(i))).getPrototype();
					CVElement l_child = new CVInterface((XPClass) prototype);
					l_child.setParent(this);
					children[i + folders.length] = l_child;
				}
			}
		}
		return children;
	}
}
