/*
 * Locates matches of a search string in a page's text and turns each match into a PDFSearchElement
 * that carries bounding rectangles. The page text is held as one buffer split into blocks.
 * blockOffsets, blockLengths and blockKeys are parallel arrays, and each key looks up a WordUtils
 * block in textBlocks. search finds match positions in the whole buffer, by regex or by plain
 * substring, and applies the case and whole-word options. It hands each accepted position to
 * createSearchElement, which binary-searches blockOffsets to find the blocks the match spans and
 * asks each of those blocks for the rectangle of its share of the match.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.SearchScope;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FontResource {
	
	/**
	 * Character count of each block; entry i belongs to the block that starts at blockOffsets[i].
	 */
	int[] blockLengths;
	ArrayList blockKeys;
	/**
	 * Start offset of each block within text, kept ascending because createSearchElement
	 * binary-searches it.
	 */
	int[] blockOffsets;
	StringBuffer text;
	/**
	 * Searched in place of text when case is ignored; positions found here are used to slice text,
	 * so both buffers must line up character for character.
	 */
	StringBuffer lowerText;
	TreeMap textBlocks;
	int textLength;
	int pageNum;
	
	
	/**
	 * Returns null when there are no blocks. Otherwise the element holds the text of every spanned
	 * block, the match start relative to its first block, one rectangle per spanned block and the
	 * fill colours those lookups collect.
	 */
	PDFSearchElement createSearchElement(int position, String matchString, String matchWord) {
		if (blockOffsets.length == 0) return null;

		// Calculate start block index and local index
		int startBlockIndex = java.util.Arrays.binarySearch(blockOffsets, position);
		// A miss returns -(insertion point)-1, and one less than the insertion point is the block
		// that contains the position. With offsets {0,10,25}, position 12 gives -3, then 2, then
		// block 1 with local index 2.
		if (startBlockIndex < 0) {
			startBlockIndex = Math.abs(startBlockIndex + 1) - 1;
		}
		int startBlockOffset = blockOffsets[startBlockIndex];
		int localStartIndex = position - startBlockOffset;

		// Calculate end block index and local index
		int endIndex = position + matchString.length();
		int endBlockIndex = java.util.Arrays.binarySearch(blockOffsets, endIndex);
		// endIndex is exclusive, so a match that ends exactly on a block boundary resolves to the
		// next block with localEndIndex 0. With offsets {0,10}, position 7 and length 3, the end
		// block is 1 and the local end is 0.
		if (endBlockIndex < 0) {
			endBlockIndex = Math.abs(endBlockIndex + 1) - 1;
		}
		int endBlockOffset = blockOffsets[endBlockIndex];
		int localEndIndex = endIndex - endBlockOffset;

		// Create a PDFSearchElement and set the page text content
		String pageTextContent = text.substring(startBlockOffset, endBlockOffset + blockLengths[endBlockIndex]);
		PDFSearchElement p = new PDFSearchElementPageText(matchWord, pageTextContent, localStartIndex, SearchScope.PAGE_TEXT);

		// Calculate the bounding rectangles
		ArrayList rects = new ArrayList();
		ArrayList fillColors = new ArrayList();
		if (startBlockIndex == endBlockIndex) {
			double blockKey = ((Double)blockKeys.get(startBlockIndex)).doubleValue();
			WordUtils block = (WordUtils)textBlocks.get(blockKey);
			BoundingRect rect = block.getBoundingRectForMatchString(localStartIndex, localStartIndex + matchString.length(), fillColors);
			rects.add(rect);
		}
		else {
			// The start block is measured from the match start to its block end, middle blocks are
			// taken in full, and the end block runs from 0 to the local end.
			for (int i=startBlockIndex; i<=endBlockIndex; i++) {
				if (i == startBlockIndex) {
					double blockKey = ((Double)blockKeys.get(startBlockIndex)).doubleValue();
					WordUtils block = (WordUtils)textBlocks.get(blockKey);
					BoundingRect rect = block.getBoundingRectForMatchString(localStartIndex, blockLengths[startBlockIndex], fillColors);
					rects.add(rect);
				}
				else if (i == endBlockIndex) {
					double blockKey = ((Double)blockKeys.get(endBlockIndex)).doubleValue();
					WordUtils block = (WordUtils)textBlocks.get(blockKey);
					// Skips the end block when the match stops exactly at its start, as in the
					// boundary case above, so no empty rectangle is added.
					if (localEndIndex > 0) {
						BoundingRect rect = block.getBoundingRectForMatchString(0, localEndIndex, fillColors);
						rects.add(rect);
					}
				}
				else {				
					double blockKey = ((Double)blockKeys.get(i)).doubleValue();
					WordUtils block = (WordUtils)textBlocks.get(blockKey);
					BoundingRect rect = block.getBoundingRectForMatchString(0, blockLengths[i], fillColors);
					rects.add(rect);
				}
					
			}
		}
		// The page of the first rectangle becomes the element's start page; with no rectangle the
		// start page is left unset.
		if (!rects.isEmpty()) {
			int startPageNum = ((BoundingRect)rects.get(0)).getPageNum();
			p.setStartPageNumOfMatchString(startPageNum);
		}
		p.boundingRects = rects;
		p.colors = fillColors;
		return p;
	}


	/**
	 * Uses the same text for the matched span and for the reported word.
	 */
	PDFSearchElement createSearchElement(int position, String matchWord) {
		return createSearchElement(position, matchWord, matchWord);
	}

	/**
	 * 
	 * @param matchString text or regular expression to search for
	 * @return ArrayList of search elements for the matches found
	 */
	List search(String matchString, PDFSearchMode searchMode, int searchOptions) throws PDFException, java.io.IOException {
		// Bit 0 of searchOptions turns on case matching and bit 1 turns on whole-word matching; a
		// value of 3 enables both.
		boolean matchCase = (searchOptions & 1) != 0;
		boolean matchWholeWord = (searchOptions & 2) != 0;
		ArrayList searchResult = new ArrayList();
		PDFSearchElement p = null;
		// A page with no text blocks yields an empty list before any search is attempted.
		if (textBlocks.isEmpty()) return searchResult;
		StringBuffer sb = null;
		switch(searchMode) {
		case REGEX:
			// use regular expression
			String searchKey = matchString;
			sb = text;
			int index = 0;
			int flag = 0;
			if (!matchCase) {
				flag = Pattern.CASE_INSENSITIVE;
			}
			Pattern p0 = Pattern.compile(searchKey, flag);
			Matcher m = p0.matcher(sb);
			// find(index) resets the matcher and scans from index, so each pass continues just
			// past the previous match.
			while (m.find(index)) {
				p = null;
				String word = m.group();
				index = m.start();
				if (!word.equals("")) {
					if (matchWholeWord) {
						boolean isWordDelimiterBegin = false;
						boolean isWordDelimiterEnd = false;
						boolean validWord = false;
						int endIndex = index + word.length();
						// start index
						if (index == 0) {
							isWordDelimiterBegin = true;
						}
						else {
							isWordDelimiterBegin = WordUtils.isValidWholeWordDelimiter(sb.charAt(index - 1));
						}

						// end index
						if (endIndex >= sb.length()) {
							isWordDelimiterEnd = true;
						}
						else {
							isWordDelimiterEnd = WordUtils.isValidWholeWordDelimiter(sb.charAt(endIndex));
						}

						// A match counts as a whole word only when both its start and its end meet
						// a delimiter or the edge of the text.
						validWord = isWordDelimiterBegin ? isWordDelimiterEnd : false;

						if (validWord) {
							p = createSearchElement(index, word);
						}						
					}
					else {
						p = createSearchElement(index, word);
					}
					if (p != null) {
						searchResult.add(p);
					}
				}
				// An empty match must still advance, otherwise the same match is found again
				index += Math.max(word.length(), 1);
				// Stops once the index reaches the end of the text, since find(index) rejects an
				// index beyond the input length.
				if (index >= sb.length()) {
					break;
				}
			}
			break;
		default:
			// not use regular expression
			searchKey = matchString;
			sb = text;
			if (!matchCase) {
				sb = lowerText;
				searchKey = searchKey.toLowerCase();
			}
			// an empty key has no occurrence to find
			index = searchKey.length() == 0 ? -1 : sb.indexOf(searchKey);
			while(index != -1) {
				p = null;
				// The reported word is cut from text rather than from the lowercased copy, so
				// results keep the page's original case.
				String word = text.substring(index, index + matchString.length());
				if (matchWholeWord) {
					boolean isWordDelimiterBegin = false;
					boolean isWordDelimiterEnd = false;
					boolean validWord = false;
					int endIndex = index + word.length();
					// start index
					if (index == 0) {
						isWordDelimiterBegin = true;
					}
					else {
						isWordDelimiterBegin = WordUtils.isValidWholeWordDelimiter(text.charAt(index - 1));
					}

					// end index
					if (endIndex >= text.length()) {
						isWordDelimiterEnd = true;
					}
					else {
						isWordDelimiterEnd = WordUtils.isValidWholeWordDelimiter(text.charAt(endIndex));
					}

					validWord = isWordDelimiterBegin ? isWordDelimiterEnd : false;

					if (validWord) {
						p = createSearchElement(index, word);
					}						
				}
				else {
					p = createSearchElement(index, word);
				}
				if (p != null) {
					searchResult.add(p);
				}
				// Resuming after the full match skips overlapping occurrences: searching "aaa" for
				// "aa" reports only position 0.
				index = sb.indexOf(searchKey, index + matchString.length());
			}
			break;
		}
		return searchResult;
	}


}
