/*
 * A PDFWriter built on a File, made through the static fileWriter factories. It makes
 * writeIndirectObject synchronized on the writer and exposes the inherited dataOpStream to
 * subclasses.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

class PDFFileWriter extends PDFWriter {

	/**
	 * Locks on the writer, so concurrent callers on one instance write indirect objects one at a
	 * time.
	 */
	@Override
	protected synchronized int writeIndirectObject(PDFObject object) throws IOException, PDFException {
		return super.writeIndirectObject(object);
	}

	protected DataOutputStream getOutputStream() {
		return dataOpStream;
	}

	public static PDFWriter fileWriter(String pdfFileName) throws IOException {
		// The path is wrapped in a File, and then both factories share the protected constructor.
		return new PDFFileWriter(new File(pdfFileName));
	}

	public static PDFWriter fileWriter(File pdfFile) throws IOException {
		return new PDFFileWriter(pdfFile);
	}

	protected PDFFileWriter(File pdfFile) throws IOException {
		super(pdfFile);
	}
}
