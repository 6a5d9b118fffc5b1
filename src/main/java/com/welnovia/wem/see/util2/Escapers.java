/*
 * DEFAULT is one shared instance whose name table the constructor fills once. unescape walks the
 * string and asks codePoint about each candidate reference, writing either the decoded character
 * or the plain text.
 */
package com.welnovia.wem.see.util2;

import java.io.IOException;
import java.io.Writer;

/**
 * Turns the HTML entities of scraped page text into characters: named ones from the store,
 * numeric ones (&#1040;, &#x41;) decoded; anything else is written as it stands.
 */
public class Escapers {
	public static final Escapers DEFAULT = new Escapers();

	private final IntStore entities = new SizedIntStore();

	Escapers() {
		entities.putInt("amp", '&');
		entities.putInt("lt", '<');
		entities.putInt("gt", '>');
		entities.putInt("quot", '"');
		entities.putInt("apos", '\'');
		entities.putInt("nbsp", 160);
	}

	public void unescape(Writer out, String str) throws IOException {
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			int end = c == '&' ? str.indexOf(';', i + 1) : -1;
			// The body runs to the next ';' and must not be empty, so "&;", or a '&' with no later
			// ';', is copied as text.
			if (end > i + 1) {
				int code = codePoint(str.substring(i + 1, end));
				if (Character.isValidCodePoint(code)) {
					out.write(Character.toChars(code));
					i = end + 1;
					continue;
				}
			}
			out.write(c);
			i++;
		}
	}

	private int codePoint(String entity) {
		try {
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				return Integer.parseInt(entity.substring(2), 16);
			}
			if (entity.startsWith("#")) {
				return Integer.parseInt(entity.substring(1));
			}
		} catch (NumberFormatException e) {
			// A bad number gives -1, so "&#;" and "&#99999999999;", which is past int range, stay
			// as text.
			return -1;
		}
		return entities.getInt(entity);
	}
}
