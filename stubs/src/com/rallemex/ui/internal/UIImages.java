/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;

public class UIImages {
	/** The icon folder of each kind of image. */
	private static final String[] FOLDERS = { "icons/obj16/", "icons/ovr16/", "icons/elcl16/", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"icons/dlcl16/", "icons/etool16/", "icons/view16/", "icons/wizban/" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The image name in the icon folder of kind in bundle pluginId, or the missing image. */
	public static ImageDescriptor getImageDescriptor(String pluginId, int kind, String name) {
		return ResourceLocator.imageDescriptorFromBundle(pluginId, FOLDERS[kind] + name)
				.orElse(ImageDescriptor.getMissingImageDescriptor());
	}
}
