/* Stand-in for the maker's JavaScript UI, which cannot be had. */
package com.rallemex.js.internal.text.hover;

import com.rallemex.js.model.ISlot;

/** Hover text as HTML. */
public class JSTextHover {

	/** The name in bold, ": type" when the slot has a type, then the slot's comment. */
	public static String getHoverInfo(String name, ISlot slot) {
		StringBuffer html = new StringBuffer("<b>"); //$NON-NLS-1$
		escape(html, name);
		html.append("</b>"); //$NON-NLS-1$
		Object type = slot.getData(ISlot.P_TYPE);
		if (type instanceof String) {
			html.append(": "); //$NON-NLS-1$
			escape(html, (String) type);
		}
		Object comment = slot.getData(ISlot.P_COMMENT);
		if (comment instanceof String && ((String) comment).trim().length() > 0) {
			html.append("<br>"); //$NON-NLS-1$
			toHTML(html, (String) comment);
		}
		return html.toString();
	}

	/** Appends the comment's lines, escaped and trimmed; a blank line between text starts a paragraph. */
	public static void toHTML(StringBuffer html, String comment) {
		boolean text = false, paragraph = false;
		for (String line : comment.split("\r\n|\r|\n")) { //$NON-NLS-1$
			line = line.trim();
			if (line.length() == 0) {
				paragraph = text;
				continue;
			}
			if (paragraph)
				html.append("<p>"); //$NON-NLS-1$
			else if (text)
				html.append(' ');
			escape(html, line);
			text = true;
			paragraph = false;
		}
	}

	private static void escape(StringBuffer html, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			html.append('&' == c ? "&amp;" : '<' == c ? "&lt;" : '>' == c ? "&gt;" : String.valueOf(c)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
