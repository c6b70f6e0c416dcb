/*
 * Builds documents whose pages differ only in height, so page order can be read back from the
 * heights. Checks appending pages, adding and removing bookmarks and searching bookmark titles.
 * Also checks that full permission forced or granted for an operation is taken back when that
 * operation fails.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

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

		// A default PageRangeSettings takes all three source pages. Heights 11 to 15, read in
		// order, show that they follow the target's own two, and the source keeps its pages.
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
		// Page numbers here count from 1, so page 3 is past the end of a two-page document, and
		// addBookmark returns null without adding anything.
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

	@Test
	void searchFindsTheBookmarkTitleAndSearchesItsActions() throws Exception {
		PDF pdf = document(11, 11);
		pdf.addBookmark("Intro", null, 1);
		pdf.addBookmark("Chapter Two", null, 2);

		List<PDFSearchElement> found = pdf.search(new SearchItem("Two", SearchMode.LITERAL, null,
				EnumSet.of(SearchScope.BOOKMARKS, SearchScope.BOOKMARK_ACTIONS)), new PageRangeSettings());

		// Only the second title contains "Two", and the line reported is the whole title.
		assertEquals(1, found.size());
		assertEquals("Chapter Two", found.get(0).getLineContainingMatchString());
	}

	@Test
	void aBookmarkCaptureGroupThatTakesNoPartIsLeftOutOfTheMatches() throws Exception {
		PDF pdf = document(11);
		pdf.addBookmark("Chapter 12", null, 1);

		List<PDFSearchElement> found = pdf.search(new SearchItem("(Chapter) (\\d+)(x)?", SearchMode.REGEX,
				EnumSet.of(SearchOption.INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX), EnumSet.of(SearchScope.BOOKMARKS)),
				new PageRangeSettings());

		// Groups 1 and 2 are reported as separate elements in group order; group 3, (x)?, takes no
		// part and is dropped.
		assertEquals(2, found.size());
		assertEquals("Chapter", found.get(0).getMatchString());
		assertEquals("12", found.get(1).getMatchString());
	}

	@Test
	void aFailedSearchTakesBackTheFullPermissionItForced() throws Exception {
		PDF pdf = document(11);
		// The single null search item makes the search throw partway through.
		assertThrows(RuntimeException.class,
				() -> pdf.search(Arrays.asList((SearchItem) null), new PageRangeSettings()));
		assertFalse(pdf.getPreferences().getPasswordSettings().isForceFullPermission());
	}

	@Test
	void aBadInfoEntryTakesBackTheFullPermissionGrantedToReadIt() throws Exception {
		PDF pdf = document(11);
		HashMap info = new HashMap();
		info.put(new PDFName("Author"), new PDFInteger(7));
		// An empty in-memory reader whose Info dictionary has an integer Author entry instead of a
		// string.
		pdf.reader = PDFReader.memoryReader(new byte[0], true);
		pdf.reader.infoRef = new PDFDict(info);
		pdf.mode = PDFStdDocument.READ_MODE;
		pdf.fullPermissionGranted = false;
		pdf.readInfoDict();
		// The flag started false and must be false again once readInfoDict has dealt with the bad
		// entry.
		assertFalse(pdf.fullPermissionGranted);
	}
}
