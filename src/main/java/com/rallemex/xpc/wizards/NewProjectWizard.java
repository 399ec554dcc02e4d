package com.rallemex.xpc.wizards;

import com.rallemex.ui.internal.UIImages;
import com.rallemex.util.ByteArrayBuffer;
import com.rallemex.xpc.internal.XPCMessages;
import com.rallemex.xpc.internal.XPCPlugin;
import com.rallemex.xpc.preferences.XPCPreferenceNames;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.osgi.framework.Bundle;

/**
 * Create a new Mozilla Extension project
 */
public class NewProjectWizard extends Wizard 
		implements INewWizard, IExecutableExtension{
	
	/**
	 * The project being created.
	 */
	private IProject newProject;	

	/**
	 * The IWorkbench passed during initialization.
	 */
	private IWorkbench workbench;
	
	/**
	 * Element used to set the current perspective.
	 */
	private IConfigurationElement configElement;
	/**
	 * The main page
	 */
	private NewExtensionProjectPage mainPage;
	/**
	 * Collected properties
	 */
	private Map properties;
	
	/**
	 * An empty constructor
	 */
	public NewProjectWizard() {
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement cfig,
			String property, Object data) throws CoreException {
		// Kept so performFinish can switch perspective via updatePerspective.
		configElement = cfig;		
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Needed because createNewProject runs its workspace operation through getContainer().run
		// with a progress monitor.
		setNeedsProgressMonitor(true);
		setWindowTitle(XPCMessages.New_Extension_title);				
		this.workbench = workbench;
		setDefaultPageImageDescriptor(UIImages.getImageDescriptor(
				XPCPlugin.PLUGIN_ID, 6, "newfprj_wiz.png") );	 //$NON-NLS-1$
	}
	
	/**
	 * Add pages to this wizard
	 */
	public void addPages() {
		mainPage = new NewExtensionProjectPage("page1"); //$NON-NLS-1$	
		mainPage.setTitle(XPCMessages.New_Extension_title);	 
		mainPage.setDescription(XPCMessages.New_Extension_desc); 

		addPage(mainPage);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// collect properties 
		if (properties == null) {
			// The map is reused across Finish attempts and cleared so values from an earlier
			// attempt are not substituted into the templates.
			properties = new HashMap();
		} else {
			properties.clear();
		}
		properties.put("appName", mainPage.getProjectName());
		String name = System.getProperty("user.name"); //$NON-NLS-1$
		if (name != null) {
			properties.put("creator", name); //$NON-NLS-1$
		}
		// Stored under "ff.dir", so templates refer to it as #{ff.dir} or $ff.dir$.
		String path = mainPage.getFirefoxDirectory();
		if (path != null) {
			properties.put(XPCPreferenceNames.FIREFOX_DIR, path);
		}
		// The properties must be filled before this call, because copying the templates reads
		// them.
		final IProject newPrj = createNewProject();
		if (newPrj == null)
			return false;
		
		BasicNewProjectResourceWizard.updatePerspective(configElement);
		selectAndReveal(newPrj);
		return true;
	}
	
	protected void selectAndReveal(IResource newResource) {
		BasicNewResourceWizard.selectAndReveal(newResource, workbench.getActiveWorkbenchWindow());
	}
	
	private IProject createNewProject() {
		// After one success, later calls return the same project without creating it again.
		if (newProject != null) {
			return newProject;
		}

		// get a project handle
		final IProject newProjectHandle = mainPage.getProjectHandle();

		// get a project descriptor
		URI location = null;
		// A null location makes the project use the default workspace location.
		if (!mainPage.useDefaults()) {
			location = mainPage.getLocationURI();
		} 
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProjectDescription description = workspace.newProjectDescription(newProjectHandle.getName());
		description.setLocationURI(location);

		// create the new project operation
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				createProject(description, newProjectHandle, monitor);
			}
		};

		// run the new project creation operation
		try {
			// Runs forked and cancelable. A cancel arrives as InterruptedException, and
			// performFinish then returns false.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// ie.- one of the steps resulted in a core exception	
			Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				// A project whose name differs only in case from an existing one gets its own
				// message.
				if (((CoreException) t).getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
					MessageDialog.openError(getShell(), 
							ResourceMessages.NewProject_errorMessage, 
							NLS.bind(ResourceMessages.NewProject_caseVariantExistsError, newProjectHandle.getName())); 
				} else {
					ErrorDialog.openError(getShell(), ResourceMessages.NewProject_errorMessage, null, 
							((CoreException) t).getStatus()); 
				}
			} else {
				// CoreExceptions are handled above, but unexpected runtime exceptions and errors may still occur.
				XPCPlugin.log(t);
				MessageDialog.openError(getShell(), 
						ResourceMessages.NewProject_errorMessage, 
						NLS.bind(ResourceMessages.NewProject_internalError, t.getMessage()));
			}
			return null;
		}

		// Recorded only after success, so a failed attempt can be retried with Finish.
		newProject = newProjectHandle;

		return newProject;
	}
	/**
	 * Called from the workspace operation to actually create 
	 * the new project and copy the template resources into it.
	 */
	final void createProject(IProjectDescription description,
			IProject projectHandle,
			IProgressMonitor monitor)
	throws CoreException, OperationCanceledException {
		try {
			// 1000 units: 100 each go to create and open, and the copy uses the outer monitor
			// directly.
			monitor.beginTask("", 1000); //$NON-NLS-1$
			projectHandle.create(description, new SubProgressMonitor(monitor, 100));
			// A cancel between create and open stops before the project is opened.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			projectHandle.open(IResource.BACKGROUND_REFRESH, 
					new SubProgressMonitor(monitor, 100));
			copy(XPCPlugin.getDefault().getBundle(), 
					projectHandle, "/config/exts/", monitor);
		} catch (IOException e) {
			// Wrapped so it fits the operation's CoreException contract; it reaches
			// createNewProject inside an InvocationTargetException.
			throw new CoreException(new Status(IStatus.ERROR, XPCPlugin.PLUGIN_ID, 4, e.getLocalizedMessage(), e));
		} finally {
			monitor.done();
		}		
	}

	/**
	 * Copy all the files and directories from the given bundle
	 * @param bundle bundle containing the resources
	 * @param root container that receives the copied resources
	 * @param entry bundle path whose entries are copied
	 * @param monitor monitor
	 * @throws CoreException error occurs during copy resources
	 * @throws IOException error occurs during copy resource
	 */
	protected void copy(Bundle bundle, IContainer root, String entry, IProgressMonitor monitor) throws CoreException, IOException{
		// getEntryPaths returns null when the bundle has nothing under this path.
		Enumeration entries = bundle.getEntryPaths(entry);
		if (entries != null) {
			while (entries.hasMoreElements()) {
				String path = (String)entries.nextElement();
				IPath p = new Path(path);
				String name = p.lastSegment();
				// Names go through $key$ substitution: "$appName$.js" with appName "demo" becomes
				// "demo.js". An unknown key gives an empty segment, which fails the check below.
				name = convert(name);
				if(!Path.ROOT.isValidSegment(name)){
				    throw new IOException("File name not valid: " + name);
				}
				// Folder entries end with '/'. The recursion continues from the bundle path, not
				// from the converted name.
				if (p.hasTrailingSeparator()) {
					// folder
					IFolder fld = root.getFolder(new Path(name));
					if (!fld.exists()) {
						fld.create(true, true, monitor);
					}
					copy(bundle, fld, path, monitor);
				} else {
					// file
					URL url = bundle.getEntry(path);
					if (url == null) {
						throw new FileNotFoundException(path);
					}
					InputStream in = null;
					try {
						in = url.openStream();
						// Existing files are overwritten (force, keep history).
						InputStream converted = convert(in);
						if (converted != null) {
							IFile file = root.getFile(new Path(name));
							if (file.exists()) {
								file.setContents(converted, true, true, monitor);
							} else {
								file.create(converted, true, monitor);
							}
						}
					} finally {
						// Only the bundle stream needs closing; the converted stream is in memory.
						if (in != null) {
							in.close();
						}
					}
				}
			}
		}
	}
	/**
	 * Convert in to a new stream by replacing all the variables of the form <code>#{key}</code>
	 * with their values; <code>##</code> stands for a single <code>#</code>.
	 * @param in the file to be  converted
	 * @return the converted stream
	 * @throws IOException I/O failure during copy the data.
	 */
	protected InputStream convert(InputStream in) throws IOException {
		// Each "#{" pushes the text built so far and starts a new buffer for the key, so nested
		// variables work. Example: "a#{appName}b" with appName "demo" gives "ademob", and "##{x}"
		// gives the literal "#{x}". An unknown key or an empty "#{}" produces nothing.
		char c, previous = '\0';
		// Reading here and writing below both use the platform default charset, so the text is
		// re-encoded the same way it was decoded.
		Reader reader = new InputStreamReader(in);
		char[] buffer = new char[8192];
		Stack stack = new Stack();
		StringBuffer data = new StringBuffer(8192);
		int count;
		while ((count = reader.read(buffer)) != -1) {
			for (int i = 0; i < count; i++) {
				c = buffer[i];
				switch(c) {
				case '#':
					if (previous == '#') {
						previous = '\0';
						data.append('#');
					} else {
						previous = c;
					}
					break;
				case '{':
					if (previous == '#') {
						stack.push(data);
						data = new StringBuffer();
					} else {
						data.append(c);
					}
					previous = '\0';
					break;
				case '}':
					if (previous == '#') {
						data.append('#');
					}
					// A '}' outside a variable is copied literally.
					if (stack.size() > 0) {
						StringBuffer sb = data;
						data = (StringBuffer)stack.pop();
						if (sb.length() > 0) {
							Object val = properties.get(sb.toString());
							if (val != null) {
								data.append(val.toString());
							}
						}
					} else {
						data.append(c);
					}
					previous = '\0';
					break;
				default:
					// A single '#' that is not followed by '#' or '{' is emitted before the
					// current character.
					if (previous == '#') {
						data.append('#');
					}
					previous = '\0';
					data.append(c);
					break;
				}
			}
		}
		if (previous == '#') {
			data.append('#');
		}
		// Variables still open at the end of input are resolved as if they had been closed.
		while (!stack.isEmpty()) {
			StringBuffer sb = data;
			data = (StringBuffer)stack.pop();
			if (sb.length() > 0) {
				Object val = properties.get(sb.toString());
				if (val != null) {
					data.append(val.toString());
				}
			}
		}
		ByteArrayBuffer bb = new ByteArrayBuffer(8192);
		OutputStreamWriter writer = new OutputStreamWriter(bb);
		writer.write(data.toString());
		writer.flush();
		return new ByteArrayInputStream(bb.toByteArray(), 0, bb.size());
	}
	
	/**
	 * Convert the given source to a new String by replacing all the substrings of the pattern
	 * <code>$key$</code> with their values; <code>$$</code> stands for a single <code>$</code>.
	 * @param source string to be converted
	 * @return converted string
	 */
	protected String convert(String source) {
		// Names without '$' are returned unchanged.
		if (source.indexOf('$') == -1) {
			return source;
		}
		char c;
		boolean var = false;
		int start = -1;
		StringBuffer sb = new StringBuffer(source.length());
		for (int i = 0; i < source.length(); i++) {
			c = source.charAt(i);
			if ('$' == c) {
				// "$$" has an empty key and yields a single '$'. Characters between the delimiters
				// are never copied themselves; only the looked-up value is appended.
				if (var) {
					// end 
					if (i > start) {
						Object val = properties.get(source.substring(start, i));
						if (val != null) {
							sb.append(val.toString());
						}
					} else {
						sb.append('$');
					}
					var = false;
				} else {
					// start
					var = true;
					start = i + 1;
				}
			} else if (!var) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
