/*
 * Finds a search item in one page's extracted text and turns each hit into a search element with
 * its on-page line boxes. The text, its lowercase copy and the per-character charBounds and
 * glyphBounds lists are set before search runs, and the lists must line up index for index with
 * the text. search runs either a regex loop or a plain indexOf loop, checks whole-word matches by
 * the neighbouring characters, and passes each accepted start index and string to
 * createSearchElement. That method groups the characters' rectangles into one box per text line,
 * once for charBounds and once for glyphBounds.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.SearchItem;
import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageTextSearch {

	String pageText, pageTextLower;
	int pageNum;
	/**
	 * One rectangle per character of pageText, at the same index; createSearchElement reads it by
	 * text position.
	 */
	ArrayList<Rectangle2D> charBounds;
	/**
	 * Per-character rectangles kept in step with charBounds and reported as boxes relative to the
	 * page image.
	 */
	ArrayList<Rectangle2D> glyphBounds = new ArrayList<Rectangle2D>();
	double lineHeight;
	// skew angle of the text segment the page text was read from
	double skewAngle;
	PDFPageImageElement pageImage;

	String getPageTextLower() {
		return pageTextLower;
	}

	public ArrayList<PDFSearchElement> search( SearchItem item, int pageNum2, PDFProDocument pdfProDoc ) {

		boolean caseSensitiveSearch = item.getSearchOptions().contains( SearchOption.CASE_SENSITIVE );
		boolean wholeWordSearch = item.getSearchOptions().contains( SearchOption.WHOLE_WORD );
		boolean regularExpressionGroups = item.getSearchOptions().contains( SearchOption.INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX );

		int index = -1, matchLength;
		String searchItemStr, subStr;
		ArrayList<PDFSearchElement> searchElements = new ArrayList<PDFSearchElement>();
		PDFSearchElement element = null;

		// An empty page yields an empty list without compiling the pattern.
		if ( pageText.length() == 0 ) {
			return searchElements;
		}

		if ( item.getSearchMode() == SearchMode.REGEX ) {

			int pos = 0, start, end;
			Pattern p;

			searchItemStr = item.getSearchText();
			subStr = null;

			while ( true ) {

				p = Pattern.compile( searchItemStr, caseSensitiveSearch ? 0 : Pattern.CASE_INSENSITIVE );
				Matcher m = p.matcher( pageText );

				// find(pos) resets the matcher and scans from pos, so each pass continues after
				// the previous match.
				if ( !m.find( pos ) )
					break;

				element = null;
				subStr = m.group();
				start = m.start();

				if ( !subStr.equals( "" ) ) {
					int g, gc;

					// Capture groups are reported separately only when the option is set and there
					// are at least two groups; with pattern (\d+)-(\d+) on 12-34 that gives two
					// elements, 12 and 34.
					if ( !regularExpressionGroups || m.groupCount() <= 1 ) {
						// includes only the whole match
						g = 0;
						gc = 0;
					}
					else {
						// includes all but group 0, which is the whole match
						g = 1;
						gc = m.groupCount();
					}

					for ( ; g <= gc; ++g ) {
						element = null;
						subStr = m.group( g );
						start = m.start( g );
						// a group that took no part in the match, or matched nothing, has nothing to show
						if ( subStr == null || subStr.equals( "" ) )
							continue;

						if ( wholeWordSearch ) {
							boolean isWholeWordMatch = false;
							end = start + subStr.length();

							// A match counts as a whole word only if it begins at the text start
							// or after a delimiter and ends at the text end or before one.
							if ( start == 0 || WordUtils.isValidWholeWordDelimiter( pageText.charAt( start - 1 ) ) ) {
								if ( end >= pageText.length() ) {
									isWholeWordMatch = true;
								}
								else {
									if ( WordUtils.isValidWholeWordDelimiter( pageText.charAt( end ) ) ) {
										isWholeWordMatch = true;
									}
								}
							}

							if ( isWholeWordMatch ) {
								element = createSearchElement( start, subStr );
							}
						}
						else {
							element = createSearchElement( start, subStr );
						}

						if ( element != null ) {
							searchElements.add( element );
						}
					}
				}

				// Position advances from the whole match, not the last group; an empty match moves
				// on by one character so the loop can't repeat it, as with a* on bab at position
				// 0.
				subStr = m.group();
				start = m.start();

				if ( subStr.equals( "" ) )
					pos = start + 1;
				else
					pos = start + subStr.length();

				if ( pos >= pageText.length() ) {
					break;
				}
			}
		}
		else {

			searchItemStr = item.getSearchText();

			String pageTextToUse = pageText;
			// for a case-insensitive search, match against the lowercase text
			if ( !caseSensitiveSearch ) {
				// pageTextLower must have the same length as pageText, because indexes found in
				// one are used to cut and bound the other.
				pageTextToUse = pageTextLower;
				searchItemStr = searchItemStr.toLowerCase();
			}

			matchLength = item.getSearchText().length();
			// search for contents in page and store their positions; an empty search text has none
			index = searchItemStr.equals( "" ) ? -1 : pageTextToUse.indexOf( searchItemStr );
			// finds contents on a page and adds search elements for it to the array list
			while ( index != -1 ) {

				element = null;
				// The matched text is cut from the original page text, so the element keeps the
				// page's own casing.
				subStr = pageText.substring( index, index + matchLength );

				if ( wholeWordSearch ) {

					boolean isWholeWordMatch = false;
					int endIndex = index + subStr.length();

					if ( index == 0 || WordUtils.isValidWholeWordDelimiter( pageText.charAt( index - 1 ) ) ) {
						if ( endIndex >= pageText.length() ) {
							isWholeWordMatch = true;
						}
						else {
							if ( WordUtils.isValidWholeWordDelimiter( pageText.charAt( endIndex ) ) ) {
								isWholeWordMatch = true;
							}
						}
					}

					if ( isWholeWordMatch ) {
						element = createSearchElement( index, subStr );
					}
				}
				else {
					element = createSearchElement( index, subStr );
				}

				if ( element != null ) {
					searchElements.add( element );
				}

				// The next search starts after this hit, so hits never overlap: aa in aaaa is
				// found at 0 and 2.
				index = pageTextToUse.indexOf( searchItemStr, index + item.getSearchText().length() );
			}

		}

		return searchElements;
	}

	double getLineHeight() {
		return lineHeight;
	}

	void setPageNum( int pageNum ) {
		this.pageNum = pageNum;
	}

	ArrayList<Rectangle2D> getGlyphBounds() {
		return glyphBounds;
	}

	void setCharBounds( ArrayList<Rectangle2D> charBounds ) {
		this.charBounds = charBounds;
	}

	String getPageText() {
		return pageText;
	}

	void setLineHeight( double lineHeight ) {
		this.lineHeight = lineHeight;
	}

	void setSkewAngle( double skewAngle ) {
		this.skewAngle = skewAngle;
	}

	PDFPageImageElement getPageImage() {
		return pageImage;
	}

	int getPageNum2() {
		return pageNum;
	}

	PageTextSearch() {
		charBounds = new ArrayList<Rectangle2D>();
	}

	void setGlyphBounds( ArrayList<Rectangle2D> glyph ) {
		glyphBounds = glyph;
	}

	/**
	 * startIndex must be valid in both bound lists; the end is clamped to charBounds' size so a
	 * hit reaching past the last rectangle stops there.
	 */
	private PDFSearchElement createSearchElement( int startIndex, String searchStr ) {

		int endIndex = startIndex + searchStr.length();
		if ( endIndex > charBounds.size() ) {
			endIndex = charBounds.size();
		}

		PDFSearchElementPageImage searchElement = new PDFSearchElementPageImage( searchStr, searchStr, startIndex,
				SearchScope.PAGE_IMAGES, pageImage );

		ArrayList<BoundingRect> elementLines = new ArrayList<BoundingRect>();
		ArrayList<Rectangle2D> elementCharBounds = new ArrayList<Rectangle2D>();
		GeneralPath elementCharPath = new GeneralPath();
		Rectangle2D pRect = null, rect = null;
		BoundingRect box = null;

		ArrayList<BoundingRect> elementGlyph = new ArrayList<BoundingRect>();
		ArrayList<Rectangle2D> elementGlyphBounds = new ArrayList<Rectangle2D>();
		GeneralPath elementGlyphPath = new GeneralPath();
		Rectangle2D pGlyphRect = null, gRect = null;
		BoundingRect gRef = null;

		pRect = charBounds.get( startIndex );
		pGlyphRect = glyphBounds.get( startIndex );

		for ( int i = startIndex ; i < endIndex ; i++ ) {

			rect = charBounds.get( i );
			gRect = glyphBounds.get( i );

			if ( pageText.charAt( i ) != ' ' ) {
				// A new line box starts only when the Y differs both truncated and rounded: 99.9
				// and 100.1 stay on one line, 100 and 112 do not; spaces never start a line.
				if ( (int) pRect.getY() != (int) rect.getY() && Math.round( pRect.getY() ) != Math.round( rect.getY() ) ) {
					elementCharPath.closePath();

					box = new BoundingRect( pageNum, elementCharPath.getBounds2D(), elementCharBounds, rect.getY() );
					elementLines.add( box );
					elementCharBounds = new ArrayList<Rectangle2D>();
					elementCharPath = new GeneralPath();

					// glyph
					elementGlyphPath.closePath();

					gRef = new BoundingRect( pageNum, elementGlyphPath.getBounds2D(), elementGlyphBounds, gRect.getY() );
					elementGlyph.add( gRef );
					elementGlyphBounds = new ArrayList<Rectangle2D>();
					elementGlyphPath = new GeneralPath();
				}
			}

			elementCharBounds.add( rect );
			elementCharPath.append( rect, true );

			// glyph
			elementGlyphBounds.add( gRect );
			elementGlyphPath.append( gRect, true );

			pRect = rect;
			pGlyphRect = gRect;
		}

		elementCharPath.closePath();
		// The last open line is always closed here, so every element has at least one line box.
		box = new BoundingRect( pageNum, elementCharPath.getBounds2D(), elementCharBounds, rect.getY() );
		elementLines.add( box );

		// glyph
		elementGlyphPath.closePath();
		gRef = new BoundingRect( pageNum, elementGlyphPath.getBounds2D(), elementGlyphBounds, gRect.getY() );
		elementGlyph.add( gRef );

		// the page number where the search string starts
		if ( !elementLines.isEmpty() ) {
			// Every box carries this page's number, so the element's start page is this page.
			int pageNumTemp = elementLines.get( 0 ).getPageNum();
			searchElement.setStartPageNumOfMatchString( pageNumTemp );
		}

		searchElement.boundingRects = elementLines;
		searchElement.boundingRectsRelativeToImage = elementGlyph;

		return searchElement;
	}

	void setPageImage( PDFPageImageElement image ) {
		this.pageImage = image;
	}

	void setPageText( String pt ) {
		pageText = pt;
	}

	ArrayList<Rectangle2D> getCharBounds() {
		return charBounds;
	}

	void setPageTextLower( String ptl ) {
		pageTextLower = ptl;
	}
}
