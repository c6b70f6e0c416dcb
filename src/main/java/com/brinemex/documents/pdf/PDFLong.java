/*
 * Holds a 64-bit PDF integer and writes it as a space followed by its decimal digits; equals and
 * hashCode look only at the value, so only another PDFLong with the same value is equal.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A PDF integer whose value does not fit in an int.
 */
public class PDFLong extends PDFObject implements PDFNumber {
	private long value;

	public PDFLong(long value) {
		this.value = value;
		this.type = 7;
	}

	@Override
	public long getLong() {
		return value;
	}

	@Override
	public int getInt() {
		// Keeps only the low 32 bits: 4294967297 (2^32 + 1) gives 1.
		return (int) value;
	}

	@Override
	public float getFloat() {
		return value;
	}

	@Override
	public double getVal() {
		return value;
	}

	@Override
	protected int write(PDFWriter writer) throws IOException {
		DataOutputStream dos = writer.getDataOutputStream();
		String str = ' ' + Long.toString(value);
		dos.writeBytes(str);
		// The count includes the leading space, e.g. 3 bytes for " 42".
		return str.length();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PDFLong)) {
			return false;
		}
		return value == ((PDFLong) obj).value;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public Object clone() {
		return (PDFLong) super.clone();
	}
}
