package com.brinemex.documents.pdf;

/**
 * Thrown when a PDF file is damaged or is no PDF file.
 */
public class PDFBadFileException extends PDFException {
	static final long serialVersionUID = 1L;

	public PDFBadFileException(String message) {
		super(message);
	}

	public PDFBadFileException() {
		super();
	}
}
