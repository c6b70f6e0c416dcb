package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The PDF null object.
 */
public class PDFNull extends PDFObject {
	public static final PDFNull DUMMY = new PDFNull();

	public PDFNull() {
		this.type = 9;
	}

	/**
	 * Returns true if the object is missing or is the PDF null object.
	 */
	public static boolean isNull(Object obj) {
		return obj == null || obj instanceof PDFNull;
	}

	@Override
	protected int write(PDFWriter writer) throws IOException {
		DataOutputStream dos = writer.getDataOutputStream();
		dos.writeBytes(" null");
		return 5;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PDFNull;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public Object clone() {
		return (PDFNull) super.clone();
	}
}
