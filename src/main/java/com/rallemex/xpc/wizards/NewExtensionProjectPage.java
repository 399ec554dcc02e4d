package com.rallemex.xpc.wizards;

import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.internal.XPCPlugin;
import com.rallemex.xpc.preferences.XPCPreferenceNames;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Create a new Extension project 
 */
public class NewExtensionProjectPage extends WizardNewProjectCreationPage {

	private Text fPathField;
	private String fPath;

	public NewExtensionProjectPage(String pageName) {
		super(pageName);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The superclass builds the project name and location controls; the Firefox group is
		// appended to its composite.
		super.createControl(parent);
		Composite container = (Composite)getControl();
		
		Group g = new Group(container, SWT.NONE);
		g.setText(XPCMessages.Firefox_label);
		g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		g.setLayout(new GridLayout(3, false));
		Label label = new Label(g, SWT.NONE);
		label.setText(XPCMessages.Firefox_location); 
						
		fPathField = new Text(g, SWT.SINGLE | SWT.BORDER);
		fPathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// fPath starts as the preference value itself. The Modify listener is attached later, so
		// this setText does not run onPathChanged.
		fPath = XPCPlugin.getDefault().getPreferenceStore().getString(XPCPreferenceNames.FIREFOX_DIR);
		if (fPath != null) {
			fPathField.setText(fPath);
		}
		Button b = new Button(g, SWT.PUSH);
		b.setText(XPCMessages.Browse_text); 
		setButtonLayoutData(b);

		// Modify events come from the text field; any other event is the Browse button's
		// Selection.
		Listener l = new Listener() {
			public void handleEvent(Event event) {
				if (SWT.Modify == event.type) {
					onPathChanged(event);
				} else {
					onBrowse(event);
				}
			}
		};
		fPathField.addListener(SWT.Modify, l);
		b.addListener(SWT.Selection, l);
	}
	/**
	 * Get the Firefox directory
	 * @return the directory or <code>null</code>
	 */
	public String getFirefoxDirectory() {
		return fPath;
	}
	protected void onPathChanged(Event event) {
		// Cache the text on every edit so getFirefoxDirectory returns what was last entered.
		fPath = fPathField.getText();
		setPageComplete(validatePage());		
	}
	/**
	 * On browse button clicked
	 * @param event
	 */
	protected void onBrowse(Event event) {
		DirectoryDialog dialog = new DirectoryDialog(fPathField.getShell(), SWT.OPEN);
		if (fPath != null && fPath.length() > 0) {
			dialog.setFilterPath(fPath);
		}
		String path = dialog.open();
		if (path != null) {
			fPathField.setText(path);
		}
	}
	/**
	 * The path is checked only when the superclass accepts the name and location and a path was
	 * entered. A malformed path makes the page incomplete. A path that is not an existing directory
	 * only shows a warning, and the page stays complete.
	 */
	protected boolean validatePage() {
		boolean ok = super.validatePage();
		if (ok && fPath != null && fPath.length() > 0) {
			if (!Path.ROOT.isValidPath(fPath)) {
				setErrorMessage(XPCMessages.Path_invalid);   
				return false;
			} 
			File f = new File(fPath);
			if (!f.exists() || !f.isDirectory()) {
				setMessage(XPCMessages.Path_not_exists, WARNING);			
			}
		}	
		return ok;
	}

}
