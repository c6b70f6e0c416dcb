package com.brinemex.documents.pdf;

/**
 * How a PDF viewer shows the document when it is opened (the catalog's PageMode).
 */
public enum PDFPageMode {
	USENONE,
	USEOUTLINES,
	USETHUMBS,
	FULLSCREEN,
	USEOC,
	USEATTACHMENTS
}
