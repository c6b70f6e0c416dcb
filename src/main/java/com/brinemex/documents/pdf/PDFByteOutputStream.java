package com.brinemex.documents.pdf;

import java.io.ByteArrayOutputStream;

/**
 * A byte output stream whose buffer can be read without a copy.
 */
public class PDFByteOutputStream extends ByteArrayOutputStream {

	public PDFByteOutputStream() {
		super();
	}

	/**
	 * Writes an int, high byte first.
	 */
	public synchronized void writeInt(int v) {
		write(v >>> 24);
		write(v >>> 16);
		write(v >>> 8);
		write(v);
	}

	/**
	 * Writes the low two bytes of an int, high byte first.
	 */
	public synchronized void writeShort(int v) {
		write(v >>> 8);
		write(v);
	}

	/**
	 * Writes the characters of a string from an index on, one byte each.
	 */
	public synchronized void writeString(String s, int from) {
		for (int i = from; i < s.length(); i++) {
			write(s.charAt(i));
		}
	}

	/**
	 * Returns the internal buffer; only its first size() bytes are valid.
	 */
	public synchronized byte[] getBuffer() {
		return buf;
	}
}
