/* Stand-in for the maker's JavaScript UI, which cannot be had; its art too, so all images are blank. */
package com.rallemex.js.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/** Images by key, created on first use (on a thread with a Display) and kept. */
public class JSImages {
	private static final ImageData BLANK = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255) }));
	static {
		BLANK.transparentPixel = 0;
	}

	public static final ImageDescriptor DESC_OBJS_FIELD = ImageDescriptor.createFromImageDataProvider(zoom -> 100 == zoom ? BLANK : null);

	private static final Map images = new HashMap();

	public static Image get(String key) {
		return image(key, DESC_OBJS_FIELD);
	}

	/** The descriptor's image with the decorations that flags name (none can be drawn here). */
	public static Image getImage(ImageDescriptor descriptor, int flags) {
		return image(Arrays.asList(descriptor, flags), descriptor);
	}

	private static synchronized Image image(Object key, ImageDescriptor descriptor) {
		Image image = (Image) images.get(key);
		if (null == image)
			images.put(key, image = descriptor.createImage());
		return image;
	}
}
