/*
 * Exercises three text searchers on a one-line page: FontResource over its text blocks,
 * PageTextSearcher over the same structures, and PageTextSearch over text read from a page image.
 * The helpers fill the parallel structures a searcher reads: a block map, its key list, and start
 * and length arrays indexed alike, plus the text in original and lower case. The tests pin down
 * patterns and keywords that can match nothing: such matches are left out, and the search still
 * ends.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeMap;

import com.brinemex.documents.SearchItem;
import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.enums.SearchOption;

import org.junit.jupiter.api.Test;

class FontResourceTest {

	// the searchable text of a page holding one line, built as PDFTextSearcher builds it
	private static FontResource pageWithLine(String line) {
		// One block holds the whole line, and character i gets a 6-wide box at x = 6 * i, so the
		// "4" of "Total 42", at index 6, starts at x 36.
		WordUtils block = new WordUtils(1, 612);
		block.text = line;
		for (int i = 0; i < line.length(); i++) {
			block.charBounds.add(new Rectangle2D.Double(i * 6, 0, 6, 10));
			block.colors.add(Color.BLACK);
		}
		FontResource resource = new FontResource();
		resource.pageNum = 1;
		resource.textBlocks = new TreeMap();
		// The key 0.0 is both the map key and the only entry of blockKeys, and blockOffsets and
		// blockLengths use the same index, so block 0 spans text positions 0 to line.length().
		resource.textBlocks.put(0.0, block);
		resource.blockKeys = new ArrayList();
		resource.blockKeys.add(0.0);
		resource.text = new StringBuffer(line);
		resource.lowerText = new StringBuffer(line.toLowerCase());
		resource.blockOffsets = new int[] { 0 };
		resource.blockLengths = new int[] { line.length() };
		return resource;
	}

	// the same line as the text PageTextSearcher searches
	private static PageTextSearcher searcherWithLine(String line) {
		FontResource page = pageWithLine(line);
		PageTextSearcher searcher = new PageTextSearcher();
		// The searcher is given the page's own objects, so both searchers see identical text and
		// blocks.
		searcher.pagesByKey = page.textBlocks;
		searcher.pageKeys = page.blockKeys;
		searcher.pageStarts = page.blockOffsets;
		searcher.pageLengths = page.blockLengths;
		searcher.text = page.text;
		searcher.lowerCaseText = page.lowerText;
		return searcher;
	}

	// the text read from a page image holding one line, as PDFTextSearcher hands it on
	private static PageTextSearch imageWithLine(String line) {
		PageTextSearch image = new PageTextSearch();
		image.setPageNum(1);
		image.setPageText(line);
		image.setPageTextLower(line.toLowerCase());
		ArrayList<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
		for (int i = 0; i < line.length(); i++)
			bounds.add(new Rectangle2D.Double(i * 6, 0, 6, 10));
		image.setCharBounds(bounds);
		image.setGlyphBounds(bounds);
		return image;
	}

	@Test
	void aRegexThatAlsoMatchesNothingFindsTheNumberAndEnds() {
		FontResource resource = pageWithLine("Total 42");

		// [0-9]* matches the empty string at every position. The timeout turns a search that never
		// moves past an empty match into a failure, and only "42", starting at index 6, may be
		// reported.
		List found = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> resource.search("[0-9]*", PDFSearchMode.REGEX, 0));

		assertEquals(1, found.size());
		PDFSearchElement element = (PDFSearchElement) found.get(0);
		assertEquals("42", element.getMatchString());
		assertEquals(6, element.getIndexOfMatchStringInLine());
		assertEquals("Total 42", element.getLineContainingMatchString());
	}

	@Test
	void aCaptureGroupThatTakesNoPartOrMatchesNothingIsLeftOutOfTheImageTextMatches() {
		PageTextSearch image = imageWithLine("Total 42");
		EnumSet<SearchOption> groupsOnly = EnumSet.of(SearchOption.INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX);

		// In "Total 42" the group (x)? takes no part and (y*) matches nothing, so with only
		// capture groups wanted, each search yields group 1 alone.
		List<PDFSearchElement> unmatched = image.search(new SearchItem("(\\d+)(x)?", SearchMode.REGEX, groupsOnly), 1, null);
		List<PDFSearchElement> empty = image.search(new SearchItem("(\\d+)(y*)", SearchMode.REGEX, groupsOnly), 1, null);

		assertEquals(1, unmatched.size());
		assertEquals("42", unmatched.get(0).getMatchString());
		assertEquals(1, empty.size());
		assertEquals("42", empty.get(0).getMatchString());
	}

	@Test
	void anEmptyKeywordFindsNothingAndEnds() throws Exception {
		PageTextSearcher searcher = searcherWithLine("Total 42");
		FontResource resource = pageWithLine("Total 42");

		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> searcher.search("", PDFSearchMode.LITERAL, 0)).size());
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> resource.search("", PDFSearchMode.LITERAL, 0)).size());
		// a keyword still finds its occurrence
		assertEquals(1, searcher.search("42", PDFSearchMode.LITERAL, 0).size());
	}
}
