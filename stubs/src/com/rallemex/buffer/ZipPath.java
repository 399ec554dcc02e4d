/* Stand-in for the maker's buffer library, which cannot be had. */
package com.rallemex.buffer;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * The path of an entry inside a zip file, shown as jar:/abs/a.jar!/entry. Segments are the
 * entry's; the entry is always rooted at the archive root, so the path counts as absolute.
 */
public class ZipPath implements IPath {
	public static final String DEVICE = "jar:"; //$NON-NLS-1$

	private final IPath zipFile;
	private final IPath entry;

	public ZipPath(IPath zipFile, IPath entry) {
		this.zipFile = zipFile;
		this.entry = entry.makeRelative();
	}

	/** The zip file's OS path. */
	public String getFileName() {
		return zipFile.toOSString();
	}

	/** The entry's name as the zip file has it: relative to the archive root, '/' separated. */
	public String getEntryName() {
		return entry.toString();
	}

	private IPath zip(IPath newEntry) {
		return new ZipPath(zipFile, newEntry);
	}

	private static IPath entryOf(IPath path) {
		return path instanceof ZipPath ? ((ZipPath) path).entry : path;
	}

	public String toString() {
		return DEVICE + zipFile + "!/" + entry; //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		return o instanceof ZipPath && zipFile.equals(((ZipPath) o).zipFile) && entry.equals(((ZipPath) o).entry);
	}

	public int hashCode() {
		return 31 * zipFile.hashCode() + entry.hashCode();
	}

	public Object clone() {
		return zip(entry);
	}

	public File toFile() {
		return zipFile.toFile();
	}

	public String getDevice() {
		return DEVICE;
	}

	public IPath setDevice(String device) {
		return DEVICE.equals(device) ? this : entry.setDevice(device);
	}

	public boolean isAbsolute() {
		return true;
	}

	public IPath makeAbsolute() {
		return this;
	}

	public IPath makeRelative() {
		return this;
	}

	public IPath makeUNC(boolean toUNC) {
		return this;
	}

	public boolean isUNC() {
		return false;
	}

	public boolean isRoot() {
		return entry.isEmpty();
	}

	public boolean isPrefixOf(IPath path) {
		return path instanceof ZipPath && zipFile.equals(((ZipPath) path).zipFile) && entry.isPrefixOf(entryOf(path));
	}

	public int matchingFirstSegments(IPath path) {
		return entry.matchingFirstSegments(entryOf(path));
	}

	public IPath makeRelativeTo(IPath base) {
		return entry.makeRelativeTo(entryOf(base));
	}

	public String toOSString() {
		return toString();
	}

	public String toPortableString() {
		return toString();
	}

	public IPath append(String path) { return zip(entry.append(path)); }
	public IPath append(IPath path) { return zip(entry.append(path)); }
	public IPath addFileExtension(String extension) { return zip(entry.addFileExtension(extension)); }
	public IPath addTrailingSeparator() { return zip(entry.addTrailingSeparator()); }
	public IPath removeFileExtension() { return zip(entry.removeFileExtension()); }
	public IPath removeFirstSegments(int count) { return zip(entry.removeFirstSegments(count)); }
	public IPath removeLastSegments(int count) { return zip(entry.removeLastSegments(count)); }
	public IPath removeTrailingSeparator() { return zip(entry.removeTrailingSeparator()); }
	public IPath uptoSegment(int count) { return zip(entry.uptoSegment(count)); }
	public String getFileExtension() { return entry.getFileExtension(); }
	public boolean hasTrailingSeparator() { return entry.hasTrailingSeparator(); }
	public boolean isEmpty() { return entry.isEmpty(); }
	public boolean isValidPath(String path) { return entry.isValidPath(path); }
	public boolean isValidSegment(String segment) { return entry.isValidSegment(segment); }
	public String lastSegment() { return entry.lastSegment(); }
	public String segment(int index) { return entry.segment(index); }
	public int segmentCount() { return entry.segmentCount(); }
	public String[] segments() { return entry.segments(); }
}
