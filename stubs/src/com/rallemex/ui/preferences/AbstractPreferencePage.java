/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.preferences;

import com.rallemex.ui.preferences.OverlayPreferenceStore.OverlayKey;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A workbench preference page that edits the keys named by createOverlayStoreKeys() in an
 * overlay over doGetPreferenceStore(), and writes them back on OK and Apply.
 */
public abstract class AbstractPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private OverlayPreferenceStore overlay;

	protected abstract Plugin getPlugin();

	protected abstract String getPluginId();

	protected abstract OverlayKey[] createOverlayStoreKeys();

	public void init(IWorkbench workbench) {
	}

	protected OverlayPreferenceStore getOverlayPreferenceStore() {
		return overlay;
	}

	public void createControl(Composite parent) {
		overlay = new OverlayPreferenceStore(doGetPreferenceStore(), createOverlayStoreKeys());
		overlay.load();
		super.createControl(parent);
		initialize();
	}

	/** Called once the controls exist and after Restore Defaults, to show the overlay's values. */
	protected void initialize() {
	}

	public boolean performOk() {
		overlay.propagate();
		IPreferenceStore store = doGetPreferenceStore();
		if (store instanceof IPersistentPreferenceStore && store.needsSaving()) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				getPlugin().getLog().log(new Status(IStatus.ERROR, getPluginId(), e.getMessage(), e));
			}
		}
		return true;
	}

	protected void performDefaults() {
		overlay.loadDefaults();
		initialize();
		super.performDefaults();
	}

	/** An error shows and keeps the page invalid; a warning shows; null or OK clears both. */
	protected void updateStatus(IStatus status) {
		int severity = null == status ? IStatus.OK : status.getSeverity();
		setErrorMessage(IStatus.ERROR == severity ? status.getMessage() : null);
		setMessage(IStatus.WARNING == severity ? status.getMessage() : null, WARNING);
		setValid(IStatus.ERROR != severity);
	}
}
