package com.brinemex.documents.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The writer of a PDF file under its former name; {@link PDFWriter} does the work.
 */
class NumberFormatter extends PDFWriter {

	protected NumberFormatter(File file) throws IOException {
		super(file);
	}

	protected NumberFormatter(OutputStream out) {
		super(out);
	}
}
