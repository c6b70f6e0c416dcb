package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brinemex.documents.PageRangeSettings;

import org.junit.jupiter.api.Test;

class PDFDocumentTest {

	// a document of the given page heights, all 8.5 wide
	private static PDF document(double... heights) throws Exception {
		PDF pdf = new PDF();
		for (double height : heights) {
			pdf.insertPage(new PDFPage(8.5, height));
		}
		return pdf;
	}

	@Test
	void appendPagesFromAddsTheOtherDocumentsPagesAfterItsOwn() throws Exception {
		PDF target = document(11, 12);
		PDF source = document(13, 14, 15);

		int appended = target.appendPagesFrom(source, new PageRangeSettings());

		assertEquals(3, appended);
		assertEquals(5, target.getPageCount());
		assertEquals(3, source.getPageCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(11 + i, target.getPage(i).getPageHeight(), 1e-6);
		}
	}

	@Test
	void bookmarksAreAddedToExistingPagesOnlyAndRemovedWithTheRoot() throws Exception {
		PDF pdf = document(11, 11);

		pdf.addBookmark("First", null, 1);
		pdf.addBookmark("Second", null, 2);
		assertNull(pdf.addBookmark("Beyond", null, 3));

		PDFBookmark first = pdf.getFirstBookmark();
		assertEquals("First", first.getTitle());
		assertEquals(1, first.getPageNo());
		assertEquals("Second", first.getNext().getTitle());
		assertEquals(2, first.getNext().getPageNo());
		assertNull(first.getNext().getNext());

		pdf.removeBookmarkRoot();
		assertNull(pdf.getFirstBookmark());
	}
}
