/*
 * Passes text through Escapers.DEFAULT.unescape. The String form collects the output in a
 * StringWriter presized to 1.5 times the input length. It returns null for null input or on an
 * IOException.
 */
package com.welnovia.wem.see.util2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class StringEscaper {
	public static String unescapeHtml(String str) {
		String result = null;
		if (str != null) {
			try {
				StringWriter writer = new StringWriter((int)(str.length() * 1.5));
				StringEscaper.unescapeHtml(writer, str);
				result = writer.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void unescapeHtml(Writer out, String str) throws IOException {
		// Rejects a null Writer even when str is null, and then writes nothing for null str.
		if (out == null) {
			throw new IllegalArgumentException("The Writer must not be null.");
		}
		if (str != null) {
			Escapers.DEFAULT.unescape(out, str);
		}
	}
}
