/*
 * Drives the Firefox directory preference page through a real preference dialog: open shows the
 * page without blocking, press finds a button by label and fires a selection, and find searches
 * the widget tree. The tests check that OK stores the field, that a missing directory only warns
 * and is not saved, that an empty field stores "", and that Restore Defaults fills the field.
 * reset closes the dialog and returns the key to an empty default.
 */
package com.rallemex.xpc.preferences;

import static org.junit.jupiter.api.Assertions.*;

import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.internal.XPCPlugin;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExtensionPreferencePageTest {
	static final String KEY = XPCPreferenceNames.FIREFOX_DIR;
	final IPreferenceStore store = XPCPlugin.getDefault().getPreferenceStore();
	final String dir = System.getProperty("java.io.tmpdir");
	PreferenceDialog dialog;
	PreferencePage page;
	Text field;

	void open() {
		// Blocking is off so open returns and the test can drive the dialog.
		dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.rallemex.js.xpc.preferences", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (PreferencePage) dialog.getSelectedPage();
		// The first Text on the page is the directory field.
		field = find(page.getControl(), Text.class, null);
	}

	void press(String label) {
		// Mnemonic ampersands are stripped on both sides before comparing, and a Selection event
		// acts like a click.
		find(dialog.getShell(), Button.class, label.replace("&", "")).notifyListeners(SWT.Selection, new Event());
	}

	void ok() {
		press(JFaceResources.getString("PreferencesDialog.okButtonLabel"));
	}

	static <T extends Control> T find(Control c, Class<T> type, String label) {
		// The label check casts to Button, so a label is passed only when looking for buttons.
		if (type.isInstance(c) && (label == null || ((Button) c).getText().replace("&", "").equals(label)))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T t = find(child, type, label);
				if (t != null) return t;
			}
		return null;
	}

	@AfterEach
	void reset() {
		if (dialog != null) dialog.close();
		// Restores an empty default first, since pathRules changes the default, then sets the
		// value back to it.
		store.setDefault(KEY, "");
		store.setToDefault(KEY);
	}

	@Test
	void storesFirefoxDirectory() {
		open();
		field.setText(dir);
		ok();
		assertEquals(dir, store.getString(KEY));
		open();
		assertEquals(dir, field.getText());
	}

	@Test
	void pathRules() {
		store.setValue(KEY, dir);
		open();
		field.setText(dir + "/no/such/dir");
		// A missing directory gives a warning, not an error, so the page stays valid.
		assertTrue(page.isValid());
		assertEquals(XPCMessages.Path_not_exists, page.getMessage());
		assertEquals(IMessageProvider.WARNING, page.getMessageType());
		ok();
		// After OK the store still holds the earlier directory, so the missing path was not saved.
		assertEquals(dir, store.getString(KEY));
		open();
		field.setText("");
		// An empty field clears the message and OK stores "".
		assertNull(page.getMessage());
		ok();
		assertEquals("", store.getString(KEY));
		store.setDefault(KEY, dir);
		store.setValue(KEY, System.getProperty("user.home"));
		open();
		// Restore Defaults puts the store's default into the field, and OK then stores it.
		press(JFaceResources.getString("defaults"));
		assertEquals(dir, field.getText());
		ok();
		assertEquals(dir, store.getString(KEY));
	}
}
