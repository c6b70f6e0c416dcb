package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A PDF name object, written as a solidus followed by the name.
 */
public class PDFName extends PDFObject {
	String name;

	public PDFName(String name) {
		this.name = name;
		this.type = 8;
	}

	public String getString() {
		return name;
	}

	/**
	 * Resolves the #xx escapes of a name as read from a file.
	 */
	public static String parse(String name) {
		if (name.indexOf('#') < 0) {
			return name;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '#' && i + 2 < name.length() && Character.digit(name.charAt(i + 1), 16) >= 0
					&& Character.digit(name.charAt(i + 2), 16) >= 0) {
				sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected int write(PDFWriter writer) throws IOException {
		DataOutputStream dos = writer.getDataOutputStream();
		String s = '/' + escape(name);
		dos.writeBytes(s);
		return s.length();
	}

	// characters outside the regular printable range and the delimiters are written as #xx
	private static String escape(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 33 || c > 126 || c == '#' || "()<>[]{}/%".indexOf(c) >= 0) {
				sb.append('#');
				String hex = Integer.toHexString(c & 0xFF).toUpperCase();
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PDFName)) {
			return false;
		}
		return name.equals(((PDFName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Object clone() {
		return (PDFName) super.clone();
	}
}
