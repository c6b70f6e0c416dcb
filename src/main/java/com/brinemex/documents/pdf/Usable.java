package com.brinemex.documents.pdf;

/**
 * Names of the PDF object model used by the classes that write and read PDF objects.
 */
interface Usable {
	PDFName TYPE = new PDFName("Type");
	PDFName PARENT = new PDFName("Parent");
	PDFName N = new PDFName("N");
}
