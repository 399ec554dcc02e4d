/* Stand-in for the maker's UI library, which cannot be had. */
package com.rallemex.ui.text;

/** An element with documentation, as plain text or as HTML. */
public interface IDocumentation {
	String getDocument();

	String getDocumentAsHTML();

	String getStyleSheet();
}
