/*
 * Finds occurrences of a search item in a PDF document's page text and in text recognised from the
 * images on its pages, and returns them ordered by page, then vertical position, then horizontal
 * position. For page text, the text of the requested pages is joined into one buffer, and a match
 * offset in that buffer is mapped back to a page and a position within it. For image text, each
 * page's images are recognised once and the results are kept in the document's annotationsByPage
 * map. Rendered page text is cached per page in the document's objectCache, so searchers on the
 * same document share both caches. Matches from both sources go into one nested sorted map, which
 * is then read back in key order.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.DigitizerSettings;
import com.brinemex.core.digitizationengine.IDigitizationEngine;
import com.brinemex.core.digitizationengine.IDigitizationEnginePreferences;
import com.brinemex.core.digitizationengine.ImageEnhancementMode;
import com.brinemex.documents.OCRSettings;
import com.brinemex.core.digitizationengine.RecognizeElementTypes;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.olessroot.DirectoryEntry;
import com.brinemex.documentstudio.Framework;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PDFTextSearcher {

	/**
	 * The page list's toString() from the last loadPageText call; a call with an equal list reuses
	 * the joined buffers and offset arrays.
	 */
	private String lastPageKey = "";

	/**
	 * Text of all requested pages joined in request order; regex and whole-word checks and match
	 * extraction all read this buffer.
	 */
	StringBuffer pageText;

	/**
	 * Lower-case form of pageText, built from each page's cached lower-case text; the default
	 * search looks in this buffer when the search is not case-sensitive.
	 */
	StringBuffer lowerPageText;

	PDFProDocument document;

	/**
	 * Start offset of each requested page within pageText, at the same index as the page in the
	 * request list; findMatch binary-searches it to find which page an offset falls on.
	 */
	int[] pageOffsets;

	/**
	 * Page number for each index of pageOffsets; an entry stays 0 when its page's status is 1 and
	 * no text was appended for it.
	 */
	int[] pageNumbers;

	/**
	 * Passes each element of a list to indexElement, so all of them go into the same page/y/x map.
	 */
	private void indexElements(ArrayList<PDFSearchElement> elements,
			SortedMap<Integer, SortedMap<Double, SortedMap<Double, PDFSearchElement>>> indexMap) {
		Iterator iterator = elements.iterator();
		while (iterator.hasNext()) {
			PDFSearchElement element = (PDFSearchElement) iterator.next();
			indexElement(element, indexMap);
		}
	}

	/**
	 * Applies a scale and then a translation to the bounding box of each text item in a recognised
	 * segment. Each item's box is split into equal-width boxes, one per character, in both the
	 * recognised and the transformed coordinates. For example, a 40-wide box holding "abcd" gives
	 * four 10-wide boxes. After each item a separator string is appended, together with a
	 * zero-width box at the item's right edge in each list. Every call replaces the container's
	 * page text, lower-case text and both box lists, and negates the segment's skew angle before
	 * storing it.
	 */
	private void extractSegmentText(IDigitizedSegment segment, float tx,
			float ty, float sx, float sy, PageTextSearch annotation) throws PDFException,
			IOException, InsufficientPermissionsException {
		AffineTransform transform = AffineTransform.getScaleInstance(sx, sy);
		double skew = segment.getSkewAngle();
		skew = -skew;
		annotation.setSkewAngle(skew);
		Paragraph paragraph = null;
		Run run = null;
		TextItem textItem = null;
		List paragraphs = segment.getElements();
		StringBuffer text = new StringBuffer();
		String txt = null;
		Iterator paragraphIter = null;
		Iterator runIter = null;
		ArrayList glyphs = new ArrayList();
		ArrayList rects = new ArrayList();
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraph = (Paragraph) paragraphs.get(i);
			paragraphIter = paragraph.iterator();
			while (paragraphIter.hasNext()) {
				DocItem obj = (DocItem) paragraphIter.next();
				if (obj instanceof Run) {
					run = (Run) obj;
					runIter = run.iterator();
					while (runIter.hasNext()) {
						DocItem innerObj = (DocItem) runIter.next();
						if (innerObj instanceof TextItem) {
							textItem = (TextItem) innerObj;
							txt = textItem.getText();
							Rectangle bounds = textItem.getBoundingRect();
							Rectangle2D tb = CoreUtils.getRectangle2D(bounds);
							Rectangle2D transformed = transform.createTransformedShape(tb)
									.getBounds2D();
							Rectangle b = new Rectangle();
							b.setX((float) transformed.getX() + tx);
							b.setY((float) transformed.getY() + ty);
							b.setWidth((float) transformed.getWidth());
							b.setHeight((float) transformed.getHeight());
							Rectangle2D tb2 = CoreUtils.getRectangle2D(b);
							ArrayList rnew = new ArrayList();
							ArrayList gnew = new ArrayList();
							double xchar = tb.getX();
							double charwidth = tb.getWidth() / txt.length();
							double xgly = tb2.getX();
							double glywidth = tb2.getWidth() / txt.length();
							Rectangle2D glyph = null;
							Rectangle2D rect = null;
							for (int y = 0; y < txt.length(); y++) {
								rect = new Rectangle2D.Double(xchar, tb
										.getY(), charwidth, tb.getHeight());
								rnew.add(rect);
								glyph = new Rectangle2D.Double(xgly, tb2
										.getY(), glywidth, tb2.getHeight());
								gnew.add(glyph);
								xchar += charwidth;
								xgly += glywidth;
							}
							text.append(txt);
							glyphs.addAll(rnew);
							rects.addAll(gnew);
							text.append(DirectoryEntry.decodeString(""));
							glyph = new Rectangle2D.Double(tb.getX()
									+ tb.getWidth(), tb.getY(), 0, tb
									.getHeight());
							rect = new Rectangle2D.Double(tb2.getX()
									+ tb2.getWidth(), tb2.getY(), 0, tb2
									.getHeight());
							glyphs.add(glyph);
							rects.add(rect);
						}
					}
				}
			}
		}
		annotation.setPageText(text.toString());
		annotation.setPageTextLower(text.toString().toLowerCase());
		annotation.setGlyphBounds(glyphs);
		annotation.setCharBounds(rects);
	}

	/**
	 * Builds pageText, lowerPageText, pageOffsets and pageNumbers for the requested pages, unless
	 * the list is empty or equal to the previous one. A page number outside 1 to getPageCount
	 * throws, and pages whose status is 1 add no text. A page without a cached FontResource is
	 * rendered once with SearchableTextRenderer, and its lines, line keys, text, lower-case text
	 * and line start and end tables are stored in objectCache under the page number.
	 */
	private void loadPageText(Vector pages) throws PDFException, IOException {
		if (pages.isEmpty())
			return;
		String key = pages.toString();
		if (lastPageKey.equals(key))
			return;
		lastPageKey = key;
		pageText = new StringBuffer();
		lowerPageText = new StringBuffer();
		pageOffsets = new int[pages.size()];
		pageNumbers = new int[pages.size()];
		int pageNum = 0;
		for (int i = 0; i < pages.size(); i++) {
			pageNum = ((Integer) pages.get(i)).intValue();
			if (pageNum < 1 || pageNum > document.getPageCount())
				throw new PDFException(
						ExceptionMessages
								.getString(SearchElement
										.decodeString("")));
			if (document.getPage(pageNum).status != 1) {
				pageNumbers[i] = pageNum;
				FontResource resource = document.objectCache.get(pageNum);
				if (resource == null) {
					SearchableTextRenderer renderer = new SearchableTextRenderer(
							pageNum, (PDF) document, document.getStateHolder(),
							(PDF) document);
					renderer.startProcessing();
					renderer.dispose();
					WordUtils block = null;
					Iterator<?> blockIter = renderer.linesByBaseline.values()
							.iterator();
					while (blockIter.hasNext()) {
						block = (WordUtils) blockIter.next();
						// The per-x element map of every rendered line is emptied before the lines
						// are cached, so the cached FontResource keeps the lines without those
						// entries.
						block.elementsByX.clear();
					}
					resource = new FontResource();
					resource.pageNum = renderer.pageNum;
					resource.textBlocks = renderer.linesByBaseline;
					resource.blockKeys = renderer.baselineKeys;
					resource.text = renderer.pageText;
					resource.lowerText = renderer.lowerCasePageText;
					resource.blockOffsets = renderer.lineStarts;
					resource.blockLengths = renderer.lineTextEnds;
					document.objectCache.put(pageNum, resource);
				}
				// The page's offset is read before its text is appended, so it is the index of the
				// page's first character in pageText.
				pageOffsets[i] = pageText.length();
				pageText.append(resource.text);
				lowerPageText.append(resource.lowerText);
			}
		}
	}

	/**
	 * Files an element under its page number, then the y of its first bounding rectangle, then
	 * that rectangle's x. The TreeMaps keep pages, rows and columns in ascending order, and a
	 * later element with the same page, y and x replaces the earlier one. The element must have at
	 * least one bounding rectangle.
	 */
	private void indexElement(PDFSearchElement element,
			SortedMap<Integer, SortedMap<Double, SortedMap<Double, PDFSearchElement>>> indexMap) {
		int pageNum = element.getStartPageNumOfMatchString();
		double left = ((BoundingRect) element.getBoundingRects().get(0))
				.getBoundingRect().getX();
		double verticalPos = ((BoundingRect) element.getBoundingRects().get(0))
				.getBoundingRect().getY();
		SortedMap<Double, SortedMap<Double, PDFSearchElement>> verticalMap = (SortedMap) indexMap
				.get(pageNum);
		if (verticalMap == null) {
			verticalMap = new TreeMap<Double, SortedMap<Double, PDFSearchElement>>();
			indexMap.put(pageNum, verticalMap);
		}
		SortedMap<Double, PDFSearchElement> horizontalMap = (SortedMap<Double, PDFSearchElement>) verticalMap
				.get(verticalPos);
		if (horizontalMap == null) {
			horizontalMap = new TreeMap<Double, PDFSearchElement>();
			verticalMap.put(verticalPos, horizontalMap);
		}
		horizontalMap.put(left, element);
	}

	/**
	 * Runs the digitization engine class registered with Framework on one image and returns its
	 * recognised segments. When no engine class is registered, an empty list comes back. A failure
	 * to instantiate the engine is wrapped in a DocumentStudioException. The element types, OCR
	 * language, image enhancement mode and techniques, and skew correction setting are copied into
	 * the engine's own preferences before recognizeElements is called.
	 */
	List<IDocItem> recognizeImage(ImageItem imageItem,
			DigitizerSettings settings) throws DocumentStudioException,
			PDFException, IOException {
		Class engineClass = Framework.getDigitizationEngineClass();
		if (engineClass == null) {
			return new ArrayList<IDocItem>();
		}
		IDigitizationEngine engine = null;
		try {
			engine = (IDigitizationEngine) engineClass.newInstance();
		} catch (Exception e) {
            throw new DocumentStudioException(ExceptionMessages
                    .getString(DirectoryEntry
                            .decodeString("")), e);
		}
		if (engine != null) {
			RecognizeElementTypes recognizeElementTypes = settings
					.getRecognizeElementTypes();
			OCRSettings ocrSettings = settings.getOCRSettings();
			ImageEnhancementMode mode = settings.getImageEnhancementSettings()
					.getImageEnhancementMode();
			@SuppressWarnings("rawtypes")
			List techniques = settings.getImageEnhancementSettings()
					.getImageEnhancementTechniques();
			boolean skewCorrection = settings.isSkewCorrectionEnabled();
			IDigitizationEnginePreferences prefs = engine.getPreferences();
			prefs.getDigitizerSettings().setRecognizeElementTypes(
					recognizeElementTypes);
			prefs.getDigitizerSettings().getOCRSettings()
					.setDocumentLanguage(ocrSettings.getDocumentLanguage());
			prefs.getDigitizerSettings().getImageEnhancementSettings()
					.setImageEnhancementMode(mode);
			prefs.getDigitizerSettings().getImageEnhancementSettings()
					.setImageEnhancementTechniques(techniques);
			prefs.getDigitizerSettings().setSkewCorrectionEnabled(
					skewCorrection);
			List segments = engine.recognizeElements(
					imageItem, recognizeElementTypes, ocrSettings
							.getDocumentLanguage());
			return segments;
		}
		return new ArrayList<IDocItem>();
	}

	/**
	 * Returns matches for one search item on the given pages, or an empty list when neither the
	 * page text scope nor the page image scope is requested, or when the page list is empty. Page
	 * text is searched first and image text after, but both feed the same index map, so the
	 * returned order depends only on page and position.
	 */
	List<PDFSearchElement> search(SearchItem item, Vector pages)
			throws PDFException, IOException, InsufficientPermissionsException {
		boolean pageTextSearch = item.getSearchScopes().contains(
				SearchScope.PAGE_TEXT);
		boolean imageTextSearch = item.getSearchScopes().contains(
				SearchScope.PAGE_IMAGES);
		ArrayList<PDFSearchElement> searchElements = new ArrayList<PDFSearchElement>();
		if (!pageTextSearch && !imageTextSearch)
			return searchElements;
		if (pages.isEmpty())
			return searchElements;
		SortedMap<Integer, SortedMap<Double, SortedMap<Double, PDFSearchElement>>> indexMap = new TreeMap<Integer, SortedMap<Double, SortedMap<Double, PDFSearchElement>>>();
		boolean caseSensitive = item.getSearchOptions().contains(
				SearchOption.CASE_SENSITIVE);
		boolean wholeWords = item.getSearchOptions().contains(
				SearchOption.WHOLE_WORD);
		boolean capturedGroupsOnly = item.getSearchOptions().contains(
				SearchOption.INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX);
		if (pageTextSearch) {
			loadPageText(pages);
			String searchText = null;
			PDFSearchElement searchElement = null;
			if (pageText.length() <= 0)
				;
			else {
				// Filled by findMatch with the offset to resume from when a match spans skipped pages
				int[] endOffset = new int[1];
				switch (item.getSearchMode()) {
				case REGEX:
					String regex = item.getSearchText();
					int start = 0;
					int flags = 0;
					if (!caseSensitive)
						flags = Pattern.CASE_INSENSITIVE;
					// Without CASE_SENSITIVE, the pattern is compiled with CASE_INSENSITIVE and
					// run on pageText itself, not on lowerPageText.
					Pattern pattern = Pattern.compile(regex, flags);
					Matcher matcher = pattern.matcher(pageText);
					int groupStart;
					int groupEnd;
					do {
						if (!matcher.find(start))
							break;
						searchElement = null;
						endOffset[0] = -1;
						searchText = matcher.group();
						start = matcher.start();
						if (!searchText.equals("")) {
							groupStart = 0;
							groupEnd = matcher.groupCount();
							// Capture groups replace the whole match only when there are at least
							// two of them: groups 1 to groupCount are then reported separately.
							// With zero or one group, only group 0, the whole match, is reported.
							if (capturedGroupsOnly && matcher.groupCount() > 1)
								groupStart = 1;
							else
								groupEnd = 0;
							for (int i = groupStart; i <= groupEnd; i++) {
								searchText = matcher.group(i);
								start = matcher.start(i);
								// a group that took no part in the match, or matched nothing, has nothing to show
								if (searchText == null || searchText.equals(""))
									continue;
								// A whole-word hit needs the text start or a delimiter just before
								// it, and the text end or a delimiter just after it, as judged by
								// WordUtils.isValidWholeWordDelimiter.
								if (wholeWords) {
									boolean include = false;
									int end = start + searchText.length();
									if (start == 0
											|| WordUtils
													.isValidWholeWordDelimiter(pageText
															.charAt(start - 1))) {
										if (end >= pageText.length())
											include = true;
										else if (WordUtils
												.isValidWholeWordDelimiter(pageText
														.charAt(end)))
											include = true;
									}
									if (include)
										searchElement = findMatch(start,
												searchText, endOffset);
								} else {
									searchElement = findMatch(start, searchText,
											endOffset);
								}
								if (searchElement != null) {
									indexElement(searchElement, indexMap);
								}
							}
						}
						// The next find resumes after the whole match, not after the last group.
						// An empty match moves on by one character, so the loop always advances.
						searchText = matcher.group();
						start = matcher.start();
						if (searchText.equals("")) {
							start++;
						} else
							start += searchText.length();
						// When findMatch rejected a match that crosses skipped pages, the next
						// find starts at the offset it returned, the start of the page after the
						// match's first page.
						if (searchElement == null && endOffset[0] > -1)
							start = endOffset[0];
					} while (start < pageText.length());
					break;
				default:
					// Plain-text search: positions found in docText are read back from pageText,
					// and matches do not overlap. For example, "aa" in "aaaa" is found at 0 and 2.
					searchText = item.getSearchText();
					int index;
					String textToSearch = searchText;
					StringBuffer docText = pageText;
					if (!caseSensitive) {
						docText = lowerPageText;
						textToSearch = textToSearch.toLowerCase();
					}
					// an empty search text has no occurrence to find
					index = textToSearch.length() == 0 ? -1 : docText.indexOf(textToSearch);
					while (index != -1) {
						endOffset[0] = -1;
						searchElement = null;
						String searched = pageText.substring(index, index
								+ searchText.length());
						if (wholeWords) {
							boolean include = false;
							int term = index + searched.length();
							if (index == 0
									|| WordUtils
											.isValidWholeWordDelimiter(pageText
													.charAt(index - 1))) {
								if (term >= pageText.length())
									include = true;
								else if (WordUtils
										.isValidWholeWordDelimiter(pageText
												.charAt(term)))
									include = true;
							}
							if (include)
								searchElement = findMatch(index, searched,
										endOffset);
						} else {
							searchElement = findMatch(index, searched,
									endOffset);
						}
						if (searchElement != null) {
							indexElement(searchElement, indexMap);
						}
						// The next indexOf starts at the offset from findMatch when the match was
						// rejected for crossing skipped pages, and otherwise just past the match.
						if (searchElement == null && endOffset[0] > -1)
							index = endOffset[0];
						else
							index += searchText.length();
						index = docText.indexOf(textToSearch, index);
					}
				}
			}
		}

		if (imageTextSearch) {
			// Makes sure every non-skipped page has a list in annotationsByPage, so imageData
			// below is set for each page whose status is not 1.
			ensurePagesDigitized(pages);
			int pageNum = 0;
			List imageData = null;
			PageTextSearch textAdjunct = null;
			for (int i = 0; i < pages.size(); i++) {
				pageNum = ((Integer) pages.get(i)).intValue();
				if (pageNum < 1 || pageNum > document.getPageCount())
					throw new PDFException(
							ExceptionMessages
									.getString(SearchElement
											.decodeString("")));
				if (document.getPage(pageNum).status != 1) {
					imageData = (List) document.annotationsByPage.get(pageNum);
					Iterator dataIter = imageData.iterator();
					while (dataIter.hasNext()) {
						textAdjunct = (PageTextSearch) dataIter.next();
						ArrayList found = textAdjunct.search(item, pageNum,
								document);
						indexElements(found, indexMap);
					}
				}
			}
		}
		// Reads the index map in key order: pages ascending, then y ascending, then x ascending.
		if (!indexMap.isEmpty()) {
			Iterator page = indexMap.keySet().iterator();
			while (page.hasNext()) {
				int pageNum = ((Integer) page.next()).intValue();
				SortedMap verticalMap = (SortedMap) indexMap.get(pageNum);
				Iterator vertical = verticalMap.keySet().iterator();
				while (vertical.hasNext()) {
					double y = ((Double) vertical.next()).doubleValue();
					SortedMap horizontalMap = (SortedMap) verticalMap.get(y);
					Iterator horizontal = horizontalMap.keySet().iterator();
					while (horizontal.hasNext()) {
						double x = ((Double) horizontal.next()).doubleValue();
						PDFSearchElement element = (PDFSearchElement) horizontalMap
								.get(x);
						searchElements.add(element);
					}
				}
			}
		}
		return searchElements;
	}

	/**
	 * Recognises the images of each requested page that has no list in annotationsByPage yet, and
	 * stores the result even when it is empty, so a page is not digitized twice. It throws for a
	 * page number outside the document's range, and skips pages whose status is 1.
	 */
	private void ensurePagesDigitized(Vector pages) throws PDFException,
			IOException, InsufficientPermissionsException {
		if (pages.isEmpty())
			return;
		int pageNum = 0;
		List imageData = null;
		for (int i = 0; i < pages.size(); i++) {
			pageNum = ((Integer) pages.get(i)).intValue();
			if (pageNum < 1 || pageNum > document.getPageCount())
				throw new PDFException(
						ExceptionMessages.getString(DirectoryEntry
								.decodeString("")));
			if (document.getPage(pageNum).status != 1) {
				imageData = (List) document.annotationsByPage.get(pageNum);
				if (imageData == null) {
					imageData = new ArrayList();
					imageData = digitizePage(pageNum);
					document.annotationsByPage.put(pageNum, imageData);
				}
			}
		}
	}

	/**
	 * Creates one PageTextSearch for each image element on the page whose recognition returns at
	 * least one segment. Only the first returned segment is used. It is paired with the image's
	 * bounding rectangle on the page and its pixel size, so the recognised coordinates can be
	 * scaled to page space. An image whose recognition throws adds no entry.
	 */
	private List<PageTextSearch> digitizePage(int pageNum) throws PDFException, IOException,
			InsufficientPermissionsException {
		PDFPage page = document.getPage(pageNum);
		DigitizerSettings settings = ((PDFPreferences) document
				.getPreferences()).getDigitizerSettings();
		List imageData = new ArrayList();
		Rectangle2D bounds = null;
		PageTextSearch data = null;
		List segments = null;
		List images = document.getPageElements(pageNum, PDFPageElement.ELEMENT_TYPE_IMAGE);
		BufferedImage image = null;
		BufferedImage newImage = null;
		PDFPageImageElement image1 = null;
		for (int i = 0; i < images.size(); i++) {
			image1 = (PDFPageImageElement) images.get(i);
			bounds = image1.getBoundingRect();
			int width = image1.getImageWidth();
			int height = image1.getImageHeight();
			image = image1.getImage();
			// Flatten the image onto a white background before recognition
			newImage = new BufferedImage(image.getWidth(), image.getHeight(),
					BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = newImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
			try {
				ImageItem imageInfo = new ImageItem(newImage);
				segments = recognizeImage(imageInfo, settings);
				if (!segments.isEmpty()) {
					IDigitizedSegment segment = (IDigitizedSegment) segments
							.get(0);
					PDFRawObject obj = new PDFRawObject();
					obj.addSegment(segment, bounds, width, height);
					data = new PageTextSearch();
					transferSegmentText(obj, data);
					data.setPageNum(pageNum);
					data.setPageImage(image1);
					imageData.add(data);
				}
			} catch (Exception e) {
			}
		}
		return imageData;
	}

	/**
	 * Runs search once for each item and returns the result lists in item order. For an empty page
	 * list, it returns a single empty list whatever the number of items.
	 */
	@SuppressWarnings("rawtypes")
	List<List<PDFSearchElement>> searchAll(List<SearchItem> items,
			Vector pages) throws PDFException, IOException,
			InsufficientPermissionsException {
		List<List<PDFSearchElement>> searchElements = new ArrayList<List<PDFSearchElement>>();
		if (pages.isEmpty()) {
			searchElements.add(new ArrayList());
			return searchElements;
		}
		List partial = null;
		for (int i = 0; i < items.size(); i++) {
			partial = search((SearchItem) items.get(i), pages);
			searchElements.add(partial);
		}
		return searchElements;
	}

	/**
	 * Walks the digitized segments alongside the draw infos at the same index. It derives a scale
	 * from the drawn size over the actual pixel size, and a translation from the drawn position.
	 * For example, a 1000-pixel-wide image drawn 250 units wide at x = 72 gives sx = 0.25 and tx =
	 * 72. Because extractSegmentText replaces the container's contents on each call, the container
	 * ends up holding the last segment's text.
	 */
	@SuppressWarnings("rawtypes")
	private void transferSegmentText(PDFRawObject imageObject,
			PageTextSearch container) throws PDFException, IOException,
			InsufficientPermissionsException {
		List segments = imageObject.getDigitizedSegments();
		List coords = imageObject.getDrawInfos();
		IDigitizedSegment segment = null;
		ImageDrawInfo info = null;
		Rectangle2D drawnBounds = null;
		int actualWidth = 0;
		int actualHeight = 0;
		float sx = 0;
		float sy = 0;
		float tx = 0;
		float ty = 0;
		for (int i = 0; i < segments.size(); i++) {
			segment = (IDigitizedSegment) segments.get(i);
			info = (ImageDrawInfo) coords.get(i);
			drawnBounds = info.getDrawnImageBoundingRect();
			actualWidth = info.getActualImageWidth();
			actualHeight = info.getActualImageHeight();
			sx = (float) drawnBounds.getWidth() / actualWidth;
			sy = (float) drawnBounds.getHeight() / actualHeight;
			tx = (float) drawnBounds.getX();
			ty = (float) drawnBounds.getY();
			extractSegmentText(segment, tx, ty, sx, sy, container);
		}
	}

	/**
	 * Maps a match at matchStart in pageText to the page or pages it covers, using binary search
	 * on pageOffsets. For example, with offsets [0, 120, 250], a match at 110 of length 20 starts
	 * on index 0 and ends on index 1. A match that ends exactly at the next page's offset also
	 * counts as spanning, and its empty final part is skipped. A match on one page is built by
	 * that page's FontResource.
	 */
	private PDFSearchElement findMatch(int matchStart, String text,
			int[] offset) {
		int startPageIndex = Arrays.binarySearch(pageOffsets, matchStart);
		if (startPageIndex < 0) {
			int insertPos = Math.abs(startPageIndex + 1);
			startPageIndex = insertPos - 1;
		}
		int end = matchStart + text.length();
		int endPageIndex = Arrays.binarySearch(pageOffsets, end);
		if (endPageIndex < 0) {
			int insertPos = Math.abs(endPageIndex + 1);
			endPageIndex = insertPos - 1;
		}
		if (startPageIndex == endPageIndex) {
			int pageNum = pageNumbers[startPageIndex];
			int pageOffset = pageOffsets[startPageIndex];
			int startOffsetInPage = matchStart - pageOffset;
			FontResource resource = document.objectCache.get(pageNum);
			return resource.createSearchElement(startOffsetInPage, text);
		}
		int startPageNum = pageNumbers[startPageIndex];
		int startPageOffset = pageOffsets[startPageIndex];
		int startOffsetInPage = matchStart - startPageOffset;
		int endPageNum = pageNumbers[endPageIndex];
		int endPageOffset = pageOffsets[endPageIndex];
		int endOffsetInPage = end - endPageOffset;
		PDFSearchElement element = null;
		PDFSearchElement subElement;
		// A spanning match is joined only when its indexes and its page numbers advance by the
		// same amount, that is, when the pages are consecutive. The first part's element then
		// gains the line text, rectangles and colours of each later part.
		if (endPageIndex - startPageIndex == endPageNum - startPageNum) {
			for (int i = startPageNum; i <= endPageNum; i++) {
				if (i == startPageNum) {
					FontResource resource = document.objectCache.get(i);
					String partText = resource.text.substring(
							startOffsetInPage);
					subElement = resource.createSearchElement(startOffsetInPage,
							partText, text);
					element = subElement;
				} else if (i == endPageNum) {
					FontResource bounds = document.objectCache.get(i);
					String partText = bounds.text.substring(0,
							endOffsetInPage);
					if (partText.length() > 0) {
						subElement = bounds.createSearchElement(0, partText,
								text);
						if (subElement != null) {
							element.lineContainingMatchString = element.lineContainingMatchString
									+ subElement.lineContainingMatchString;
							element.boundingRects.addAll(
									subElement.boundingRects);
							element.colors.addAll(subElement.colors);
						}
					}
				} else {
					FontResource resource = document.objectCache.get(i);
					String partText = resource.text.toString();
					subElement = resource.createSearchElement(0, partText, text);
					if (subElement != null) {
						element.lineContainingMatchString = element.lineContainingMatchString
								+ subElement.lineContainingMatchString;
						element.boundingRects.addAll(
								subElement.boundingRects);
						element.colors.addAll(subElement.colors);
					}
				}
			}
			return element;
		}
		// For a match across non-consecutive pages, no element is made. The caller is told to
		// resume at the start of the page after the first one, when such a page exists.
		if (startPageIndex + 1 < pageOffsets.length)
			offset[0] = pageOffsets[startPageIndex + 1];
		return null;
	}

	/**
	 * Keeps the document whose page count, page status, preferences, objectCache and
	 * annotationsByPage every search uses.
	 */
	public PDFTextSearcher(PDFProDocument document) {
		this.document = document;
	}

}
