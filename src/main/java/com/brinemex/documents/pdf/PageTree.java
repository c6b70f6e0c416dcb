package com.brinemex.documents.pdf;

import com.brinemex.documents.InsufficientPermissionsException;
import java.io.IOException;
import java.util.List;

/**
 * The page tree of a PDF document: intermediate nodes (PageTreeNode) with the
 * pages as leaves. Page numbers are 1-based and count only the pages not deleted.
 */
class PageTree {

	PDFStdDocument document;
	PDFPageBase root;
	// number of the page being written, read by the page placeholders
	int pageCnt;
	private int pageCount;

	PageTree(PDFStdDocument document) {
		this.document = document;
		this.root = new PageTreeNode();
	}

	synchronized PDFPageBase getRoot() {
		return root;
	}

	/**
	 * Returns the number of pages under the node that are not deleted.
	 */
	static int count(PDFPageBase node) {
		if (node == null || node.deleted)
			return 0;
		if (node instanceof PDFPageContent)
			return 1;
		int n = 0;
		int size = node.getChildCount();
		for (int i = 0; i < size; i++)
			n += count(node.getChild(i));
		return n;
	}

	synchronized int getPageCount() {
		return pageCount;
	}

	/**
	 * Called once the tree has been read from a document.
	 */
	synchronized void finishBuild() {
		pageCount = count(root);
	}

	synchronized void onPageDeleted() {
		pageCount = count(root);
	}

	/**
	 * Returns the page with the given number, reading its content from the
	 * document it comes from when this was not done yet.
	 */
	synchronized PDFPage getPage(int pageNumber) throws PDFException, IOException {
		PDFPage page = getPageWithoutPageRead(pageNumber);
		if (page != null && !page.isPageRead && page.originDoc != null && page.originDoc.reader != null) {
			page.read(page.originDoc);
			page.isPageRead = true;
			if (document.onPageReadHandler != null)
				document.invokePageReadHandler(page);
		}
		return page;
	}

	synchronized PDFPage getPageWithoutPageRead(int pageNumber) {
		int[] remaining = { pageNumber };
		return findPage(root, remaining);
	}

	private static PDFPage findPage(PDFPageBase node, int[] remaining) {
		if (node == null || node.deleted)
			return null;
		if (node instanceof PDFPageContent) {
			return --remaining[0] == 0 ? (PDFPage) node : null;
		}
		int size = node.getChildCount();
		for (int i = 0; i < size; i++) {
			PDFPage page = findPage(node.getChild(i), remaining);
			if (page != null)
				return page;
		}
		return null;
	}

	/**
	 * Appends the page to the document.
	 */
	synchronized void insert(PDFPageContent page) {
		root.addChild(page);
		pageCount++;
	}

	/**
	 * Inserts the page so that it gets the given page number; a number past the
	 * last page appends it.
	 */
	synchronized void insert(int pageNumber, PDFPageContent page) {
		PDFPage current = pageNumber < 1 ? null : getPageWithoutPageRead(pageNumber);
		if (current == null) {
			insert(page);
			return;
		}
		PDFPageBase parent = current.parent;
		List kids = parent.getChildList();
		parent.addChild(kids.indexOf(current), page);
		pageCount++;
	}

	/**
	 * Gives object numbers to the nodes and pages, and prepares the pages for writing.
	 */
	synchronized void set() throws PDFException, IOException, InsufficientPermissionsException {
		set(root);
	}

	private void set(PDFPageBase node) throws PDFException, IOException, InsufficientPermissionsException {
		if (node == null || node.deleted)
			return;
		// a node read from a document keeps the number that references to it are mapped to
		if (node.dict.getObjectNumber() != 0 && node.originDoc != null && node.originDoc.reader != null)
			node.dict.setObjectNumber(document.getNewObjNo(node.originDoc, node.dict.getObjectNumber()));
		else
			node.dict.setObjectNumber(document.objectRun++);
		if (node instanceof PDFPageContent) {
			PDFPageContent page = (PDFPageContent) node;
			if (!page.isPageRead && page.originDoc != null && page.originDoc.reader != null) {
				page.read(page.originDoc);
				page.isPageRead = true;
			}
			page.set(document);
			return;
		}
		int size = node.getChildCount();
		for (int i = 0; i < size; i++)
			set(node.getChild(i));
	}

	/**
	 * Writes the node and the nodes under it.
	 */
	synchronized void write(PDFPageBase node) throws IOException, PDFException {
		if (node == root)
			pageCnt = 0;
		if (node == null || node.deleted)
			return;
		if (node instanceof PDFPageContent)
			pageCnt++;
		node.write(document);
		int size = node.getChildCount();
		for (int i = 0; i < size; i++)
			write(node.getChild(i));
	}

	/**
	 * Clears what the pages under the node kept from the last write.
	 */
	synchronized void reset(PDFPageBase node) {
		if (node == null)
			return;
		if (node instanceof PDFPageContent)
			((PDFPageContent) node).reset();
		int size = node.getChildCount();
		for (int i = 0; i < size; i++)
			reset(node.getChild(i));
	}
}
