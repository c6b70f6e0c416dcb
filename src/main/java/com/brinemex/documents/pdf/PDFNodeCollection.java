/*
 * Abstract page-tree node holding its owning document and an optional page layout; subclasses
 * supply page insertion and deletion by position, while setParent here does nothing.
 */
package com.brinemex.documents.pdf;

abstract class PDFNodeCollection {
	PDFStdDocument document;
	PDFPageBase pageLayout = null;

	synchronized PDFPageBase getPageLayout() {
		return pageLayout;
	}

	void setParent(PDFNodeCollection parent) {
	}

	abstract void insert(PDFPageBase page) throws PDFException;

	abstract void insert(int location, PDFPageBase page) throws PDFException;

	abstract void delete(int location) throws PDFException;

	synchronized PDFStdDocument getDocument() {
		return document;
	}

	PDFNodeCollection() {
	}

	PDFNodeCollection(PDFStdDocument doc) {
		document = doc;
	}
}
