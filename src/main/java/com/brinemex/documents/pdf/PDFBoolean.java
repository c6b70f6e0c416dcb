/*
 * Represents a PDF boolean that writes itself as a space followed by true or false, and returns
 * the number of bytes written. Equality compares only the wrapped value, so the shared constants
 * and new instances holding the same value are equal.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

class PDFBoolean extends PDFObject {
	
	private boolean value;
	
	public static final PDFBoolean FALSE = new PDFBoolean(false);
	public static final PDFBoolean TRUE = new PDFBoolean(true);
	
	public PDFBoolean(boolean value) {
		this.value = value;
		this.type = 2;
	}
	
	public boolean getBooleanValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PDFBoolean)) {
			return false;
		}
		return value == ((PDFBoolean)obj).value;
	}
	
	@Override
	protected int write(PDFWriter out) throws IOException {
		DataOutputStream dos = out.getDataOutputStream();
		int l = 0;
		// Byte 32 is an ASCII space that separates the token from earlier output, and the returned
		// count includes it: 5 for true, 6 for false.
		dos.writeByte(32);
		l++;
		if (value) {
			dos.writeBytes("true");
			l += 4;
		}
		else {
			dos.writeBytes("false");
			l += 5;
		}
		return l;
	}
			
	@Override
	public Object clone() {
		return (PDFBoolean)super.clone();
	}
	
}
