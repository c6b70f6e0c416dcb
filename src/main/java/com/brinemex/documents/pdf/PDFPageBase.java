package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of a PDF object tree (the page tree or the outline tree): its dictionary,
 * its parent and its children.
 */
abstract class PDFPageBase implements Usable {

	PDFDict dict;
	PDFPageBase parent;
	List childList;
	boolean deleted;
	// the document the node was read from, and the one it is written to
	PDFStdDocument originDoc;
	PDFStdDocument destineDoc;

	PDFPageBase() {
		dict = new PDFDict(new HashMap());
	}

	PDFPageBase(PDFDict dict) {
		this.dict = dict;
	}

	synchronized PDFDict getDict() {
		return dict;
	}

	synchronized PDFPageBase getParent() {
		return parent;
	}

	synchronized List getChildList() {
		return childList;
	}

	synchronized int getChildCount() {
		return childList == null ? 0 : childList.size();
	}

	synchronized PDFPageBase getChild(int index) {
		if (childList == null || index < 0 || index >= childList.size())
			return null;
		return (PDFPageBase) childList.get(index);
	}

	synchronized void addChild(PDFPageBase child) {
		if (childList == null)
			childList = new ArrayList();
		childList.add(child);
		child.parent = this;
	}

	synchronized void addChild(int index, PDFPageBase child) {
		if (childList == null)
			childList = new ArrayList();
		childList.add(index, child);
		child.parent = this;
	}

	/**
	 * Writes the node's dictionary to the document.
	 */
	protected abstract void write(PDFStdDocument document) throws IOException, PDFException;
}
