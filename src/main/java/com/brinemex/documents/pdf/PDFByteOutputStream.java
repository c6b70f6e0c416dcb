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
	 * Returns the internal buffer; only its first size() bytes are valid.
	 */
	public synchronized byte[] getBuffer() {
		return buf;
	}
}
