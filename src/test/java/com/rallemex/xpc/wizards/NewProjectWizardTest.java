/*
 * Drives the new project wizard in a non-blocking dialog, filling the first text field with the
 * project name and the last with the Firefox directory. The tests check the generated files and
 * their filled placeholders, that a taken name is refused while a missing directory only warns,
 * and how a second finish and the two template syntaxes of convert behave. tearDown closes the
 * dialog if still open and deletes the projects.
 */
package com.rallemex.xpc.wizards;

import static org.junit.jupiter.api.Assertions.*;

import com.rallemex.xpc.internal.XPCMessages;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NewProjectWizardTest {
	final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	final String dir = System.getProperty("java.io.tmpdir");
	Dialog dialog;
	NewProjectWizard wizard;

	/**
	 * Makes the protected finishPressed callable, so the test finishes as the Finish button would.
	 */
	static class Dialog extends WizardDialog {
		Dialog(Shell shell, IWizard wizard) {
			super(shell, wizard);
		}
		void finish() {
			finishPressed();
		}
	}

	WizardPage open(String name, String ff) throws Exception {
		// Automated mode keeps error dialogs from blocking the test.
		ErrorDialog.AUTOMATED_MODE = true;
		IWorkbench wb = PlatformUI.getWorkbench();
		wizard = (NewProjectWizard) wb.getNewWizardRegistry().findWizard("com.rallemex.js.xpc.newProject").createWizard();
		wizard.init(wb, StructuredSelection.EMPTY);
		dialog = new Dialog(wb.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Collects the page's Text fields depth first; the first is the project name and the last
		// the Firefox directory.
		List<Text> texts = texts(dialog.getCurrentPage().getControl(), new ArrayList<>());
		texts.get(0).setText(name);
		texts.get(texts.size() - 1).setText(ff);
		return (WizardPage) dialog.getCurrentPage();
	}

	static List<Text> texts(Control c, List<Text> list) {
		if (c instanceof Text) list.add((Text) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) texts(child, list);
		return list;
	}

	static String read(IProject p, String path) throws Exception {
		return Files.readString(p.getFile(path).getLocation().toFile().toPath());
	}

	@AfterEach
	void tearDown() throws Exception {
		ErrorDialog.AUTOMATED_MODE = false;
		// finish closes the dialog, which leaves a null shell.
		if (dialog.getShell() != null) dialog.close();
		for (String name : new String[] { "demo", "conv" })
			root.getProject(name).delete(true, true, null);
	}

	@Test
	void createsExtensionProject() throws Exception {
		open("demo", dir);
		dialog.finish();
		IProject p = root.getProject("demo");
		assertTrue(p.isOpen());
		String user = System.getProperty("user.name");
		// The templates are filled with the project name and the user.name property, e.g. "demo@"
		// followed by the user.
		assertTrue(read(p, "install.rdf").contains("<em:id>demo@" + user + "</em:id>"));
		assertTrue(read(p, "chrome.manifest").startsWith("content demo jar:chrome/demo.jar!/content/\n"));
		assertTrue(read(p, "content/demo.js").startsWith("// demo, by " + user + "\nvar demoOverlay = {"));
		assertTrue(read(p, "skin/overlay.css").startsWith("#demo-panel {\n  color: #336699;"));
		// build.properties ends with the directory typed on the page.
		assertTrue(read(p, "build.properties").endsWith("\nfirefox.dir=" + dir + "\n"));
	}

	@Test
	void pageRefusesTakenNameAndWarnsOfMissingDirectory() throws Exception {
		root.getProject("demo").create(null);
		WizardPage page = open("demo", dir);
		// A name already in the workspace makes the page incomplete with an error.
		assertFalse(page.isPageComplete());
		assertNotNull(page.getErrorMessage());
		page = open("conv", dir + "/no/such/dir");
		// A missing directory only warns, so the page can still finish.
		assertTrue(page.isPageComplete());
		assertEquals(XPCMessages.Path_not_exists, page.getMessage());
		assertEquals(IMessageProvider.WARNING, page.getMessageType());
	}

	@Test
	void convertRulesAndSecondFinish() throws Exception {
		open("conv", dir);
		assertTrue(wizard.performFinish());
		IProject p = root.getProject("conv");
		p.getFile("install.rdf").delete(true, null);
		// A second finish on the existing project still succeeds and does not bring back the
		// deleted install.rdf.
		assertTrue(wizard.performFinish());
		assertTrue(p.getFile("content/conv.js").exists());
		assertFalse(p.getFile("install.rdf").exists());
		// In $name$ text, appName gives conv, "$$" gives "$", an unknown name gives nothing and
		// ff.dir gives the directory.
		assertEquals("conv.js a$b x " + dir, wizard.convert("$appName$.js a$$b $nope$x $ff.dir$"));
		// In #{name} text, "##" gives "#" and keeps the braces that follow, #{nope} gives nothing,
		// and "#x", "#}" and a trailing "#" stay as they are.
		String s = "a#{appName}b ##{appName} #x #{nope}. #{ff.dir} #}a#";
		assertEquals("aconvb #{appName} #x . " + dir + " #}a#",
				new String(wizard.convert(new ByteArrayInputStream(s.getBytes())).readAllBytes()));
	}
}
