package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Footer;
import com.brinemex.core.dom.Header;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.IWordDrawing;
import com.brinemex.core.dom.Line;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.RawPageTextItems;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.PageBorderZOrder;
import com.brinemex.core.enums.SectionType;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.core.graphics.SolidBrush;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.Column;
import com.brinemex.documents.dom.NumPagesField;
import com.brinemex.documents.dom.PageField;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TextLine;
import com.brinemex.documents.enums.CauseForCompletion;
import com.brinemex.documents.enums.ElementSource;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.word.WordPage;
import com.brinemex.documents.word.dom.HeaderFooterElementTag;
import com.brinemex.documents.word.dom.LayoutEngine;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.parser.IWordMainDocumentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Calls to getNextPage change shared fields, so pages come out strictly in order and each call
 * depends on the state the previous one left behind.
 */
public class WordLayoutEngine extends LayoutEngine {	

	/**
	 * Distance from the top of the chosen footer to the bottom of the page, recomputed by
	 * getPageFooter; zero means no footer, and then getEffectiveFooterMargin ignores the section's
	 * footer distance.
	 */
	private float effectiveFooterHeight;
	/**
	 * End Y of the header chosen for the current page, zeroed at the start of layoutPage and then
	 * set by getPageHeader; zero makes getEffectiveHeaderMargin return zero.
	 */
	private float effectiveHeaderHeight;
	/**
	 * Count of pages produced so far; nextPage increments it before laying out, so the first page
	 * is numbered 1, and the value is written into page fields and stamped on text lines.
	 */
	private int pageNumber;
	/**
	 * Area available to body text, handed to each new PageLayoutEngine; it is rebuilt whenever the
	 * section, header or footer changes.
	 */
	private Rectangle bodyRegion = new Rectangle();
	/**
	 * pageInSection is 1 on the first page of a section: a section break sets it to 0 and nextPage
	 * adds 1 after each page. emptyPageCount counts consecutive empty pages that had no page
	 * break.
	 */
	private int pageInSection, emptyPageCount = 0;
	/**
	 * When true, every laid-out item is also appended to collectedItems and nextPage returns that
	 * list instead of the page items; getNextPage always passes false.
	 */
	private boolean collectSections;
	private ArrayList<DocItem> collectedItems;
	/**
	 * Replay list for obstacle reflow, filled from the element chain and read through listIndex by
	 * nextListItem and nextElement.
	 */
	private ArrayList<DocItem> listItems;
	private ArrayList<Section> sections;
	/**
	 * Used as a set of drawings found on the current page (values are always true); cleared by
	 * initializeLayout for each page and fed to every new PageLayoutEngine.
	 */
	private HashMap<DocItem, Boolean> visitedDrawings = new HashMap<DocItem, Boolean>();
	private int listIndex;
	private DocItem lastLayoutItem;
	/**
	 * sectionIndex points into sections at currentSection; elementIndex is the next unread
	 * position in the extractor's element buffer.
	 */
	private int sectionIndex, elementIndex;
	private MainDocumentParser mainDocumentParser;
	private Section currentSection;
	/**
	 * Carries the leftover paragraph or table, with its item and run indices, between columns,
	 * passes and pages, plus the section index the page began in.
	 */
	private PageStatus pageStatus;
	private ElementExtractor extractor;
	private boolean initialized;
	/**
	 * Copied from the page layout after each paragraph; a page that comes out empty but ended on a
	 * page break does not count toward emptyPageCount.
	 */
	private boolean pageBreakEncountered;
	/**
	 * Last element read from the extractor, used to link each new element to its predecessor;
	 * layoutSection sets it to null before returning.
	 */
	private DocItem lastElement;
	/**
	 * Raw text items gathered from page layouts during the current page; getNextPage hands the
	 * final set to the page and starts a fresh one.
	 */
	private RawPageTextItems rawPageSearchItems;
	private IGraphicsSurface graphicSurface;
	private ArrayList<NumPagesField> numPagesFieldList;

	/**
	 * Items placed during the current layoutSection call, tables as clones; layoutColumns replays
	 * them when columns are rebalanced.
	 */
	private ArrayList<DocItem> pendingItems;
	

	/**
	 * With no extractor given, a new one is built on the same parser with a buffer count of 250; a
	 * supplied extractor is used as is.
	 */
	public WordLayoutEngine(OfficeDocumentParser parser, ElementExtractor extractor) {
		super(parser, extractor);
		
		this.effectiveFooterHeight = 0;
		this.effectiveHeaderHeight = 0;
		this.elementIndex = 0;
		
		
		this.sectionIndex = 0;
		this.pageInSection = 1;
		this.collectSections = false;
		this.lastLayoutItem = null;
		this.pageBreakEncountered = false;

		this.collectedItems = new ArrayList<DocItem>();
		this.listIndex = 0;
		this.pageNumber = 0;
		this.listItems = new ArrayList<DocItem>();
		this.pageStatus = new PageStatus(0);
		this.lastElement = null;
		this.sections = new ArrayList<Section>();
		this.initialized = false;
		this.pendingItems = new ArrayList<DocItem>();
		this.rawPageSearchItems = new RawPageTextItems();
		
		this.graphicSurface = null;
		
		this.numPagesFieldList = new ArrayList<NumPagesField>();
		if(extractor == null){
			this.extractor = new ElementExtractor(parser);
			this.extractor.setBufferCount(250);
		}
		else{
			this.extractor = extractor;
		}
	}

	

	public WordLayoutEngine(OfficeDocumentParser parser) {
		this(parser, null);
	}
	
	/**
	 * Returns the live list; it stays empty until the first page runs initializeLayout, and
	 * restart replaces it.
	 */
	@Override
	public ArrayList<Section> getSections(){
		return this.sections;
	}

	/**
	 * A top margin of zero or less is used as its absolute value and the header is ignored; a
	 * positive one is raised to the effective header margin of currentSection. Example: top -720
	 * gives 720; top 1440 with header distance 720 and header end 1800 gives max(1440, max(720,
	 * 1800)) = 1800.
	 */
	private float getEffectiveTopMargin(Section section) {
		float topMargin = section.getPageMargin().getTop();
		if (topMargin <= 0) {
			return (topMargin * (float) -1);
		} else {
			return Math.max(topMargin,
					this.getEffectiveHeaderMargin(currentSection));
		}
	}

	/**
	 * Lays out items drawn straight from the document stream; results come back in the
	 * OutParameters, not in the Boolean arguments.
	 */
	protected OutParameters layoutPageElements(PageLayoutEngine pageLayout,
			Boolean morePendingOnPage, CauseForCompletion pageLayoutStatus,
			Boolean isFirstPage, Boolean isLastPage) {

		return layoutElements(pageLayout, morePendingOnPage, pageLayoutStatus,
				isFirstPage, isLastPage, ElementSource.DOCUMENT);

	}

	/**
	 * Pulls items from source and places them until one reports a stop or the source runs dry.
	 * Returns params [morePendingOnPage, completion cause] and the page layout's element list as
	 * result; the Boolean and enum arguments are only starting values, since reassigning them is
	 * not seen by the caller.
	 */
	private OutParameters layoutElements(PageLayoutEngine pageLayout,
			Boolean morePendingOnPage, CauseForCompletion pageLayoutStatus,
			Boolean isFirstPage, Boolean isLastPage, ElementSource source) {

		float afterSpacing = 0, beforeSpacing = 0;
		Paragraph paragraph = null;
		Table table = null;
		boolean breakProcessing = false;

		OutParameters itemResult = this.nextItemFromSource(source);
		int itemIndex = (Integer) itemResult.params.get(0);
		int runIndex = (Integer) itemResult.params.get(1);
		DocItem item = (DocItem) itemResult.result;
		// Runs after the first fetch: a leftover paragraph has already been taken with its resume
		// indices, so clearing the leftover state here keeps it from being served again and lets
		// the layout record a new overflow.
		resetLeftOverState(pageLayout);

		while ((item != null) && (!breakProcessing)) {

			if (item instanceof Table) {
				table = (Table) item;
				// A clone goes onto pendingItems for column replay; the table is resumed when a
				// leftover table is pending from an earlier region.
				this.pendingItems.add(table.clone());
				// Space above a table is the larger of the previous paragraph's space-after and
				// the line spacing computed from it, so the two are not added together.
				pageLayout
						.setY((pageLayout.getY() + Math.max(afterSpacing,
								beforeSpacing)));
				TableLayoutEngine tableLayout = new TableLayoutEngine(
						currentSection, pageLayout, pageStatus,
						getEffectiveTopMargin(this.currentSection));
				Boolean resuming = (pageStatus.getLeftOverTable() != null) ? true
						: false;
				breakProcessing = tableLayout.processTable(table, resuming,
						pageNumber, getNumPagesFieldList(), null, isFirstPage,
						null);
				lastLayoutItem = table;
				if (collectSections)
					collectedItems.add(table);

			} else if (item instanceof Paragraph) {
				// A paragraph is recorded for replay when it is the first item of this column, and
				// after that only when it starts at item 0 and run 0.
				paragraph = (Paragraph) item;
				if (isFirstPage)
					pendingItems.add(paragraph);
				else {
					if ((itemIndex == 0) && (runIndex == 0))
						pendingItems.add(paragraph);
				}

				// Cleared after the first paragraph so that only the first item of the column is
				// treated as a first item.
				isFirstPage = false;
				if (collectSections)
					collectedItems.add(paragraph);

				lastLayoutItem = paragraph;
				// processParagraph starts at the given item and run index; params[0] is the
				// completion cause and the result says whether this region must stop.
				itemResult = pageLayout.processParagraph(paragraph,
						getNumPagesFieldList(), null, itemIndex, -1, runIndex,
						null);
				pageLayoutStatus = (CauseForCompletion) itemResult.params
						.get(0);
				breakProcessing = (Boolean) itemResult.result;

				pageBreakEncountered = pageLayout.getPageBreakEncountered();
				afterSpacing = paragraph.getFinalParagraphProperties()
						.getSpaceAfter();
				beforeSpacing = pageLayout.getLineSpacing(
						paragraph.getFinalParagraphProperties(),
						pageLayout.getLastParaLastLineHeight(), true);
				itemIndex = 0;
				runIndex = 0;
				// A paragraph that ends a section switches to the next section only when it fit
				// completely and another section exists; bodyRegion is rebuilt from the new
				// section's margins and pageInSection becomes 0 so the following page counts as
				// that section's first.
				if (paragraph.isContainsSection()
						&& pageStatus.getLeftOverParagraph() == null
						&& sections.size() > (sectionIndex + 1)) {
					sectionIndex++;
					paragraph.setSection(sections.get(sectionIndex));
					currentSection = sections.get(sectionIndex);
					pageInSection = 0;
					bodyRegion = new Rectangle(
							getEffectiveLeftMargin(currentSection),
							getEffectiveTopMargin(currentSection),
							this.getSectionWidth(currentSection)
									- getEffectiveLeftMargin(currentSection)
									- getEffectiveRightMargin(currentSection),
							this.getSectionHeight(currentSection)
									- getEffectiveTopMargin(currentSection)
									- getEffectiveBottomMargin(currentSection));
					// For each of these five section types the region stops here, and
					// morePendingOnPage lets layoutSection choose between ending the page and
					// continuing below.
					if ((currentSection.getSectionType() == SectionType.NEXT_PAGE)
							|| (currentSection.getSectionType() == SectionType.EVEN_PAGE_SECTION)
							|| (currentSection.getSectionType() == SectionType.ODD_PAGE_SECTION)
							|| (currentSection.getSectionType() == SectionType.COLUMN_SECTION)
							|| (currentSection.getSectionType() == SectionType.CONTINUOUS)) {
						morePendingOnPage = true;
						breakProcessing = true;
						checkParagraphIndex(paragraph,
								this.pageStatus.getLeftOverParaItemIndex());
					}
				}

			}

			// A stop returns what was placed so far together with the flags layoutSection reads.
			if ((breakProcessing) && (isLastPage)) {
				OutParameters out = new OutParameters();
				out.params.add(morePendingOnPage);
				out.params.add(pageLayoutStatus);
				out.result = pageLayout.getPageElements();
				return out;

			} else if (breakProcessing) {
				OutParameters out = new OutParameters();
				out.params.add(morePendingOnPage);
				out.params.add(pageLayoutStatus);
				out.result = pageLayout.getPageElements();
				return out;

			}
			itemResult = this.nextItemFromSource(source);
			itemIndex = (Integer) itemResult.params.get(0);
			runIndex = (Integer) itemResult.params.get(1);
			item = (DocItem) itemResult.result;
			// When the source is exhausted the leftover paragraph is cleared, which lets the
			// end-of-document check in nextPage succeed.
			if (item == null) {
				pageStatus.setLeftOverParagraph(null);
				OutParameters out = new OutParameters();
				out.params.add(morePendingOnPage);
				out.params.add(pageLayoutStatus);
				out.result = pageLayout.getPageElements();
				return out;
			}

		}
		OutParameters out = new OutParameters();
		out.params.add(morePendingOnPage);
		out.params.add(pageLayoutStatus);
		out.result = pageLayout.getPageElements();
		return out;
	}

	/**
	 * Only a strictly negative bottom margin is taken as absolute; zero or positive is raised to
	 * the effective footer margin. Example: bottom 1440 with footer distance 720 and footer height
	 * 1040 gives 1440; bottom -500 gives 500.
	 */
	private float getEffectiveBottomMargin(Section section) {
		float bottomMargin = section.getPageMargin().getBottom();
		if (bottomMargin < 0) {
			return (bottomMargin * (float) -1);
		} else {
			return Math.max(bottomMargin,
					this.getEffectiveFooterMargin(currentSection));
		}
	}

	private float getEffectiveLeftMargin(Section section) {
		return section.getPageMargin().getLeft();
	}

	private float getEffectiveRightMargin(Section section) {
		return section.getPageMargin().getRight();
	}

	/**
	 * The method provides the effective footer margin of the given section.
	 * 
	 * @param section
	 *            current section
	 * @return effective footer margin
	 */
	private float getEffectiveFooterMargin(Section section) {
		// Example: a footer height of 1000 with a section footer distance of 720 gives 1000; with
		// no footer the section's footer distance plays no part.
		if (this.effectiveFooterHeight == 0) {
			return this.effectiveFooterHeight;
		} else {
			return Math.max(section.getPageMargin().getFooter(),
					this.effectiveFooterHeight);
		}
	}

	/**
	 * The method provides the effective header margin of the given section.
	 * 
	 * @param section
	 *            current section
	 * @return effective header margin
	 */
	private float getEffectiveHeaderMargin(Section section) {
		// Same rule as the footer: a zero header height returns zero, otherwise the larger of the
		// section's header distance and the header's end Y.
		if (this.effectiveHeaderHeight == 0) {
			return this.effectiveHeaderHeight;
		} else {
			return Math.max(section.getPageMargin().getHeader(),
					this.effectiveHeaderHeight);
		}
	}

	private float getSectionWidth(Section section) {
		return section.getPageWidth();
	}

	private float getSectionHeight(Section section) {
		return section.getPageHeight();
	}

	private void resetListIndex() {
		listIndex = 0;
	}

	/**
	 * Seeds a fresh page layout with the drawings already seen on this page, both as drawing items
	 * and as visited images, so later columns and reflow passes know about them. Every key must
	 * implement IWordDrawing or the cast throws.
	 */
	private void addPendingDrawings(PageLayoutEngine pageLayout) {
		Iterator inter = visitedDrawings.entrySet().iterator();
		Map.Entry me;
		while (inter.hasNext()) {
			me = (Map.Entry) inter.next();
			pageLayout.getDrawingItems().add((DocItem) me
					.getKey());
			pageLayout.getVisitedImagesMap().put((IWordDrawing) me.getKey(),
					true);
		}

	}

	/**
	 * Merges the layout's drawings into visitedDrawings without duplicates and appends its raw
	 * text items to rawPageSearchItems.
	 */
	private void collectDrawingItems(PageLayoutEngine pageLayout) {
		for (int i = 0; i < pageLayout.getDrawingItems().size(); i++) {
			if (!visitedDrawings.containsKey(pageLayout.getDrawingItems()
					.get(i))) {
				visitedDrawings.put(pageLayout.getDrawingItems().get(i), true);
			}
		}
		rawPageSearchItems.insert(pageLayout.getRawPageSearchItems());

	}

	/**
	 * Clears only the paragraph leftover and its indices; a leftover table stays in pageStatus.
	 * The layout itself is restarted as well.
	 */
	private void resetLeftOverState(PageLayoutEngine pageLayout) {
		pageStatus.setLeftOverParagraph(null);
		pageStatus.setLeftOverParaItemIndex(0);
		pageStatus.setLeftOverRunItemIndex(0);
		pageLayout.restart();
	}

	/**
	 * Reads listItems in order, returning null past the end without moving listIndex.
	 */
	private DocItem nextListItem() {
		DocItem listItem = null;
		if (listIndex >= listItems.size())
			return null;
		listItem = listItems.get(listIndex);
		listIndex++;
		return listItem;
	}

	/**
	 * Follows prev links from lastItem back to the first element whose prev is null and returns
	 * them in document order. Example: A <- B <- C with lastItem C gives [A, B, C]; a null
	 * lastItem gives an empty list.
	 */
	private ArrayList<DocItem> getElementChain(DocItem lastItem) {
		DocItem current = null;
		current = lastItem;
		Stack<DocItem> stack = new Stack<DocItem>();
		ArrayList<DocItem> list = new ArrayList<DocItem>();
		while (current != null) {
			stack.push(current);
			current = current.getPrevElement();
		}
		while (stack.size() > 0) {
			list.add(stack.pop());
		}

		return list;
	}

	/**
	 * Re-lays the given items into the section's columns at a fixed column height, carrying
	 * breakflag (index of the next item in items) from column to column; each column that receives
	 * items becomes one Column in the result.
	 */
	private ArrayList<DocItem> layoutColumns(PageLayoutEngine pageLayout,
			Section section, ArrayList<DocItem> pendingItems,
			float currentHorizontalMargin, float onColumnHeight) {

		int breakflag = 0;

		Rectangle columnBBox;
		float x = getEffectiveLeftMargin(currentSection);
		float y = currentHorizontalMargin;
		ArrayList<DocItem> pageColumns = new ArrayList<DocItem>();

		for (int divCount = 0; divCount < section.getColumns().size(); divCount++) {

			columnBBox = new Rectangle(x, y,
					section.getColumns().get(divCount).getWidth(),
					onColumnHeight);
			pageLayout.setDisplayRegion(columnBBox);
			pageLayout.setY(currentHorizontalMargin);
			pageLayout.setX(columnBBox.getLeft());
			// The next column starts after this one plus the column's gap. Example: left margin
			// 1440, width 4000 and space 500 put the second column at 5940.
			x = columnBBox.getRight()
					+ section.getColumns().get(divCount)
							.getSpace();

			// Clearing and restarting per column keeps each Column holding only its own items.
			pageLayout.getPageElements().clear();
			pageLayout.restart();

			OutParameters outParameters = this.layoutItems(pageLayout,
					pendingItems, breakflag);
			breakflag = (Integer) outParameters.params.get(0);
			ArrayList<DocItem> resultItem = (ArrayList<DocItem>) outParameters.result;
			// A null result means no items were left, so no empty Column is added.
			if (resultItem != null) {
				Column column = new Column();
				for (int resultcount = 0; resultcount < resultItem.size(); resultcount++) {
					column.add(resultItem.get(resultcount));
				}
				pageColumns.add(column);
			}

		}
		return pageColumns;
	}

	/**
	 * Lays out items from index breakflag into the current display region and returns params [next
	 * breakflag, completion cause] with the page elements as result, or a null result with
	 * RegionEnd when nothing remains.
	 */
	private OutParameters layoutItems(PageLayoutEngine pageLayout,
			List<DocItem> items, int breakflag) {

		boolean breakItemLoop = false;

		DocItem item = null;
		int itemIndex = 0;
		int runIndex = 0;
		boolean firstItem = true;
		// A paragraph that overflowed the previous column resumes at its stored indices; breakflag
		// was already advanced past it, so it steps back one. Example: items [P0, P1, P2] with P1
		// overflowing column 1 return 2; column 2 resumes P1 at index 1 and then moves on to P2.
		if (this.pageStatus.getLeftOverParagraph() != null) {
			ParagraphTag paragraphTag;
			item = this.pageStatus.getLeftOverParagraph();
			paragraphTag = (ParagraphTag) (((Paragraph) item).getTag());
			paragraphTag.setOverflowedParagraph(true);
			itemIndex = this.pageStatus.getLeftOverParaItemIndex();
			runIndex = this.pageStatus.getLeftOverRunItemIndex();
			resetLeftOverState(pageLayout);
			breakflag--;
		} else {
			itemIndex = 0;
			runIndex = 0;
			if (breakflag >= items.size()) {
				OutParameters out = new OutParameters();
				out.params.add(breakflag);
				out.params.add(CauseForCompletion.RegionEnd);
				out.result = null;
				return out;
			}
			item = items.get(breakflag);

		}
		float afterSpacing = 0f, beforeSpacing = 0f;
		CauseForCompletion pageLayoutStatus = CauseForCompletion.RegionEnd;

		while ((item != null) && (!breakItemLoop)) {
			if (collectSections)
				collectedItems.add(item);

			if (item instanceof Table) {
				Table tbl = (Table) item;

				// Tables get the same spacing rule as in layoutElements; their stop flag comes
				// from processTable while the completion cause keeps its last paragraph value.
				pageLayout
						.setY(pageLayout.getY()
								+ Math.max(afterSpacing, beforeSpacing));
				TableLayoutEngine tableLayoutEngine = new TableLayoutEngine(
						currentSection, pageLayout, pageStatus,
						getEffectiveTopMargin(this.currentSection));
				Boolean resuming = (pageStatus.getLeftOverTable() != null) ? true
						: false;
				breakItemLoop = tableLayoutEngine.processTable(tbl, resuming,
						pageNumber, getNumPagesFieldList(), null, firstItem,
						null);

			} else if (item instanceof Paragraph) {
				Paragraph prgrph = (Paragraph) item;

				OutParameters out = pageLayout.processParagraph(prgrph,
						getNumPagesFieldList(), null, itemIndex, -1, runIndex,
						null);
				pageLayoutStatus = (CauseForCompletion) out.params.get(0);
				breakItemLoop = (Boolean) out.result;

				afterSpacing = prgrph.getFinalParagraphProperties()
						.getSpaceAfter();
				beforeSpacing = pageLayout.getLineSpacing(
						prgrph.getFinalParagraphProperties(),
						pageLayout.getLastParaLastLineHeight(), true);
				// Each paragraph is finalized as soon as it is placed.
				pageLayout.finalizeLayout(null);
			}

			firstItem = false;
			itemIndex = 0;
			runIndex = 0;
			// Counted whether or not the item fit, so an overflowing paragraph is resumed from
			// pageStatus rather than from items.
			breakflag++;

			if (breakItemLoop) {
				OutParameters out = new OutParameters();
				out.params.add(breakflag);
				out.params.add(pageLayoutStatus);
				out.result = pageLayout.getPageElements();
				return out;
			}
			if (items.size() > breakflag) {
				item = items.get(breakflag);
			} else {
				OutParameters out = new OutParameters();
				out.params.add(breakflag);
				out.params.add(pageLayoutStatus);
				out.result = pageLayout.getPageElements();
				return out;
			}
		}

		OutParameters out = new OutParameters();
		out.params.add(breakflag);
		out.params.add(pageLayoutStatus);
		out.result = pageLayout.getPageElements();
		return out;
	}

	/**
	 * Returns a new list with this page's drawings first, in ascending z order, followed by
	 * pageItems; keys that are not IWordDrawing are skipped.
	 */
	private ArrayList<DocItem> addCollectedDrawings(
			ArrayList<DocItem> pageItems) {
		ArrayList<DocItem> pageElements = new ArrayList<DocItem>();
		ArrayList<DocItem> visitedDrawigsList = new ArrayList<DocItem>();
		Iterator inter = visitedDrawings.keySet().iterator();

		while (inter.hasNext()) {// keySet() returns a Set<K>
			DocItem visitedDrawingKey = (DocItem) inter.next();

			if (visitedDrawingKey instanceof IWordDrawing)
				visitedDrawigsList.add(visitedDrawingKey);
		}
		sortDrawingsByZOrder(visitedDrawigsList);
		Iterator inter1 = visitedDrawigsList.iterator();
		while (inter1.hasNext()) {
			DocItem visitedDrawingKey = (DocItem) inter1.next();
			pageElements.add(visitedDrawingKey);
		}
		if (pageItems != null) {
			for (int count = 0; count < pageItems.size(); count++) {
				pageElements.add(pageItems.get(count));
			}
		}
		return pageElements;
	}

	/**
	 * Wraps pageItems with the layout's background items before and foreground items after, each
	 * sorted by z order in place; pageItems is iterated without a null check.
	 */
	private ArrayList<DocItem> addBackgroundAndForeground(
			ArrayList<DocItem> pageItems, PageLayoutEngine pageLayout) {
		ArrayList<DocItem> pageElements = new ArrayList<DocItem>();

		if (pageLayout.getBackgroundItems() != null) {
			sortDrawingsByZOrder(pageLayout.getBackgroundItems());
			for (int j = 0; j < pageLayout.getBackgroundItems().size(); j++) {
				pageElements.add(pageLayout.getBackgroundItems().get(j));
			}
		}
		for (int count = 0; count < pageItems.size(); count++)
			pageElements.add(pageItems.get(count));

		if (pageLayout.getForegroundItems() != null) {
			sortDrawingsByZOrder(pageLayout.getForegroundItems());
			for (int j = 0; j < pageLayout.getForegroundItems().size(); j++)
				pageElements.add(pageLayout.getForegroundItems().get(j));
		}
		return pageElements;
	}

	/**
	 * The method is for sorting IWordDrawing objects based on the Z order
	 * value.
	 * 
	 * @param DrawingsList
	 *            items to sort in place
	 */
	private void sortDrawingsByZOrder(ArrayList<DocItem> DrawingsList) {
		DocItem docItem1, docItem2, docItemTemp;
		// Exchange sort in place: position i is compared with every later item and swapped
		// whenever its z order is larger, so drawings end in ascending z order. Example: [3, 1, 2]
		// becomes [1, 3, 2] and then [1, 2, 3]. Items that are not IWordDrawing are never part of
		// a swap and keep their positions.
		for (int i = 0; i < (DrawingsList.size() - 1); i++) {
			docItem1 = DrawingsList.get(i);
			for (int j = i + 1; j < (DrawingsList.size()); j++) {
				docItem2 = DrawingsList.get(j);
				if ((docItem1 instanceof IWordDrawing)
						&& (docItem2 instanceof IWordDrawing)) {
					if (((IWordDrawing) docItem1).getZOrder() > ((IWordDrawing) docItem2)
							.getZOrder()) {
						docItemTemp = docItem1;
						DrawingsList.set(i, docItem2);
						DrawingsList.set(j, docItemTemp);
						docItem1 = docItem2;
					}
				}
			}
		}
	}

	/**
	 * The method retrieves a list of drawings from a paragraph.
	 * 
	 * @param paragraph
	 *            paragraph to scan
	 * @return ArrayList<IWordDrawing>
	 */
	private ArrayList<IWordDrawing> getDrawingItems(Paragraph paragraph) {
		ArrayList<IWordDrawing> drawingItems = new ArrayList<IWordDrawing>();
		Iterator<DocItem> iterator = paragraph.iterator();
		DocItem item;

		// Drawings are taken in the order the paragraph's own iterator yields them.
		while (iterator.hasNext()) {
			item = iterator.next();
			if (item instanceof IWordDrawing)
				drawingItems.add((IWordDrawing) item);
		}
		return drawingItems;
	}

	/**
	 * The method lays out the current page, including header, footer, page
	 * borders and obstacles.
	 * 
	 * @return elements of the page
	 */
	private ArrayList<DocItem> layoutPage() {
		ArrayList<DocItem> pageElements = null;
		CauseForCompletion pageLayoutStatus = CauseForCompletion.RegionEnd;
		ArrayList<DocItem> resultItems = null;

		float currentHorizontalMargin = 0;
		// Remembers the paragraph left over from the previous page; the third pass below may
		// replace it.
		Paragraph paragraph = this.pageStatus.getLeftOverParagraph();
		// Reset so getPageHeader measures this page's header from scratch; which header applies
		// depends on pageInSection.
		effectiveHeaderHeight = 0;

		resetListIndex();
		RawPageTextItems pageRawItems = new RawPageTextItems();
		// Header and footer are chosen before the top margin is computed, because
		// getEffectiveTopMargin and getEffectiveBottomMargin read the header and footer heights
		// these calls set.
		Header header = this.getPageHeader(this.currentSection);
		Footer footer = this.getPageFooter(this.currentSection);
		if (header != null) {
			pageRawItems.insert(header.getRawPageTextItems());
		}
		currentHorizontalMargin = this.getEffectiveTopMargin(currentSection);
		// Example: a 12240 by 15840 page with side, top and bottom margins of 1440 gives a body
		// 9360 wide and 12960 high.
		bodyRegion = new Rectangle(
				getEffectiveLeftMargin(currentSection),
				currentHorizontalMargin,
				(getSectionWidth(currentSection)
						- getEffectiveLeftMargin(currentSection) - getEffectiveRightMargin(currentSection)),
				(getSectionHeight(currentSection)
						- currentHorizontalMargin - getEffectiveBottomMargin(currentSection)));

		pageElements = new ArrayList<DocItem>();
		if ((header != null)
				&& (header.getLayoutedElements().size() > 0)) {
			HeaderFooterElementTag htag = (HeaderFooterElementTag) header
					.getTag();
			// Page fields in the header show the number of the page being built.
			if (htag.getPageFieldList() != null) {
				Iterator pageIterator = (htag.getPageFieldList()).iterator();
				while (pageIterator.hasNext()) {
					PageField pField = (PageField) pageIterator.next();
					pField.getTextItem().setText(Integer.toString(pageNumber));
				}
			}
			pageElements.add(header);
		}

		// Border lines with BACK z order go in before the body so they come earlier in the element
		// list; FRONT borders are added near the end. FIRST_PAGE and NOT_FIRST_PAGE test
		// pageInSection.
		if (currentSection.getPageBorder() != null) {
			if (currentSection.getPageBorder().getzOrder() == PageBorderZOrder.BACK)
				switch (currentSection.getPageBorder().getPageBorderDisplay()) {
				case ALL_PAGES:
					pageElements.addAll(createPageBorderLines());
					break;
				case FIRST_PAGE:
					if (pageInSection == 1)
						pageElements.addAll(createPageBorderLines());
					break;
				case NOT_FIRST_PAGE:
					if (pageInSection != 1)
						pageElements.addAll(createPageBorderLines());
					break;
				}

		}
		// First pass over the document stream; an obstacle stop leaves its result null.
		OutParameters prmOut = this.layoutSection(currentHorizontalMargin,
				ElementSource.DOCUMENT, pageLayoutStatus);

		currentHorizontalMargin = (Float) prmOut.params.get(0);
		pageLayoutStatus = (CauseForCompletion) prmOut.params.get(1);
		resultItems = (ArrayList<DocItem>) prmOut.result;

		// With no header and no back border the body list itself becomes the page list.
		if (pageElements.size() < 1 && resultItems != null) {
			pageElements = resultItems;
		} else if (resultItems != null) {
			pageElements.addAll(resultItems);
		}

		if (pageElements != null) {

			if ((footer != null)
					&& (footer.getLayoutedElements().size() > 0)) {

				HeaderFooterElementTag ftag = (HeaderFooterElementTag) footer
						.getTag();
				// Footer page fields get the current page number before the footer is added.
				if (ftag.getPageFieldList() != null) {
					Iterator pageIterator = (ftag.getPageFieldList())
							.iterator();
					while (pageIterator.hasNext()) {
						PageField pField = (PageField) pageIterator.next();

						pField.getTextItem().setText(
								Integer.toString(pageNumber));
					}
					pageElements.add(footer);
				}

			}
		}

		// Obstacle reflow: the items placed in the first pass become listItems and are laid out
		// again from the page top, now with the first pass's drawings already known, reading on
		// from the document afterwards. The section is reset to the one the page began in and raw
		// text is gathered afresh.
		if (pageLayoutStatus == CauseForCompletion.ObstacleObject) {
			listItems = getElementChain(lastLayoutItem);
			currentHorizontalMargin = this
					.getEffectiveTopMargin(currentSection);
			int firstPasscount = listItems.size();
			ArrayList<DocItem> frameElements = pageElements;
			this.resetListIndex();
			restoreSectionFromStatus();
			rawPageSearchItems = new RawPageTextItems();
			prmOut = layoutSection(currentHorizontalMargin,
					ElementSource.LIST_AND_DOCUMENT, pageLayoutStatus);
			currentHorizontalMargin = (Float) prmOut.params.get(0);
			pageLayoutStatus = (CauseForCompletion) prmOut.params.get(1);
			// The new body is inserted before the footer within the frame built earlier.
			pageElements = mergePageElements(frameElements,
					(ArrayList<DocItem>) prmOut.result, footer);

			// Chain lengths compare how many items the second pass placed against the first.
			List<DocItem> elementChainItems = getElementChain(lastLayoutItem);
			int secondPasscount = elementChainItems.size();
			if ((pageLayoutStatus != CauseForCompletion.RegionEnd)
					|| (firstPasscount >= secondPasscount && (firstPasscount != secondPasscount || this.pageStatus
							.getLeftOverParagraph() != null))) {
			// If the second pass reached the region end having placed fewer items, or the same
			// number with a paragraph overflowing, a third pass replays the list alone without its
			// last paragraph. Example: 5 items in the first pass and 4 in the second drop the last
			// paragraph of the 5.
			if (pageLayoutStatus == CauseForCompletion.RegionEnd
					&& (firstPasscount > secondPasscount || (firstPasscount == secondPasscount && this.pageStatus
							.getLeftOverParagraph() != null))) {
				// Searches back for the last paragraph; tables after it are passed over.
				int backtrack = listItems.size() - 1;
				while (backtrack >= 0
						&& !(listItems.get(backtrack) instanceof Paragraph)) {
					backtrack--;
				}
				if (backtrack >= 0) {
					// The dropped paragraph's drawings are forgotten so they are not drawn on this
					// page.
					List<IWordDrawing> deletedList = getDrawingItems((Paragraph) listItems.get(backtrack));
					for (int j = 0; j < deletedList.size(); j++) {
						visitedDrawings.remove((DocItem) deletedList.get(j));
					}
					paragraph = (Paragraph) listItems.get(backtrack);
					listItems.remove(backtrack);
					// Reset list index
					resetListIndex();
					restoreSectionFromStatus();
					rawPageSearchItems = new RawPageTextItems();
					prmOut = layoutSection(currentHorizontalMargin,
							ElementSource.INTERNAL_LIST, pageLayoutStatus);
					currentHorizontalMargin = (Float) prmOut.params.get(0);
					pageLayoutStatus = (CauseForCompletion) prmOut.params
							.get(1);
					pageElements = mergePageElements(frameElements,
							(ArrayList<DocItem>) prmOut.result, footer);
					// The dropped paragraph becomes the leftover from its start, so the next page
					// begins with it.
					pageStatus.setLeftOverParagraph(paragraph);
					pageStatus.setLeftOverParaItemIndex(0);
					pageStatus.setLeftOverRunItemIndex(0);
					
			}
			}
			}
		}

		// Collected drawings are placed at the start of the list.
		pageElements = addCollectedDrawings(pageElements);
		if (currentSection.getPageBorder() != null) {
			if (currentSection.getPageBorder().getzOrder() == PageBorderZOrder.FRONT)

				switch (currentSection.getPageBorder().getPageBorderDisplay()) {
				case ALL_PAGES:
					pageElements.addAll(createPageBorderLines());
					break;
				case FIRST_PAGE:
					if (pageInSection == 1)
						pageElements.addAll(createPageBorderLines());
					break;
				case NOT_FIRST_PAGE:
					if (pageInSection != 1)
						pageElements.addAll(createPageBorderLines());
					break;
				}
		}

		// Raw text order is header, body, then footer; getNextPage reads the result from
		// rawPageSearchItems.
		pageRawItems.insert(rawPageSearchItems);
		if (footer != null)
			pageRawItems.insert(footer.getRawPageTextItems());
		rawPageSearchItems = pageRawItems;

		return (pageElements);

	}

	/**
	 * The method takes a section in and returns the header for the current
	 * page.
	 * 
	 * @param section
	 *            Section
	 * @return Header
	 */
	private Header getPageHeader(Section section) {

		// Choice order: the first-page header when the section has a title page and this is its
		// first page, then the even header on even pages when even/odd headers are on, else the
		// default header if it has content. A first or even header's end Y is used even when it is
		// empty, so the body still starts below it. Example: with even/odd headers on and
		// pageInSection 2 the even header is chosen.
		if (section == null) {
			return null;
		}
		Header tempHeader = null;
		float headerEndY = 0;
		if (section.isTitlePage() && (this.pageInSection == 1)) {
			headerEndY = section.getFirstPageHeader().getEndY();
			if (section.getFirstPageHeader().getLayoutedElements().size() > 0) {
				tempHeader = (Header) section.getFirstPageHeader().clone();
			}
		} else if (section.isEvenOddHeaders() && ((this.pageInSection % 2) == 0)) {
			headerEndY = section.getEvenPageHeader().getEndY();
			if (section.getEvenPageHeader().getLayoutedElements().size() > 0)
				tempHeader = (Header) section.getEvenPageHeader().clone();
		} else if ((section.getDefaultPageHeader().getLayoutedElements() != null)
				&& (section.getDefaultPageHeader().getLayoutedElements().size() > 0)) {

			headerEndY = section.getDefaultPageHeader().getEndY();
			tempHeader = (Header) section.getDefaultPageHeader().clone();

		}
		this.effectiveHeaderHeight = headerEndY;
		// Body top set to the header end here; layoutPage rebuilds it from the effective top
		// margin afterwards.
		bodyRegion = new Rectangle(
				getEffectiveLeftMargin(currentSection),
				headerEndY,
				(getSectionWidth(currentSection)
						- getEffectiveLeftMargin(currentSection) - getEffectiveRightMargin(currentSection)),
				(getSectionHeight(currentSection)
						- headerEndY - getEffectiveBottomMargin(currentSection)));
		// A header with page fields is laid out again as a clone with this page's number, in
		// bounds running from the header distance down to the page height.
		if ((tempHeader != null) && (tempHeader.getTag() != null)) {
			HeaderFooterElementTag tempTag = (HeaderFooterElementTag) tempHeader
					.getTag();
			if (tempTag != null && (tempTag.getPageFieldList().size() > 0)) {
				LayoutEngineHelper layoutEngineHelper = new LayoutEngineHelper(
						graphicSurface);
				Rectangle bounds = new Rectangle(section.getPageMargin()
						.getLeft(), section.getPageMargin().getHeader(),
						(section.getPageWidth()
								- section.getPageMargin().getLeft() - section
								.getPageMargin().getRight()),
						(float) (section.getPageHeight()));
				layoutEngineHelper.layoutElements(section, tempHeader, bounds,
						getSections().indexOf(section), getNumPagesFieldList(),
						pageNumber);
			}
		}
		return (tempHeader);
	}

	/**
	 * The method takes a section in and returns the footer for the current
	 * page.
	 * 
	 * @param section
	 *            Section
	 * @return Footer
	 */
	private Footer getPageFooter(Section section) {
		// Same choice order as the header, but the footer's start Y is used. With no footer it
		// stays 0 and is replaced by the page height, making the footer height zero. Example: page
		// height 15840 and footer start 14800 give a footer height of 1040.
		if (section == null) {
			return null;
		}
		Footer tempFooter = null;
		float footerEndY = 0;
		if (section.isTitlePage() && (this.pageInSection == 1)) {
			footerEndY = section.getFirstPageFooter().getStartY();
			if (section.getFirstPageFooter().getLayoutedElements().size() > 0) {
				tempFooter = (Footer) section.getFirstPageFooter().clone();
			}
		} else if (section.isEvenOddHeaders() && ((this.pageInSection % 2) == 0)) {
			footerEndY = section.getEvenPageFooter().getStartY();
			if (section.getEvenPageFooter().getLayoutedElements().size() > 0)
				tempFooter = (Footer) section.getEvenPageFooter().clone();
		} else if ((section.getDefaultPageFooter().getLayoutedElements() != null)
				&& (section.getDefaultPageFooter().getLayoutedElements().size() > 0)) {
			tempFooter = (Footer) section.getDefaultPageFooter().clone();
			footerEndY = section.getDefaultPageFooter().getStartY();
		}

		if (footerEndY == 0)
			footerEndY = section.getPageHeight();
		this.effectiveFooterHeight = section.getPageHeight() - footerEndY;
		// Keeps the top set by getPageHeader and recomputes the height from the effective margins.
		bodyRegion = new Rectangle(
				getEffectiveLeftMargin(currentSection),
				bodyRegion.getTop(),
				(getSectionWidth(currentSection)
						- getEffectiveLeftMargin(currentSection) - getEffectiveRightMargin(currentSection)),
				(getSectionHeight(currentSection)
						- getEffectiveTopMargin(currentSection) - getEffectiveBottomMargin(currentSection)));
		if ((tempFooter != null) && (tempFooter.getTag() != null)) {
			HeaderFooterElementTag tempTag = (HeaderFooterElementTag) tempFooter
					.getTag();
			if (tempTag.getPageFieldList().size() > 0) {
				LayoutEngineHelper layoutEngineHelper = new LayoutEngineHelper(
						graphicSurface);
				Rectangle bounds = new Rectangle(section.getPageMargin()
						.getLeft(), (section.getPageHeight() - section
						.getPageMargin().getFooter()), (section.getPageWidth()
						- section.getPageMargin().getLeft() - section
						.getPageMargin().getRight()),
						(float) (section.getPageHeight()));
				layoutEngineHelper.layoutElements(section, tempFooter, bounds,
						getSections().indexOf(section), getNumPagesFieldList(),
						pageNumber);

			}
		}

		return tempFooter;
	}

	/**
	 * Inserts body just before the footer in a copy of frame, or appends it when the footer is not
	 * in the frame; an empty or null frame returns body unchanged, even when body is null.
	 */
	private ArrayList<DocItem> mergePageElements(ArrayList<DocItem> frame,
			ArrayList<DocItem> body, Footer footer) {
		if (frame == null || frame.isEmpty())
			return body;
		ArrayList<DocItem> merged = new ArrayList<DocItem>(frame);
		int at = (footer != null) ? merged.indexOf(footer) : -1;
		if (at < 0)
			at = merged.size();
		if (body != null)
			merged.addAll(at, body);
		return merged;
	}

	/**
	 * Puts currentSection back to the section the page began in, so a reflow pass that crossed a
	 * section break starts in the right section.
	 */
	private void restoreSectionFromStatus() {

		sectionIndex = pageStatus.getInitialSectionIndex();
		currentSection = sections.get(pageStatus.getInitialSectionIndex());
	}

	/**
	 * DOCUMENT waits on the extractor's use event and may return a leftover with resume indices;
	 * the other sources always report item and run index 0. INTERNAL_LIST reads only the replay
	 * list and does not wait.
	 */
	private OutParameters nextItemFromSource(ElementSource source) {
		int itemIndex = 0;
		int runIndex = 0;
		DocItem item = null;
		switch (source) {
		case DOCUMENT:
			try {
				extractor.getUseEvent().waitOne();
			} catch (InterruptedException e) {
			}
			return nextDocumentItem();
		case INTERNAL_LIST:
			item = nextListItem();
			break;
		case LIST_AND_DOCUMENT:
			try {
				extractor.getUseEvent().waitOne();
			} catch (InterruptedException e) {
			}
			item = nextElement();
			break;
		default:
			break;
		}

		OutParameters prms = new OutParameters();
		prms.params.add(itemIndex);
		prms.params.add(runIndex);
		prms.result = item;
		return prms;

	}

	/**
	 * The locals passed to nextPage are not changed by it, since Java passes them by value; the
	 * real page number, size and margin come back in params. Returns null once nextPage reports no
	 * more pages.
	 */
	@Override
	public IPage getNextPage() {
		int pageNumber = 0;
		Size pageSize = null;
		PageMargin margin = null;
		OutParameters prmOut = nextPage(false, pageNumber, pageSize, margin);
		pageNumber = (Integer) prmOut.params.get(0);
		pageSize = (Size) prmOut.params.get(1);
		margin = (PageMargin) prmOut.params.get(2);
		ArrayList resultItems = (ArrayList) prmOut.result;
		WordPage page;
		if (resultItems != null) {
			page = new WordPage(pageSize.getWidth(), pageSize.getHeight(),
					margin.getLeft(), margin.getTop(), margin.getRight(),
					margin.getBottom());
			page.setPageElements(resultItems);
			// The page keeps this page's raw text items and a fresh collection starts for the next
			// page.
			page.setWordPageSearchItems(this.rawPageSearchItems);
			this.rawPageSearchItems = new RawPageTextItems();
			// Raw elements are the items chained back from the last laid-out item.
			List<DocItem> thirdPassElementChain = getElementChain(lastLayoutItem);
			ArrayList<DocItem> listElements = new ArrayList<DocItem>();

			for (int m = 0; m < thirdPassElementChain.size(); m++) {
				listElements.add(thirdPassElementChain.get(m));
			}
			page.setRawElements(listElements);
			Iterator numPagesFlieldIterator;
			NumPagesField numPgFld;
			// Every NumPagesField gets the number of this page, so the fields show the count of
			// pages produced so far.
			numPagesFlieldIterator = this.getNumPagesFieldList().iterator();
			while (numPagesFlieldIterator.hasNext()) {
				numPgFld = (NumPagesField) numPagesFlieldIterator.next();
				numPgFld.getTextItem()
						.setText(String.valueOf(pageNumber));

			}
			return page;
		}
		return null;
	}

	/**
	 * The first call gets sections from the parser, lays out each section's header and footer,
	 * registers the sections with the extractor and starts it populating elements; if the
	 * extractor is already finished its sections are reused instead.
	 */
	private void initializeLayout() {
		if (!initialized) {
			initialized = true;
			mainDocumentParser = parser.getMainDocumentParser();
			if (!extractor.isFinished()) {
				ArrayList<DocItem> docList = new ArrayList<DocItem>();

				Iterator sectionsResult;
				sectionsResult = ((IWordMainDocumentParser) mainDocumentParser)
						.sections().iterator();
				while (sectionsResult.hasNext()) {
					Section s = (Section) sectionsResult.next();
					docList.add(s);
				}

				for (int iCount = 0; iCount < docList.size(); iCount++) {
					LayoutEngineHelper layoutEngineHelper = new LayoutEngineHelper(
							graphicSurface);
					layoutEngineHelper.layoutSectionsHeaderAndFooter(
							(Section) docList.get(iCount), iCount,
							getNumPagesFieldList());
					sections.add((Section) docList.get(iCount));
				}
				extractor.setSections(sections);
				extractor.populateElements();
			} else {
				sections = (ArrayList<Section>) extractor.getSections();
			}
			currentSection = sections.get(0);
			bodyRegion = new Rectangle(
					getEffectiveLeftMargin(currentSection),
					getEffectiveTopMargin(currentSection),
					(getSectionWidth(currentSection)
							- getEffectiveLeftMargin(currentSection) - getEffectiveRightMargin(currentSection)),
					(getSectionHeight(currentSection)
							- getEffectiveTopMargin(currentSection) - getEffectiveBottomMargin(currentSection)));
			pageInSection = 1;
		}

		// Every call clears the per-page sets and records the section this page starts in, which
		// restoreSectionFromStatus returns to.
		visitedDrawings.clear();
		collectedItems.clear();
		listItems.clear();
		pageStatus.setInitialSectionIndex(sectionIndex);
		// Detaching the leftover paragraph from its predecessor makes the element chain for this
		// page start with it.
		if (pageStatus.getLeftOverParagraph() != null)
			pageStatus.getLeftOverParagraph().setPrevElement(null);

	}

	/**
	 * Arguments other than collectionSet are overwritten; results return as params [page number,
	 * size, margin] and the item list as result.
	 */
	private OutParameters nextPage(boolean collectionSet, int pageNumber,
			Size pageSize, PageMargin margin) {
		pageNumber = this.pageNumber;

		// End of document: everything extracted and consumed with no leftover paragraph, or three
		// empty pages in a row; a null result with a 0 by 0 size signals it.
		if (((this.extractor.isFinished())
				&& (!(this.elementIndex < this.extractor.getElements().size())) && (this.pageStatus
					.getLeftOverParagraph() == null))
				|| (emptyPageCount >= 3)) {

			pageSize = new Size(0, 0);
			margin = null;
			OutParameters outParam = new OutParameters();
			outParam.params.add(new Integer(pageNumber));
			outParam.params.add(pageSize);
			outParam.params.add(margin);

			outParam.result = null;
			return outParam;

		}
		this.pageNumber++;
		initializeLayout();
		collectSections = collectionSet;
		// Page size and margins come from the section that is current when the page starts.
		pageSize = new Size(this.getSectionWidth(currentSection),
				this.getSectionHeight(currentSection));
		margin = new PageMargin();
		margin.setLeft(currentSection.getPageMargin().getLeft());
		margin.setTop(getEffectiveTopMargin(currentSection));
		margin.setRight(currentSection.getPageMargin().getRight());
		margin.setBottom(currentSection.getPageMargin().getBottom());
		margin.setHeader(currentSection.getPageMargin().getHeader());
		margin.setFooter(currentSection.getPageMargin().getFooter());
		ArrayList<DocItem> pageItems = this.layoutPage();
		boolean emptyPage = true;
		// A page counts as empty when all its items are TextLines with no children, which includes
		// a page with no items; an empty page's items are cleared.
		for (DocItem item : pageItems) {
			if (item instanceof TextLine) {
				TextLine textLine = (TextLine) item;
				if (textLine.getCount() > 0) {
					emptyPage = false;
					break;
				}

			} else {
				emptyPage = false;
				break;
			}
		}
		if (emptyPage) {
			pageItems.clear();
		}
		// Example: after three pages in a row come out empty without a page break, the next call
		// reports the end of the document.
		if (pageItems.isEmpty() && !pageBreakEncountered)
			emptyPageCount++;
		else
			emptyPageCount = 0;

		TextLine tempTextLine;
		// Each text line and its children are stamped with this page's number.
		for (DocItem item : pageItems) {
			if (item instanceof TextLine) {
				tempTextLine = (TextLine) item;

				tempTextLine.setPageNumber(pageNumber);
				if (tempTextLine.getCount() > 0) {
					for (DocItem element : tempTextLine) {

						element.setPageNumber(pageNumber);
						if (element.getParent() != null) {
							element.setPageNumber(pageNumber);

						}

					}
				}
			}
		}
		// Character boxes are computed after layout, from the final item positions.
		this.computeCharBoxes(pageItems);
		// Done after the page, so a section break that set pageInSection to 0 makes the next page
		// 1.
		pageInSection++;
		pageNumber = this.pageNumber;
		OutParameters outParam = new OutParameters();
		outParam.params.add(new Integer(pageNumber));
		outParam.params.add(pageSize);
		outParam.params.add(margin);
		if (collectionSet) {
			outParam.result = collectedItems;
		} else {
			outParam.result = pageItems;
		}
		return outParam;
	}

	/**
	 * Precedence: a leftover table, then a leftover paragraph with its resume indices, then the
	 * next buffered element; leftovers do not advance elementIndex.
	 */
	private OutParameters nextDocumentItem() {
		DocItem item = null;
		OutParameters outParam = new OutParameters();
		int itemIndex = 0, runIndex = 0;
		if (pageStatus.getLeftOverTable() != null) {
			outParam.result = pageStatus.getLeftOverTable();
			outParam.params.add(itemIndex);
			outParam.params.add(runIndex);
		} else if (pageStatus.getLeftOverParagraph() != null) {
			Paragraph leftOverParagraph = pageStatus.getLeftOverParagraph();
			((ParagraphTag) (leftOverParagraph.getTag())).setOverflowedParagraph(true);
			itemIndex = pageStatus.getLeftOverParaItemIndex();
			runIndex = pageStatus.getLeftOverRunItemIndex();
			outParam.result = leftOverParagraph;
			outParam.params.add(itemIndex);
			outParam.params.add(runIndex);
		} else {
			if ((this.extractor.isFinished())
					&& (this.elementIndex >= this.extractor.getElements()
							.size())) {

				outParam.result = null;
				outParam.params.add(itemIndex);
				outParam.params.add(runIndex);
				return outParam;
			} else if ((!this.extractor.isFinished())
					&& (this.elementIndex >= this.extractor.getElements()
							.size())
					&& (this.extractor.getCount() >= this.extractor
							.getBufferCount())) {
				// With the buffer drained, an unfinished extractor whose count has reached the
				// buffer count gets its count reset to 0.
				this.extractor.setCount(0);
			}
			// Busy-waits until the extractor has produced the next element.
			while ((this.elementIndex >= this.extractor.getElements().size())
					&& !(this.extractor.isFinished())) {
			}
			item = this.extractor.getElements().get(this.elementIndex);

			// An element not yet linked is chained to the previously read one in both directions;
			// an element that already has a predecessor keeps it.
			if (item.getPrevElement() == null) {
				item.setPrevElement(lastElement);
				if (lastElement != null)
					lastElement.setNextElement(item);
			}
			outParam.result = item;
			outParam.params.add(itemIndex);
			outParam.params.add(runIndex);
			this.lastElement = item;
			this.elementIndex++;
		}
		return outParam;
	}

	/**
	 * Replay list first; once it is used up, elements come from the extractor buffer as in
	 * nextDocumentItem, but leftovers are not consulted and null is returned when the extractor
	 * finishes with nothing more.
	 */
	private DocItem nextElement() {
		DocItem item = null;
		if (listIndex >= listItems.size()) {
			if (extractor.isFinished()
					&& elementIndex >= extractor.getElements().size()) {
				return null;
			} else if (elementIndex >= extractor.getElements().size()
					&& !extractor.isFinished()
					&& extractor.getCount() >= extractor.getBufferCount()) {
				extractor.setCount(0);

			}

			while (elementIndex >= extractor.getElements().size()
					&& !extractor.isFinished()) {
			}
			if (extractor.isFinished()
					&& elementIndex >= extractor.getElements().size()) {
				return null;
			}

			item = extractor.getElements().get(elementIndex);
			if (item.getPrevElement() == null) {
				item.setPrevElement(lastElement);
				if (lastElement != null)
					lastElement.setNextElement(item);
			}
			lastElement = item;
			elementIndex++;
			return item;
		} else {
			item = listItems.get(listIndex);
			listIndex++;
		}
		return item;
	}

	private void checkParagraphIndex(Paragraph inProgressPar, int index) {
		if ((inProgressPar != null)
				&& (index > (inProgressPar.getCount() - 1))) {
			return;
		}
		if (pendingItems != null && pageStatus.getLeftOverParagraph() != null
				&& pageStatus.getLeftOverParaItemIndex() < inProgressPar.getCount()) {
		}
	}
	
	/**
	 * Copies items into a new Column in order.
	 */
	private static Column toColumn(ArrayList<DocItem> items){
		Column column = new Column();
		for(int i = 0 ; i < items.size(); i++){
			column.add(items.get(i));
		}
		return column;
	}

	/**
	 * Border edges, with -1 meaning that side has no border. PAGE measures each edge's space from
	 * the page edge; TEXT measures it outward from the margins. Example: page width 12240, right
	 * margin 1440 and right space 24 give right = 12216 under PAGE and 10824 under TEXT.
	 */
	private ArrayList<DocItem> createPageBorderLines() {
		float top = -1, bottom = -1, right = -1, left = -1;
		ArrayList<DocItem> lines = new ArrayList<DocItem>();
		switch (currentSection.getPageBorder().getPageBorderOffsetFrom()) {
		case PAGE:
			if (currentSection.getPageBorder().getTop() != null)
				top = currentSection.getPageBorder().getTop().getSpace();
			if (currentSection.getPageBorder().getLeft() != null)
				left = currentSection.getPageBorder().getLeft().getSpace();
			if (currentSection.getPageBorder().getRight() != null)
				right = currentSection.getPageWidth()
						- currentSection.getPageBorder().getRight().getSpace();
			if (currentSection.getPageBorder().getBottom() != null)
				bottom = currentSection.getPageHeight()
						- currentSection.getPageBorder().getBottom().getSpace();

			break;
		case TEXT:
			if (currentSection.getPageBorder().getTop() != null)
				top = currentSection.getPageMargin().getTop()
						- currentSection.getPageBorder().getTop().getSpace();
			if (currentSection.getPageBorder().getLeft() != null)
				left = currentSection.getPageMargin().getLeft()
						- currentSection.getPageBorder().getLeft().getSpace();
			if (currentSection.getPageBorder().getRight() != null)
				right = currentSection.getPageWidth()
						- (currentSection.getPageMargin().getRight() - currentSection
								.getPageBorder().getRight().getSpace());
			if (currentSection.getPageBorder().getBottom() != null)
				bottom = currentSection.getPageHeight()
						- (currentSection.getPageMargin().getBottom() - currentSection
								.getPageBorder().getBottom().getSpace());

			break;

		}
		// Coordinates are clamped at 0, so a missing side's -1 becomes 0: without a left border
		// the top and bottom lines start at x = 0. Each line takes its side's color and width and
		// is skipped when that width is not positive.
		Line ToBoLine, LeLine, RiLine;
		// top border
		if ((top != -1)
				&& (currentSection.getPageBorder().getTop().getBorderWidth() > 0)) {
			ToBoLine = new Line(Math.max(left, 0), Math.max(top, 0),
					Math.max(right, 0), Math.max(top, 0));
			ToBoLine.getPen().setBrush(
					new SolidBrush(currentSection.getPageBorder().getTop()
							.getColor()));
			ToBoLine.getPen().setPenWidth(
					currentSection.getPageBorder().getTop().getBorderWidth());
			lines.add(ToBoLine);
		}
		if ((bottom != -1)
				&& (currentSection.getPageBorder().getBottom().getBorderWidth() > 0)) {
			ToBoLine = new Line(Math.max(left, 0), Math.max(bottom, 0),
					Math.max(right, 0), Math.max(bottom, 0));
			ToBoLine.getPen().setBrush(
					new SolidBrush(currentSection.getPageBorder().getBottom()
							.getColor()));
			ToBoLine.getPen().setPenWidth(
					currentSection.getPageBorder().getBottom().getBorderWidth());
			lines.add(ToBoLine);
		}

		if ((left != -1)
				&& currentSection.getPageBorder().getLeft().getBorderWidth() > 0) {
			LeLine = new Line(Math.max(left, 0), Math.max(top, 0),
					Math.max(left, 0), Math.max(bottom, 0));
			LeLine.getPen().setBrush(
					new SolidBrush(currentSection.getPageBorder().getLeft()
							.getColor()));
			LeLine.getPen().setPenWidth(
					currentSection.getPageBorder().getLeft().getBorderWidth());
			lines.add(LeLine);
		}

		if ((right != -1)
				&& (currentSection.getPageBorder().getRight().getBorderWidth()) > 0) {
			RiLine = new Line(Math.max(right, 0), Math.max(top, 0),
					Math.max(right, 0), Math.max(bottom, 0));
			RiLine.getPen().setBrush(
					new SolidBrush(currentSection.getPageBorder().getRight()
							.getColor()));
			RiLine.getPen().setPenWidth(
					currentSection.getPageBorder().getRight().getBorderWidth());
			lines.add(RiLine);
		}
		return lines;
	}

	/**
	 * Lays out one section's body from Y currentHorizontalMargin and returns params [next Y,
	 * completion cause] with the body items as result; an obstacle stop returns a null result at
	 * once. A section break into a section that does not start a new page continues on the same
	 * page by calling itself for that section.
	 */
	private OutParameters layoutSection(float currentHorizontalMargin,
			ElementSource source, CauseForCompletion pageLayoutStatus) {

		ArrayList<DocItem> pageResult = null;
		Section sectionIn = null;
		// pendingItems restarts for each section so column balancing replays only this section's
		// items.
		pendingItems.clear();
		sectionIn = currentSection;

		PageLayoutEngine pageLayout = new PageLayoutEngine(sectionIn,
				pageStatus, bodyRegion, pageNumber, sectionIndex);
		pageLayout.setGraphicSurface(graphicSurface);
		// Drawings already found on the page are known to this layout before it starts.
		this.addPendingDrawings(pageLayout);

		boolean morePendingOnPage = false;
		ArrayList<DocItem> column = null;
		int divCount = 0;
		float y = currentHorizontalMargin;
		float x = getEffectiveLeftMargin(currentSection);
		int totalElements = 0;
		float totalHeight = 0;
		pageLayout.setY(currentHorizontalMargin);
		
		if (sectionIn.getColumns().size() != 0) {
			column = new ArrayList<DocItem>();
			Rectangle columnBBox;
			boolean isColumnStart = true;
			boolean columnEnd = false;
			for (divCount = 0; divCount < currentSection.getColumns().size(); divCount++) {
				if (divCount == (currentSection.getColumns().size() - 1))
					columnEnd = true;
				if (divCount > 0)
					isColumnStart = false;

				// Each column runs from y down to the bottom margin.
				columnBBox = new Rectangle(x, y, currentSection
						.getColumns().get(divCount).getWidth(),
						(getSectionHeight(currentSection)
								- y - getEffectiveBottomMargin(currentSection)));

				pageLayout.setDisplayRegion(columnBBox);
				pageLayout.setY(currentHorizontalMargin);
				pageLayout.setX(columnBBox.getLeft());
				pageLayout.restart();

				OutParameters prmOut = this.layoutElements(pageLayout,
						morePendingOnPage, pageLayoutStatus, isColumnStart,
						columnEnd, source);
				morePendingOnPage = (Boolean) prmOut.params.get(0);
				pageLayoutStatus = (CauseForCompletion) prmOut.params.get(1);
				pageResult = (ArrayList<DocItem>) prmOut.result;

				pageLayout.finalizeLayout(null);
				collectDrawingItems(pageLayout);
				if (pageLayoutStatus == CauseForCompletion.ObstacleObject) {
					OutParameters out = new OutParameters();
					out.params.add(new Float(currentHorizontalMargin));
					out.params.add(pageLayoutStatus);
					out.result = null;
					return out;
				}

				totalHeight += pageLayout.getY() - currentHorizontalMargin;
				totalElements += pageLayout.getPageElements().size();

				if (pageResult != null) {
					Column addColumn = toColumn(pageResult);
					column.add(addColumn);
					pageResult.clear();
				}

				if (morePendingOnPage) {

					float averageHeight = 0;
					// currentSection is already the section that begins after the break; unless it
					// is NEXT_PAGE, EVEN_PAGE_SECTION or ODD_PAGE_SECTION, the finished section's
					// columns are balanced.
					if ((this.currentSection.getSectionType() != SectionType.NEXT_PAGE)
							&& (this.currentSection.getSectionType() != SectionType.EVEN_PAGE_SECTION)
							&& (this.currentSection.getSectionType() != SectionType.ODD_PAGE_SECTION)) {

						averageHeight = totalHeight / totalElements;
						if (totalElements == 0)
							averageHeight = totalHeight;
						// The estimate is the sum of the column heights plus 1.5 times the average
						// height per element, split evenly across columns. Example: two columns
						// totalling 3000 over 10 elements give an average of 300, a total of 3450
						// and a column height of 1725.
						totalHeight = totalHeight + (1.5f * averageHeight);
						float pageColumnHeight = totalHeight
								/ sectionIn.getColumns().size();
						// If the balanced height fits the body, the pending items are laid out
						// again into columns of that height and the next section continues below
						// them.
						if (pageColumnHeight < (bodyRegion.getHeight()))

						{
							pageStatus.setLeftOverParagraph(null);
							pageStatus.setLeftOverParaItemIndex(0);
							pageStatus.setLeftOverRunItemIndex(0);
							column.clear();
							rawPageSearchItems = new RawPageTextItems();
							column = layoutColumns(pageLayout, sectionIn,
									pendingItems, currentHorizontalMargin,
									pageColumnHeight);

							pageStatus.setLeftOverParaItemIndex(0);
							pageStatus.setLeftOverRunItemIndex(0);
							pendingItems.clear();
							// The next section starts right below the balanced columns.
							currentHorizontalMargin = currentHorizontalMargin
									+ pageColumnHeight;
							OutParameters prmOut1 = this.layoutSection(
									currentHorizontalMargin, source,
									pageLayoutStatus);
							
							currentHorizontalMargin = (Float) prmOut1.params
									.get(0);
							pageLayoutStatus = (CauseForCompletion) prmOut1.params
									.get(1);
							pageResult = (ArrayList<DocItem>) prmOut1.result;
							if (pageLayoutStatus == CauseForCompletion.ObstacleObject) {
								OutParameters out = new OutParameters();
								out.params.add(new Float(
										currentHorizontalMargin));
								out.params.add(pageLayoutStatus);
								out.result = null;
								return out;
							}
							
							if(pageResult != null){
								for(int i = 0; i < pageResult.size(); i++){
									column.add(pageResult.get(i));
								}
							}
							
							break;
						}

						else {
							// Balanced columns would not fit, so the columns are returned as first
							// laid out.
							OutParameters out = new OutParameters();
							out.params.add(new Float(currentHorizontalMargin));
							out.params.add(pageLayoutStatus);
							out.result = column;
							return out;
						}
					} else {

						// A page-type section after the break ends this page.
						lastElement = null;
						column = addBackgroundAndForeground(column, pageLayout);
						
						OutParameters out = new OutParameters();
						out.params.add(new Float(currentHorizontalMargin));
						out.params.add(pageLayoutStatus);
						out.result = column;
						return out;
					}

				}
				// Next column x: this column's right edge plus its gap.
				x = columnBBox.getRight()
						+ currentSection.getColumns().get(
								divCount).getSpace();

			}// column layout

		}// if column size is not zero

		else {

			// Without columns the whole body is one region.
			OutParameters prmOut = this.layoutElements(pageLayout,
					morePendingOnPage, pageLayoutStatus, true, true, source);

			morePendingOnPage = (Boolean) prmOut.params.get(0);
			pageLayoutStatus = (CauseForCompletion) prmOut.params.get(1);
			column = (ArrayList<DocItem>) prmOut.result;
			pageLayout.finalizeLayout(null);
			collectDrawingItems(pageLayout);
			if (pageLayoutStatus == CauseForCompletion.ObstacleObject) {
				OutParameters out = new OutParameters();
				out.params.add(new Float(currentHorizontalMargin));
				out.params.add(pageLayoutStatus);
				out.result = null;
				return out;
			}
			if (morePendingOnPage) {
				pendingItems.clear();
				// A page-type section after the break ends the page; any other section continues
				// below.
				if ((currentSection.getSectionType() == SectionType.NEXT_PAGE)
						|| (currentSection.getSectionType() == SectionType.EVEN_PAGE_SECTION)
						|| (currentSection.getSectionType() == SectionType.ODD_PAGE_SECTION)) {

					lastElement = null;
					column = addBackgroundAndForeground(column, pageLayout);

					OutParameters out = new OutParameters();
					out.params.add(new Float(currentHorizontalMargin));
					out.params.add(pageLayoutStatus);
					out.result = column;
					return out;
				} else {
					pageStatus.setLeftOverParagraph(null);
					pageStatus.setLeftOverParaItemIndex(0);
					pageStatus.setLeftOverRunItemIndex(0);
					// The next section starts where this body ended, with the leftover cleared
					// first.
					currentHorizontalMargin = pageLayout.getY();

					OutParameters prmOut1 = this.layoutSection(
							currentHorizontalMargin, source, pageLayoutStatus);
					currentHorizontalMargin = (Float) prmOut1.params.get(0);
					pageLayoutStatus = (CauseForCompletion) prmOut1.params.get(1);
					pageResult = (ArrayList<DocItem>) prmOut1.result;
					if (pageLayoutStatus == CauseForCompletion.ObstacleObject) {
						OutParameters out = new OutParameters();
						out.params.add(new Float(currentHorizontalMargin));
						out.params.add(pageLayoutStatus);
						out.result = null;
						return out;
					}

					if (pageResult != null) {
						column.addAll(pageResult);

					}

				}
			}

		}
		// Clearing lastElement means the next element read gets no predecessor, so later element
		// chains start there.
		lastElement = null;
		column = addBackgroundAndForeground(column, pageLayout);

		OutParameters out = new OutParameters();
		out.params.add(new Float(currentHorizontalMargin));
		out.params.add(pageLayoutStatus);
		out.result = column;
		return out;

	}

	public ElementExtractor getExtractor() {
		return this.extractor;
	}

	/**
	 * Stops the current extractor and replaces it, and resets the page, element and section
	 * counters, sections and pageStatus, so the next getNextPage initializes again.
	 */
	@Override
	public void restart() {
		this.extractor.setStop(true);
		this.extractor = new ElementExtractor(parser);
		extractor.setBufferCount(250);
		pageNumber = 0;
		elementIndex = 0;
		sectionIndex = 0;
		sections = new ArrayList<Section>();
		pageStatus = new PageStatus(0);
		initialized = false;
	}

	/**
	 * Stops the extractor so it produces no further elements.
	 */
	@Override
	public void close() {
		extractor.setStop(true);
	}

	/**
	 * The method computes the character boxes of the text items on the page.
	 */
	private void computeCharBoxes(ArrayList<DocItem> pageItems) {
		Iterator itemIterator, lineIterator;
		DocItem parent, lineItem;
		TextItemTag tTag;
		Rectangle itemRectangle, CharBox;
		Size itemWidth;
		Rectangle[] boxes;

		TextLine textLine;
		TextItem textItem;
		char currentChar;
		String text;
		itemIterator = pageItems.iterator();
		float charBoxTop, charBoxHeight, charBoxLeft;
		// Each character of a text item is measured alone with the item's tag and boxed left to
		// right from the item's left edge, sharing the item's top and height. Example: "ab" at
		// left 100 with widths 6 and 7 gives boxes at 100 and 106. Items need a TextItemTag and
		// non-null text.
		while (itemIterator.hasNext()) {
			parent = (DocItem) itemIterator.next();
			if (parent instanceof TextLine) {
				textLine = (TextLine) parent;
				lineIterator = textLine.iterator();
				while (lineIterator.hasNext()) {
					lineItem = (DocItem) lineIterator.next();
					if (lineItem instanceof TextItem) {
						textItem = (TextItem) lineItem;
						tTag = (TextItemTag) textItem.getTag();
						text = textItem.getText();

						int itemTextLength = text.length();
						itemRectangle = textItem.getBoundingRect();
						charBoxTop = itemRectangle.getTop();
						charBoxHeight = itemRectangle.getHeight();
						charBoxLeft = itemRectangle.getLeft();
						boxes = new Rectangle[itemTextLength];
						for (int charCount = 0; charCount < itemTextLength; charCount++) {
							currentChar = text.charAt(charCount);
							itemWidth = tTag.measure(graphicSurface,
									String.valueOf(currentChar));
							CharBox = new Rectangle(charBoxLeft,
									charBoxTop, itemWidth.getWidth(),
									charBoxHeight);
							boxes[charCount] = CharBox;
							charBoxLeft += itemWidth.getWidth();
						}
						textItem.setCharBBoxes(boxes);
					}

				}

			}
		}
	}

	public IGraphicsSurface getGraphicSurface() {
		return graphicSurface;
	}

	public void setGraphicSurface(IGraphicsSurface graphicSurface) {
		this.graphicSurface = graphicSurface;
	}

	/**
	 * Shared list passed to every header, footer, paragraph and table layout; getNextPage rewrites
	 * the text of each entry after every page.
	 */
	public ArrayList<NumPagesField> getNumPagesFieldList() {
		return numPagesFieldList;
	}

	public void setNumPagesFieldList(ArrayList<NumPagesField> numPagesFieldList) {
		this.numPagesFieldList = numPagesFieldList;
	}

}
