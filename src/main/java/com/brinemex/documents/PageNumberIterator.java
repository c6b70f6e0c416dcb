/*
 * Iterates the page numbers selected by a PageRangeSettings while the document may still be
 * loading. When the page count is already known, or is needed for open ranges and reverse
 * ordering, initialize computes the whole list through DocUtils.getPageNumbers, waiting on the
 * LoadDocumentFutureTask first if necessary. In the other cases it holds the explicitly listed
 * pages in pageNumbers and then counts upward from nextPage, stopping at the page count once
 * loading has finished. next returns null when nothing remains.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;
import com.brinemex.documents.pdf.PDFPoint;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

class PageNumberIterator implements Iterator<Integer> {

    private IDocument document = null;
    private LoadDocumentFutureTask futureTask;
    private Vector<Integer> pageNumbers;
    private boolean evenOnly;
    private boolean oddOnly;
    /**
     * A value of -1 means no open-ended counting; any other value is the next page to produce
     * after pageNumbers is used up.
     */
    private int nextPage = -1;

    /**
     * Drops the text after the last marker when the range ends with a given suffix, splits the
     * rest on commas and reports whether any item is an open-ended form.
     */
    private boolean containsOpenRange(String pageRange) {
	boolean containsOpenRange = false;
	if (pageRange.trim().endsWith(PDFCCITT4DecodeFilter.decodeString(""))) {
	    pageRange = pageRange.substring(0, pageRange.lastIndexOf(PDFPoint.decodeString("")));
	}
	String[] pageNumOrRanges = pageRange.split(",");
	for (String pageNumOrRange : pageNumOrRanges) {
	    pageNumOrRange = pageNumOrRange.trim();
	    if (pageNumOrRange.equals(PDFCCITT4DecodeFilter.decodeString("")) == true) {
		containsOpenRange = true;
		break;
	    } else if (pageNumOrRange.contains(PDFPoint.decodeString("")) == true && pageNumOrRange.endsWith(PDFCCITT4DecodeFilter.decodeString("")) == true) {
		containsOpenRange = true;
		break;
	    }
	}

	return containsOpenRange;
    }

    private PageRangeSettings rangeSettings;
    /**
     * Position of the next entry in pageNumbers to return.
     */
    private int index = 0;

    /**
     * initialize runs here, so construction can block until loading finishes and can throw its
     * InterruptedException or ExecutionException.
     */
    public PageNumberIterator(IDocument d, LoadDocumentFutureTask loadDocFutureTask, PageRangeSettings pageRange) throws InterruptedException, ExecutionException {
	pageNumbers = new Vector<Integer>();
	document = d;
	futureTask = loadDocFutureTask;
	rangeSettings = pageRange;

	initialize();
    }

    @Override
    public boolean hasNext() {
	if (index >= pageNumbers.size() && nextPage == -1) {
	    return false;
	} else {
	    return true;
	}
    }

    private void initialize() throws InterruptedException, ExecutionException {
	evenOnly = (rangeSettings.getPageSubRangeMode() == PageRange.EVEN);
	oddOnly = (rangeSettings.getPageSubRangeMode() == PageRange.ODD);
	boolean loopForCount = false;
	String pageRangeString = rangeSettings.getPageRange().trim().toLowerCase();

	// Once loading is complete the real page count is known, so the full list is computed and no
	// counting is needed.
	if (document.getCurrentPageCount().isFullyLoaded() == true) {
	    pageNumbers = DocUtils.getPageNumbers(rangeSettings, document.getCurrentPageCount().getPageCount(), true);
	    nextPage = -1;
	    return;
	} else if (pageRangeString.isEmpty() == true) {
	    nextPage = 1;
	} else if (pageRangeString.equals(PDFPoint.decodeString("")) == true) {
	    nextPage = 1;
	} else if (pageRangeString.endsWith(PDFCCITT4DecodeFilter.decodeString(""))) {
	    boolean containsOpenRange = containsOpenRange(pageRangeString);
	    if (containsOpenRange == false) {
		if (rangeSettings.getPageOrdering() != PageOrdering.REVERSE) {
		    int lastExplicitPageStart = pageRangeString.lastIndexOf(",");
		    lastExplicitPageStart = (lastExplicitPageStart == -1) ? 0 : lastExplicitPageStart + 1;
		    String lastExplicitPageString = pageRangeString.substring(lastExplicitPageStart, pageRangeString.length() - 1).trim();
		    if (lastExplicitPageString.equals("") == false) {
			int lastPageNumber = Integer.parseInt(lastExplicitPageString);
			nextPage = lastPageNumber;
		    }
		    String explicitPageString = pageRangeString.substring(0, lastExplicitPageStart);
		    if (explicitPageString.trim().equals("") == false) {
			PageRangeSettings explicitPageRangeSettings = new PageRangeSettings(explicitPageString, rangeSettings.getPageSubRangeMode(), rangeSettings.getPageOrdering());
			pageNumbers = DocUtils.getPageNumbers(explicitPageRangeSettings, Integer.MAX_VALUE, true);
		    }
		} else {
		    // Reverse ordering needs the total count, so the list is computed after the wait
		    // below.
		    loopForCount = true;
		}
	    }
	} else {
	    boolean containsOpenRange = containsOpenRange(pageRangeString);
	    if (containsOpenRange == false) {
		// A closed list needs no page count; Integer.MAX_VALUE stands in as an unbounded limit.
		pageNumbers = DocUtils.getPageNumbers(rangeSettings, Integer.MAX_VALUE, true);
		nextPage = -1;
	    }
	}

	boolean containsOpenRange = containsOpenRange(pageRangeString);
	boolean reverseOrdering = rangeSettings.getPageOrdering() == PageOrdering.REVERSE;

	// Wait for the document to load completely when the page count is needed
	if (containsOpenRange == true || loopForCount == true || (nextPage != -1 && reverseOrdering)) {
	    futureTask.get();
	    pageNumbers = DocUtils.getPageNumbers(rangeSettings, document.getCurrentPageCount().getPageCount(), true);
	    nextPage = -1;
	}
    }

    @Override
    public void remove() {
    }

    @Override
    public Integer next() {
	// Listed pages come first, then counting. A single increment is enough to skip a page of the
	// wrong parity, because consecutive numbers alternate: with evenOnly set and nextPage at 3,
	// the page returned is 4.
	if (index < pageNumbers.size()) {
	    int value = pageNumbers.get(index);
	    index++;
	    return value;
	} else if (nextPage != -1) {
	    int pageOddOrEven = nextPage % 2;
	    if (evenOnly == true && pageOddOrEven == 1) {
		nextPage++;
	    } else if (oddOnly == true && pageOddOrEven == 0) {
		nextPage++;
	    }

	    CurrentPageCount pageCount = document.getCurrentPageCount();

	    // While the document is still loading there is no count to check, so the current page is
	    // returned unchecked.
	    if (pageCount.isFullyLoaded() == false) {
		int value = nextPage;
		nextPage++;
		return value;
	    }

	    // With a count of 5 and nextPage at 5, the call returns 5 and sets nextPage to -1; if
	    // nextPage is already past 5, it returns null.
	    if (nextPage <= pageCount.getPageCount()) {
		int value = nextPage;
		if (nextPage + 1 <= pageCount.getPageCount()) {
		    nextPage++;
		} else {
		    nextPage = -1;
		}
		return value;
	    } else {
		nextPage = -1;
		return null;
	    }
	} else {
	    return null;
	}
    }
}
