/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/** An in-memory copy of some keys of a parent store, written back on propagate(). */
public class OverlayPreferenceStore extends PreferenceStore {

	public enum TypeDescriptor { STRING }

	public static final TypeDescriptor STRING = TypeDescriptor.STRING;

	public record OverlayKey(TypeDescriptor type, String key) {
	}

	private final IPreferenceStore parent;
	private final OverlayKey[] keys;

	public OverlayPreferenceStore(IPreferenceStore parent, OverlayKey[] keys) {
		this.parent = parent;
		this.keys = keys;
	}

	/** Copies the keys' values and defaults from the parent. */
	public void load() {
		for (OverlayKey k : keys) {
			setDefault(k.key(), parent.getDefaultString(k.key()));
			setValue(k.key(), parent.getString(k.key()));
		}
	}

	public void loadDefaults() {
		for (OverlayKey k : keys)
			setToDefault(k.key());
	}

	public void propagate() {
		for (OverlayKey k : keys)
			parent.setValue(k.key(), getString(k.key()));
	}
}
