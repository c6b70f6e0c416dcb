/*
 * Writes the document outline: a root dictionary typed Outlines with First, Last and Count
 * entries, followed by every bookmark below it. assignObjectNumbers must run first, since both
 * write paths read object numbers from the bookmark dictionaries. writeObjects emits each bookmark
 * as a separate indirect object, children before parents, while writeToStream packs the root and
 * all bookmarks into one object stream, tracking each object's byte offset in writtenOffset and
 * its index in nextStreamPosition. The merge methods append another document's top-level bookmarks
 * under this root, optionally beneath a new grouping node.
 */
package com.brinemex.documents.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class OutlineWriter extends DocumentContainer {

	/**
	 * Byte offset of the next object within the object stream data, and the index that object
	 * takes in the stream; both grow across the recursive writes and start at zero.
	 */
	int writtenOffset, nextStreamPosition;

	static final PDFName FIRST_KEY = new PDFName("First");
	static final PDFName LAST_KEY = new PDFName("Last");
	static final PDFName COUNT_KEY = new PDFName("Count");
	static final PDFName EMPTY_NAME = new PDFName("");
	static final PDFName EMPTY_NAME_2 = new PDFName("");

	void assignObjectNumbers(PDFPageBase pnode) throws IOException,PDFException {

		if (pnode == null)
			return;

		// The root node takes the next object number; children get theirs through set()
		if (pnode == root)
			pnode.dict.setObjectNumber(document.objectRun++);

		int collectionCount = 0;
		if (pnode.childList != null)
			collectionCount = pnode.getChildList().size();

		// Each child's set() runs before recursing into it, so numbering follows depth-first
		// pre-order.
		for (int i = 0; i < collectionCount; i++) {
			PDFPageBase ichild = pnode.getChild(i);

			if (ichild == null)
				continue;

			((PDFBookmark)ichild).set(document);

			// Cycle through the child (and the child's child), recursively
			assignObjectNumbers(ichild);
		}
	}

	void writeToStream(PDFObjectStream pobjectStream) throws IOException,PDFException {
		if (root == null)
			return;

		Map<PDFObject, PDFObject> map = root.getDict().getMap();
		map.put(new PDFName("Type"), new PDFName("Outlines"));
		// First and Last point at the top-level bookmarks at either end of the root's child list.
		int objectNumber = root.getChild(0).dict.getObjectNumber();

		map.put(
				FIRST_KEY,
				new PDFIndirectReference(objectNumber, 0));

		objectNumber = root.getChild(
				root.getChildList().size() - 1).dict.getObjectNumber();
		map.put(
				LAST_KEY,
				new PDFIndirectReference(objectNumber, 0));

		int countRecursive = countBookmarks(root);
		map.put(
				COUNT_KEY,
				new PDFInteger(countRecursive));

		// Write the outline root dict
		objectNumber = root.getDict().getObjectNumber();

		// Records, keyed by object number, which stream holds the root dict and its index there;
		// the root takes the current position before any bookmark does.
		document.objStreamId.put(
				new PDFInteger(objectNumber),
				new PDFInteger(pobjectStream.stream.getObjectNumber()));
		document.objStreamPos.put(
				new PDFInteger(objectNumber),
				new PDFInteger(nextStreamPosition++));
		// The offset table gets an "objectNumber offset " pair, with the offset taken before the
		// object is written so it marks the object's start.
		pobjectStream.offsetTable.write((Integer.toString(objectNumber) + ' ').getBytes());
		pobjectStream.offsetTable.write((Integer.toString(writtenOffset) + ' ').getBytes());

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		PDFWriter writer = PDFWriter.memoryWriter(byteStream);
		writtenOffset += writer.writeObject(root.dict);

		writeChildObjects(root, pobjectStream, writer);
		// One stream object per bookmark plus the root dict; e.g. two top-level bookmarks with
		// three children under the first give 5 + 1 = 6.
		pobjectStream.objectCount = countBookmarks(root) + 1;
		pobjectStream.setData(byteStream);

	}

	void writeObjects() throws IOException,PDFException {

		if (root == null)
			return;

		Map<PDFObject, PDFObject> map = root.getDict().getMap();
		map.put(new PDFName("Type"), new PDFName("Outlines"));

		int objectNumber = root.getChild(0).dict.getObjectNumber();
		map.put(FIRST_KEY, new PDFIndirectReference(objectNumber, 0));

		objectNumber = root.getChild(
				root.getChildList().size() - 1).dict.getObjectNumber();
		map.put(LAST_KEY, new PDFIndirectReference(objectNumber, 0));

		int countRecursive = countBookmarks(root);
		map.put(COUNT_KEY, new PDFInteger(countRecursive));

		// Write the outline root dict
		objectNumber = root.getDict().getObjectNumber();
		// Remembers where the root dict begins in the output before its size is added to
		// bytesWritten.
		document.offset[objectNumber] = document.bytesWritten;
		document.bytesWritten += document.writer.writeIndirectObject(root.dict);
		writeChildrenTree(root);

	}

	void writeChildrenTree(PDFPageBase pnode) throws IOException,PDFException {

		if (pnode == null)
			return;

		int nChildren = 0;
		if (pnode.childList != null)
			nChildren = pnode.getChildList().size();

		for (int i = 0; i < nChildren; i++) {
			PDFPageBase ichild = pnode.getChild(i);
			if (ichild == null)
				continue;

			// Descendants are written before the node itself, so output order is post-order.
			writeChildrenTree(ichild);
			ichild.write(document);
		}
	}

	void writeChildObjects(PDFPageBase pnode, PDFObjectStream pobjectStream, PDFWriter pwriter) throws IOException, PDFException {

		if (pnode == null)
			return;

		int nkids = 0;
		if (pnode.childList != null)
			nkids = pnode.getChildList().size();

		for (int i = 0; i < nkids; i++) {
			PDFPageBase ichild = pnode.getChild(i);
			if (ichild == null)
				continue;

			// Same bookkeeping as the root in writeToStream; the node is written before its
			// children, so stream order is pre-order and matches assignObjectNumbers.
			int objectNumber = ichild.dict.getObjectNumber();
			document.objStreamId.put(new PDFInteger(objectNumber), new PDFInteger(pobjectStream.stream.getObjectNumber()));
			document.objStreamPos.put(new PDFInteger(objectNumber), new PDFInteger(nextStreamPosition++));
			pobjectStream.offsetTable.write((Integer.toString(objectNumber) + ' ').getBytes());
			pobjectStream.offsetTable.write((Integer.toString(writtenOffset) + ' ').getBytes());
			writtenOffset += ((PDFBookmark)ichild).write(document, pwriter);
			// Cycle through the child (and the child's child), recursively
			writeChildObjects(ichild, pobjectStream, pwriter);
		}

	}

	/**
	 * Counts all nodes below pnode, excluding pnode: each level adds its child-list size, then
	 * recursion adds deeper levels; a null child is counted but adds nothing further.
	 */
	static int countBookmarks(PDFPageBase pnode)throws PDFException {
		if (pnode == null)
			return 0;

		int nkids = 0;
		int count = 0;

		if (pnode.childList != null) {
			nkids = pnode.getChildList().size();
			count += nkids;
		}

		for (int i = 0; i < nkids; i++)
			count += countBookmarks(pnode.getChild(i));

		return count;
	}

	/**
	 * Returns -1 when node has no child list or its last entry is null.
	 */
	static int lastChildNumber(PDFPageBase node) {
		List<PDFPageBase> list = node.getChildList();
		if (list == null)
			return -1;
		node = (PDFPageBase) list.get(list.size() - 1);
		if (node == null)
			return -1;
		return node.getDict().getObjectNumber();
	}

	/**
	 * Returns the object number of the following sibling, or -1 when node is last; e.g. at index 2
	 * of three children the result is -1.
	 */
	static int nextSiblingNumber(PDFPageBase node) {
		PDFPageBase parent = node.getParent();
		List<PDFPageBase> list = parent.getChildList();
		int index = list.indexOf(node);
		if (index == list.size() - 1)
			return -1;
		node = (PDFPageBase) list.get(index + 1);
		return node.getDict().getObjectNumber();
	}

	static int firstChildNumber(PDFPageBase node) {
		List<PDFPageBase> list = node.getChildList();
		if (list == null)
			return -1;
		node = (PDFPageBase) list.get(0);
		if (node == null)
			return -1;
		return node.getDict().getObjectNumber();
	}

	static int previousSiblingNumber(PDFPageBase node) {
		PDFPageBase parent = node.getParent();
		List<PDFPageBase> list = parent.getChildList();
		int index = list.indexOf(node);
		if (index == 0)
			return -1;
		node = (PDFPageBase) list.get(index-1);
		return node.getDict().getObjectNumber();
	}
	/**
	 * Gives the container an empty root bookmark when none exists yet, so the merge and write
	 * methods have a list to append to.
	 */
	OutlineWriter(PDFStdDocument pdocument) {
		if (root == null) {
			root = new PDFBookmark();
			root.childList = new ArrayList<PDFPageBase>();
		}
		document = pdocument;
		writtenOffset = 0;
	}

	// Tree editing methods; no-ops here
	@Override
	void insert(PDFPageBase node) throws PDFException
	{
	}

	@Override
	void insert(int index, PDFPageBase node) throws PDFException
	{
	}

	@Override
	void delete(int index) throws PDFException
	{
	}

	void mergeDocumentBookmarks(PDFStdDocument pdoc) {
		DocumentContainer otherTree = pdoc.bookmarkTree;
		List<PDFPageBase> rootNodeChildren = otherTree.getRoot().getChildList();

		if (rootNodeChildren != null ) {
			DocumentMergeEvent dme = new DocumentMergeEvent(document, pdoc);
			// The grouping title defaults to the input file name minus its last extension, e.g.
			// "report.v2.pdf" becomes "report.v2".
			String nodeTitle = pdoc.reader.getInputFileName();
			if (!PDFString.isEmpty(nodeTitle) ) {
				int baseIndex = nodeTitle.lastIndexOf('.');
				if (baseIndex != -1)
					dme.setGroupingNodeTitle(nodeTitle.substring(0, baseIndex));
				else
					dme.setGroupingNodeTitle(nodeTitle);
			}

			// The event is read after the handler runs, so its settings decide below whether the
			// bookmarks get a grouping node.
			document.pbmh.onBookmarkMerge(dme);

			if (dme.isGroupUnderNewNode()) {
				PDFBookmark groupingNode = new PDFBookmark();
				groupingNode.setTitle(dme.getGroupingNodeTitle());
				groupingNode.setColor(dme.getGroupingNodeColor());
				groupingNode.setStyle(dme.getGroupingNodeFontStyle());
				// All of the other document's top-level bookmarks move under the new node, which
				// is then appended to this root.
				for (Iterator it = rootNodeChildren.iterator(); it.hasNext();)
					groupingNode.addChild((PDFPageBase)it.next());
				root.addChild(groupingNode);
			}
			else {
				attachTo(pdoc.bookmarkTree);
			}
		}
	}

	@Override
	void attachTo(DocumentContainer container) {
		// Only another OutlineWriter's bookmarks are appended; other containers are ignored.
		if (!(container instanceof OutlineWriter)) {
			return;
		}
		List<PDFPageBase> rootNodeChildren = container.getRoot().getChildList();

		if (rootNodeChildren != null )
			for (Iterator it = rootNodeChildren.iterator(); it.hasNext();)
				root.addChild((PDFPageBase)it.next());
	}

}
