package com.brinemex.documents.pdf;

/**
 * A PDF text string: text that is written in PDFDocEncoding when every character fits in a
 * byte, else in UTF-16BE with a byte order mark.
 */
public class PDFTextString extends PDFString {

	public PDFTextString(String text) {
		super(encode(text), false);
		this.type = 12;
	}

	public PDFTextString(String text, boolean hex) {
		super(encode(text), hex);
		this.type = 12;
	}

	private static String encode(String text) {
		if (text == null) {
			return "";
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 255) {
				StringBuilder sb = new StringBuilder(2 * text.length() + 2);
				sb.append((char) 0xFE).append((char) 0xFF);
				for (int k = 0; k < text.length(); k++) {
					char c = text.charAt(k);
					sb.append((char) (c >> 8)).append((char) (c & 0xFF));
				}
				return sb.toString();
			}
		}
		return text;
	}

	/**
	 * Returns the hexadecimal digits of a text in UTF-16BE with a byte order mark.
	 */
	public static String toHex(String text) {
		StringBuilder sb = new StringBuilder(4 * text.length() + 4);
		sb.append("FEFF");
		for (int i = 0; i < text.length(); i++) {
			String h = Integer.toHexString(text.charAt(i)).toUpperCase();
			for (int k = h.length(); k < 4; k++) {
				sb.append('0');
			}
			sb.append(h);
		}
		return sb.toString();
	}

	/**
	 * Returns the text this string holds.
	 */
	public String getAsNoramlString() {
		String s = getString();
		if (s.length() >= 2 && s.charAt(0) == 0xFE && s.charAt(1) == 0xFF) {
			StringBuilder sb = new StringBuilder(s.length() / 2);
			for (int i = 2; i + 1 < s.length(); i += 2) {
				sb.append((char) ((s.charAt(i) << 8) | s.charAt(i + 1)));
			}
			return sb.toString();
		}
		return s;
	}
}
