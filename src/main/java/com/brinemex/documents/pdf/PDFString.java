package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;

/**
 * A PDF string object. Its value is held as a Java string whose characters are the bytes of
 * the PDF string (0 - 255).
 */
public class PDFString extends PDFObject {
	/** the bytes of the string, one per character */
	String value;
	/** written in hexadecimal form */
	boolean hex;

	public PDFString() {
		this("", false);
	}

	public PDFString(String value) {
		this(value, false);
	}

	public PDFString(String value, boolean hex) {
		this.value = value == null ? "" : value;
		this.hex = hex;
		this.type = 11;
	}

	public String getString() {
		return value;
	}

	public byte[] getBytes() {
		return toBytes(value);
	}

	/**
	 * Returns the low bytes of the characters of a string.
	 */
	public static byte[] toBytes(String s) {
		if (s == null) {
			return null;
		}
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	/**
	 * Returns a string that has one character for each byte.
	 */
	public static String fromBytes(byte[] b) {
		if (b == null) {
			return null;
		}
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			c[i] = (char) (b[i] & 0xFF);
		}
		return new String(c);
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Escapes the backslash and the parentheses of a string for a literal string.
	 */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
			case '(':
			case ')':
				sb.append('\\').append(c);
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\n':
				sb.append("\\n");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Encloses an escaped string in parentheses.
	 */
	public static String toLiteral(String s) {
		return '(' + s + ')';
	}

	/**
	 * Encloses hexadecimal digits in angle brackets.
	 */
	public static String toHexString(String hexDigits) {
		return '<' + hexDigits + '>';
	}

	/**
	 * Returns the hexadecimal digits of the bytes.
	 */
	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Returns the bytes of a string token as read: a hexadecimal string in angle brackets or a
	 * literal string (in parentheses or bare) with escapes.
	 */
	public byte[] charBufferToByteArray(CharBuffer chars) {
		String s = chars.toString();
		if (s.length() > 0 && s.charAt(0) == '<') {
			return hexToBytes(s);
		}
		return literalToBytes(s);
	}

	public PDFString byteArrayToPdfString(byte[] bytes) {
		this.value = fromBytes(bytes);
		return this;
	}

	public PDFString parse(CharBuffer chars) {
		String s = chars.toString();
		if (s.length() > 0 && s.charAt(0) == '<') {
			this.hex = true;
		}
		this.value = fromBytes(charBufferToByteArray(chars));
		return this;
	}

	/**
	 * Parses a string token; strict parsing keeps the bytes of a literal string as they stand,
	 * without resolving escapes.
	 */
	public PDFString parse(CharBuffer chars, boolean strict) {
		String s = chars.toString();
		if (strict && (s.length() == 0 || s.charAt(0) != '<')) {
			if (s.length() > 1 && s.charAt(0) == '(' && s.charAt(s.length() - 1) == ')') {
				s = s.substring(1, s.length() - 1);
			}
			this.value = s;
			return this;
		}
		return parse(chars);
	}

	/**
	 * Parses a string token and decrypts it with the RC4 key the encryption is set to.
	 */
	public PDFString parse(CharBuffer chars, PDFEncryption encryption) {
		byte[] b = charBufferToByteArray(chars);
		PDFEncryption.decryptRC4(b, 0, b.length, encryption);
		this.value = fromBytes(b);
		return this;
	}

	private static byte[] hexToBytes(String s) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.digit(c, 16) >= 0) {
				digits.append(c);
			}
		}
		if (digits.length() % 2 != 0) {
			digits.append('0');
		}
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] literalToBytes(String s) {
		if (s.length() > 1 && s.charAt(0) == '(' && s.charAt(s.length() - 1) == ')') {
			s = s.substring(1, s.length() - 1);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\r') {
				// an end of line in a literal string stands for a line feed
				out.write('\n');
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					i++;
				}
				continue;
			}
			if (c != '\\' || i + 1 >= s.length()) {
				out.write(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'n':
				out.write('\n');
				break;
			case 'r':
				out.write('\r');
				break;
			case 't':
				out.write('\t');
				break;
			case 'b':
				out.write('\b');
				break;
			case 'f':
				out.write('\f');
				break;
			case '\r':
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					i++;
				}
				break;
			case '\n':
				break;
			default:
				if (c >= '0' && c <= '7') {
					int v = c - '0';
					for (int k = 0; k < 2 && i + 1 < s.length() && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7'; k++) {
						v = v * 8 + (s.charAt(++i) - '0');
					}
					out.write(v & 0xFF);
				} else {
					out.write(c);
				}
			}
		}
		return out.toByteArray();
	}

	@Override
	protected int write(PDFWriter writer) throws IOException, PDFException {
		DataOutputStream dos = writer.getDataOutputStream();
		byte[] b = toBytes(value);
		if (writer.encryptDocument && writer.encryptor != null) {
			b = writer.encryptor.encrypt(b, writer.currentObjNumber, writer.currentGenNumber);
		}
		String s;
		if (hex || writer.encryptDocument && writer.encryptor != null) {
			s = ' ' + toHexString(toHex(b));
		} else {
			s = ' ' + toLiteral(escape(fromBytes(b)));
		}
		dos.writeBytes(s);
		return s.length();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PDFString)) {
			return false;
		}
		return value.equals(((PDFString) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public Object clone() {
		return (PDFString) super.clone();
	}
}
