/* Stand-in for the maker's buffer library, which cannot be had. */
package com.rallemex.buffer;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/** Resolves a path with a URI scheme as its device to the path of the file it names. */
public interface IURIResolver {
	IPath resolve(IPath uri);

	/** fromUri is the path uri is referenced from (may be null); resolved holds choices made, by kind. */
	IPath resolve(IPath uri, IPath fromUri, Map resolved);
}
