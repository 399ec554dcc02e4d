/*
 * Edits one string preference, the Firefox directory, through an overlay of the plugin's
 * preference store. createContents builds a text field and a browse button that share one
 * listener. Typing, or picking a folder in the dialog, runs onPathChanged, which checks the text
 * and writes it to the overlay store only when it has no status. initialize copies the stored
 * value into the field and then defers to the superclass.
 */
package com.rallemex.xpc.preferences;

import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.preferences.AbstractPreferencePage;
import com.rallemex.ui.preferences.OverlayPreferenceStore;
import com.rallemex.ui.preferences.OverlayPreferenceStore.OverlayKey;
import com.rallemex.ui.util.StatusInfo;
import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.internal.XPCPlugin;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Root preferences page for Mozilla extension development
 */
public class ExtensionPreferencePage extends AbstractPreferencePage {

	protected Plugin getPlugin() {
		return XPCPlugin.getDefault();
	}
	protected String getPluginId() {
		return XPCPlugin.PLUGIN_ID;
	}
	
	protected IPreferenceStore doGetPreferenceStore() {
		return XPCPlugin.getDefault().getPreferenceStore();
	}
	/**
	 * The array length must match the number of keys added below; adding a second key without
	 * enlarging it overflows at vec[i++].
	 */
	protected OverlayKey[] createOverlayStoreKeys() {
		OverlayKey[] vec = new OverlayKey[1];
		int i=0;
		vec[i++] = new OverlayKey(OverlayPreferenceStore.STRING,  XPCPreferenceNames.FIREFOX_DIR);
		return vec;
	}
	
	protected void initialize() {
		IPreferenceStore store = getOverlayPreferenceStore();
		// fPath is null until createContents has run, so this check lets initialize run before the
		// controls exist.
		if (fPath != null) {
			String path = store.getString(XPCPreferenceNames.FIREFOX_DIR);
			if (path != null) {
				// Text.setText fires SWT.Modify, so loading the stored value also runs
				// onPathChanged and its validation.
				fPath.setText(path);
			}
		}
		super.initialize();
	}

	private Text fPath;
	protected Control createContents(Composite parent) {
		Composite n = new Composite(parent, SWT.NULL);
		n.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_BOTH);
		n.setLayoutData(data);
				
		// Firefox configuration
		Group g = new Group(n, SWT.NULL);
		g.setText(XPCMessages.Firefox_label);
		g.setLayout(new GridLayout(2, false));
		data = new GridData(GridData.FILL_HORIZONTAL);
		g.setLayoutData(data);
		
		fPath = new Text(g, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		fPath.setLayoutData(data);

		Button b = new Button(g, SWT.PUSH);
		String label = JFaceResources.getString("openBrowse"); //$NON-NLS-1$ 
		// If the JFace resource lookup yields null, the plugin's own browse label is used.
		b.setText(label == null ? UIMessages.Browse_text : label);
		setButtonLayoutData(b);
		
		Listener l = new Listener() {
			public void handleEvent(Event event) {
				// Only the text field is registered for Modify, so any other event type here is
				// the button's Selection.
				if (SWT.Modify == event.type) {
					onPathChanged(event);
				} else {
					onBrowse(event);					
				}
			}
		};
		fPath.addListener(SWT.Modify, l);
		b.addListener(SWT.Selection, l);
		return n;
	}

	protected void onBrowse(Event event) {
		DirectoryDialog dlg = new DirectoryDialog(fPath.getShell(), SWT.OPEN);
		String path = fPath.getText();
		// Non-empty text becomes the dialog's starting folder; empty text leaves the dialog at its
		// default.
		if (path != null && path.length() > 0) {
			dlg.setFilterPath(path);
		}
		path = dlg.open();
		// A null result means the dialog was cancelled, so the field keeps its text.
		if (path != null) {
			fPath.setText(path);
		}
	}
	/**
	 * Only a path with no status reaches the store, and an empty path counts as one. A malformed
	 * path is an error and a path that is not an existing directory is a warning. In both cases the
	 * store keeps its previous value.
	 */
	protected void onPathChanged(Event event) {
		StatusInfo status = null;
		String path = fPath.getText();
		if (path.length() > 0) {
			if (!Path.ROOT.isValidPath(path)) {
				status = new StatusInfo(IStatus.ERROR, getPluginId(), XPCMessages.Path_invalid);
			} else {
				File f = new File(path);
				if (!f.exists() || !f.isDirectory()) {
					status = new StatusInfo(IStatus.WARNING, getPluginId(), XPCMessages.Path_not_exists);					
				}
			}
		}
		if (status == null) {
			// An empty path is stored as an empty string, which clears the setting.
			getOverlayPreferenceStore().setValue(XPCPreferenceNames.FIREFOX_DIR, path);
		}
		updateStatus(status);
	}
	
}
