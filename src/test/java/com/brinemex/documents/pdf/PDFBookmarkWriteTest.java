/*
 * Builds an outline tree, writes its items and checks the links in each written dictionary, its
 * Count entry and the tree after a child is removed. Object numbers have to be assigned before
 * anything is written.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PDFBookmarkWriteTest {

	// the outline item dictionary as the bookmark writes it
	private static PDFDict written(PDFBookmark mark, PDFStdDocument doc) throws Exception {
		// write fills mark.dict; the in-memory output is thrown away and only that dictionary is
		// inspected.
		mark.write(doc, PDFWriter.memoryWriter(new ByteArrayOutputStream()));
		return mark.dict;
	}

	@Test
	void writesTheOutlineItemsLinkedToTheirParentAndSiblings() throws Exception {
		PDF doc = new PDF();
		OutlineWriter tree = new OutlineWriter(doc);
		PDFBookmark first = new PDFBookmark("One");
		PDFBookmark second = new PDFBookmark("Two");
		PDFBookmark child = new PDFBookmark("Two.1");
		tree.root.addChild(first);
		tree.root.addChild(second);
		second.addChild(child);
		// Parent, Next, Prev and First are references built from each item's dict.objNumber, so
		// numbers are assigned over the whole tree before any write.
		tree.assignObjectNumbers(tree.root);

		PDFDict one = written(first, doc);
		assertEquals(new PDFString("One"), one.getValue(PDFBookmark.TITLE_KEY));
		assertEquals(new PDFIndirectReference(tree.root.dict.objNumber, 0), one.getValue(PDFPageBase.PARENT));
		assertEquals(new PDFIndirectReference(second.dict.objNumber, 0), one.getValue(PDFBookmark.NEXT_KEY));
		assertNull(one.getValue(PDFBookmark.PREV_KEY));

		PDFDict two = written(second, doc);
		assertEquals(new PDFIndirectReference(first.dict.objNumber, 0), two.getValue(PDFBookmark.PREV_KEY));
		assertEquals(new PDFIndirectReference(child.dict.objNumber, 0), two.getValue(OutlineWriter.FIRST_KEY));
		assertEquals(1, ((PDFNumber) two.getValue(OutlineWriter.COUNT_KEY)).getInt());
		// Count on second covers its one child, while countBookmarks over the root counts all
		// three items below it.
		assertEquals(3, OutlineWriter.countBookmarks(tree.root));

		second.removeFirstchild();
		assertNull(second.getFirstChild());
		assertEquals(second, first.getNext());
	}
}
