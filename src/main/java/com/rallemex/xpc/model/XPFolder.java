/*
 * Stores one node of the folder tree TypelibReader builds: a name, child folders and file names,
 * with each list created on first add. The getters return arrays copied from the lists, or shared
 * empty arrays when nothing was added.
 */
package com.rallemex.xpc.model;

import com.rallemex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class XPFolder {
	/**
	 * Shared by every empty folder's getFolders result.
	 */
	private static final XPFolder[] NO_FOLDER = new XPFolder[0];
	
	private String name;
	private List files;
	private List folders;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public XPFolder[] getFolders() {
		if (folders == null || folders.size() == 0) {
			return NO_FOLDER;
		} else {
			XPFolder[] n = new XPFolder[folders.size()];
			folders.toArray(n);
			return n;
		}
	}

	public String[] getFiles() {
		if (files == null || files.size() == 0) {
			return StringUtils.EMPTY_STRINGS;
		} else {
			String[] n = new String[files.size()];
			files.toArray(n);
			return n;
		}
	}

	public void addFolder(XPFolder folder) {
		if (folders == null) {
			folders = new ArrayList();
		}
		folders.add(folder);
	}

	public void addFile(String file) {
		if (files == null) {
			files = new ArrayList();
		}
		files.add(file);
	}

	/**
	 * A null or empty array leaves files untouched; a first batch sizes the new list to its
	 * length.
	 */
	public void addFiles(String[] array) {
		if (array != null && array.length > 0) {
			if (files == null) {
				files = new ArrayList(array.length);
			}
			for (int i = 0; i < array.length; i++) {
				files.add(array[i]);
			}
		}
	}
}
