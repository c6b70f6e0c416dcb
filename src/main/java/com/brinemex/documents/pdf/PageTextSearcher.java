/*
 * Searches one combined text buffer for a literal keyword or a regular expression, and turns each
 * hit into a PDFSearchElementPageText that carries the surrounding text and its bounding
 * rectangles. The combined text is held in text. The arrays pageStarts and pageLengths give each
 * entry's offset and length in that buffer. Each entry index maps through pageKeys to a Double
 * key, and that key looks up in pagesByKey the WordUtils that measures the rectangles. search
 * finds the match offsets and applies whole-word filtering. It then hands each kept hit through
 * createSearchElement to buildSearchElement, which binary-searches pageStarts to find the entries
 * the match spans. The constructor sets nothing, so every field must be filled before search is
 * called.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.SearchScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageTextSearcher {
    TreeMap pagesByKey;
    ArrayList pageKeys;
    /**
     * Ascending start offsets of each entry within text; the first must not exceed any match
     * offset, or the entry lookup in buildSearchElement steps below index 0.
     */
    int[] pageStarts;
    int[] pageLengths;
    StringBuffer text;
    /**
     * Must match text index for index, because offsets found here by the literal search are used
     * to cut substrings out of text.
     */
    StringBuffer lowerCaseText;
    int pageCount;

    PageTextSearcher() {
    }

    /**
     * The same matched string is recorded both as the matched text and as the search string on the
     * element.
     */
    PDFSearchElement createSearchElement(int index, String match) {
        PDFSearchElement pdfSearchElement = buildSearchElement(index, match, match);
        return pdfSearchElement;
    }

    /**
     * Bit 0x01 of searchFlags turns on case matching and bit 0x02 turns on whole-word matching, so
     * flags 3 gives both. Any mode other than REGEX takes the literal path.
     */
    List search(String match, PDFSearchMode searchModeFlag, int searchFlags) throws PDFException, IOException {
        PDFSearchMode searchMode = searchModeFlag;
        boolean matchCase = (searchFlags & 0x01) != 0;
        boolean wholeWord = (searchFlags & 0x02) != 0;
        ArrayList searchResults = new ArrayList();
        if (pagesByKey.isEmpty()){
            return searchResults;
        }

        switch(searchMode) {
            case REGEX: {
            	String regEx = match;
            	int flags = 0;
            	int offset = 0;
            	// Case-insensitive regex search uses the Pattern flag on the original text, not
            	// lowerCaseText.
            	if(matchCase == false) {
            		flags = Pattern.CASE_INSENSITIVE;
            	}
            	Pattern p = Pattern.compile(regEx, flags);
            	Matcher m = p.matcher(text);
            	PDFSearchElement resultElement = null;
            	
            	boolean found;
            	
            	do {
            		// find(offset) resets the matcher and scans from offset, so each pass starts
            		// after the previous match.
            		found = m.find(offset);
            		if(found == true) {
            			resultElement = null;
            			String matchString = m.group();
            			int index = m.start();
            			
            			// Zero-length matches, such as those "x*" finds between characters,
            			// produce no result element.
            			if((matchString.equals("")) == false) {

            				// A match at index 0 needs no delimiter before it, and one ending at
            				// the text end needs none after it; for example, "cat" in "cat" is
            				// accepted without any delimiter check.
            				if (wholeWord) {
            					boolean valid = false;
            					int right = index + matchString.length();
            					if (index == 0
            							|| WordUtils.isValidWholeWordDelimiter(text.charAt(index - 1))) {
            						if (right >= text.length()) {
            							valid = true;
            						} else if (WordUtils.isValidWholeWordDelimiter(text.charAt(right))) {
            							valid = true;
            						}
            					}
            					if (valid) {
            						resultElement = createSearchElement(index, matchString);
            					}
            				} else {
            					resultElement = createSearchElement(index, matchString);
            				}
            				
            				// if a PDFSearchElement object has been created for the keyword then add it to the result list
            				if (resultElement != null) {
            					searchResults.add(resultElement);
            				}
            			}

            			// An empty match must still advance, otherwise the same match is found again
            			offset = index + Math.max(matchString.length(), 1);
            		}
            	} while (found && (offset < text.length()));
            	
            	break; 
            }
            default: {
            	String keyword = match;
            	// Case-insensitive search scans lowerCaseText with a lower-cased keyword, but the
            	// match string below is still cut from text, so the original case is kept.
            	StringBuffer matchText = text;
            	PDFSearchElement resultElement = null;
            	
            	if(matchCase == false) {
            		matchText = lowerCaseText;
            		keyword = keyword.toLowerCase();
            	}

            	// If found == -1, no more occurrences exist; an empty keyword has none
            	int found = keyword.length() == 0 ? -1 : matchText.indexOf(keyword);
            	
            	// Occurrences don't overlap, because the next search starts past the end of this
            	// one; "aa" in "aaa" yields only offset 0.
            	while (found != -1) {
            		resultElement = null;
            		// Get the keyword only
            		String matchString = text.substring(found, found + match.length());
            		boolean valid = false;
            		
            		if (wholeWord) {
            			// Check whether the match string is separated by a word delimiter before and after it
            			int right = found + matchString.length();
            			if (found == 0 || WordUtils.isValidWholeWordDelimiter(text.charAt(found - 1))) {
            				if (right >= text.length()) {
            					valid = true;
            				} else if (WordUtils.isValidWholeWordDelimiter(text.charAt(right))) {
            					valid = true;
            				}
            			}

            			if (valid) {
            				resultElement = createSearchElement(found, matchString);
            			}
            		} else {
            			resultElement = createSearchElement(found, matchString);
            		}
            		
            		// Move to the next occurrence
            		found = matchText.indexOf(keyword, found + match.length());
            		if (resultElement != null)	searchResults.add(resultElement);
            	}
            	break;
            }
            
        }
        return searchResults;
    }

    /**
     * Returns null when pageStarts is empty; otherwise the element gets the text of every entry
     * the match touches plus one rectangle for each of those entries.
     */
    PDFSearchElement buildSearchElement(int index, String match, String searchString) {
        int matchStartIndex = index;
        PDFSearchElementPageText searchElement = null;
        if (pageStarts.length == 0) {
            return searchElement;
        }

        int i = Arrays.binarySearch(pageStarts, matchStartIndex);
        // On a miss, binarySearch returns -(insertion point) - 1, so negating i + 1 and
        // subtracting one picks the entry starting before the index. With pageStarts {0,10,25} and
        // index 12, the search returns -3, giving 2 and then entry 1.
        if (i < 0) {
            i = Math.abs(i + 1);
            --i;
        }
        // Get line start index
        int lineStartIndex = pageStarts[i];
        // Get start index of match string relative to line
        int indexOfMatchString = matchStartIndex - lineStartIndex;
        // Get end index of match string relative to start of document
        int matchEndIndex = matchStartIndex + match.length();

        // Find the entry containing the end of the match string
        int j = Arrays.binarySearch(pageStarts, matchEndIndex);
        // matchEndIndex is exclusive, so a match ending exactly at the next entry's start lands j
        // on that next entry, with a relative end of 0.
        if (j < 0) {
            j = Math.abs(j + 1);
            --j;
        }

        // Get start index of that entry
        int matchStringPageStart = pageStarts[j];

        // Get end index of match string relative to start of page
        int endIndexOfMatchStringRelativeToPage = matchEndIndex - matchStringPageStart;

        int matchEndPageLength = pageLengths[j];
        // With pageStarts {0,10}, pageLengths {10,8} and a 3-character match at 7, the end is 10
        // and j is 1, so this takes substring(0, 18).
        String matchStringParagraph = text.substring(lineStartIndex, matchStringPageStart + matchEndPageLength);
        searchElement = new PDFSearchElementPageText(searchString, matchStringParagraph, indexOfMatchString,
                SearchScope.PAGE_TEXT);
        ArrayList boundingRects = new ArrayList();
        ArrayList colors = new ArrayList();
        if (i == j) {
            // pageKeys holds Double keys in entry order; boxing the value again gives an equal
            // Double for the TreeMap lookup.
            double paragraphKey = ((Double)pageKeys.get(i)).doubleValue();
            WordUtils pageForSearchMatch = (WordUtils)pagesByKey.get(Double.valueOf(paragraphKey));
            
            
            BoundingRect boundingRect = pageForSearchMatch.getBoundingRectForMatchString(indexOfMatchString,
                    indexOfMatchString + match.length(), colors);
            
            boundingRects.add(boundingRect);
        } else {
            // The first entry spans from the match offset to its own length, middle entries are
            // taken whole, and the last entry runs from 0 to the relative end. The same colors
            // list is passed to every call.
            for (int page = i; page <= j; ++page) {
                if (page == i) {
                    double key = ((Double)pageKeys.get(i)).doubleValue();
                    WordUtils line = (WordUtils)pagesByKey.get(Double.valueOf(key));
                    BoundingRect boundingRect = line.getBoundingRectForMatchString(indexOfMatchString,
                            pageLengths[i], colors);
                    boundingRects.add(boundingRect);
                } else if (page == j) {
                    double key = ((Double)pageKeys.get(j)).doubleValue();
                    WordUtils line = (WordUtils)pagesByKey.get(Double.valueOf(key));
                    // Skips the last entry when the match ended exactly at its start, as in the
                    // 7-plus-3 example above.
                    if (endIndexOfMatchStringRelativeToPage > 0) {
                        BoundingRect boundingRect = line.getBoundingRectForMatchString(0,
                                endIndexOfMatchStringRelativeToPage, colors);
                        boundingRects.add(boundingRect);
                    }
                } else {
                    double key = ((Double)pageKeys.get(page)).doubleValue();
                    WordUtils line = (WordUtils)pagesByKey.get(Double.valueOf(key));
                    BoundingRect boundingRect = line.getBoundingRectForMatchString(0, pageLengths[page], colors);
                    boundingRects.add(boundingRect);
                }
            }
        }
        if (!boundingRects.isEmpty()) {
            // The first rectangle belongs to entry i, so its page number is where the match
            // starts.
            int startPageNumOfSearchString = ((BoundingRect)boundingRects.get(0)).getPageNum();
            searchElement.setStartPageNumOfMatchString(startPageNumOfSearchString);
        }
        searchElement.boundingRects = boundingRects;
        searchElement.colors = colors;
        return searchElement;
    }
}
