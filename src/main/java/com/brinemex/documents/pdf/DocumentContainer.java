package com.brinemex.documents.pdf;

/**
 * Abstract base class for containers of document items that support
 * insertion and deletion.
 */
abstract class DocumentContainer {
	PDFPageBase root;
	PDFStdDocument document;

	DocumentContainer() {
		this.root = null;
	}

	DocumentContainer(PDFStdDocument document) {	
		this.root = null;
		this.document = document;
	}// DocumentContainer

	synchronized PDFPageBase getRoot() {
		return this.root;
	}// getRoot

	abstract void insert(PDFPageBase item) throws PDFException;

	abstract void insert(int index, PDFPageBase item) throws PDFException;

	synchronized PDFStdDocument getDocument() {
		return this.document;
	}
	
	void attachTo(DocumentContainer container){
		
	}
	
	abstract void delete( int index) throws PDFException;

}// DocumentContainer
