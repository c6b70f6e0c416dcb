/*
 * Collects the pages a LayoutEngine produces and lets callers wait for a page by index, with an
 * optional timeout. populatePages pulls pages one at a time into a shared Vector and notifies the
 * document's listeners after each. It also releases a semaphore after each page. getPage blocks on
 * that semaphore, and each time it wakes it rechecks the Vector, the allPagesLoaded flag and any
 * error set through setLoadException. setLayoutEngine must be called before populatePages, because
 * that method reads both the engine and the document.
 */
package com.brinemex.documents.word;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.LastPageLoadedEvent;
import com.brinemex.documents.PageIndexOutOfBoundsException;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.WordException;
import com.brinemex.documents.pdf.PDFPageElement;
import com.brinemex.documents.pdf.PDFRect;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PageFiller {

	private LayoutEngine layoutEngine;
	/**
	 * Volatile because getPage reads it without a lock; it is set only once the production loop
	 * has ended.
	 */
	private volatile boolean allPagesLoaded;
	private WordException loadError;
	/**
	 * Starts with no permits because the constructor takes its only one. Each produced page, the
	 * end of production and setLoadException add a permit, which wakes a waiter so it can recheck
	 * the state.
	 */
	private Semaphore pageSemaphore;
	private Vector<WordPage> pages;
	/**
	 * Checked before each page is added; once set, it also suppresses the lastPageLoaded
	 * notification.
	 */
	private volatile boolean cancelled;
	private IDocument document = null;

	public void setLayoutEngine(LayoutEngine wordLayoutEngine, IDocument document) {
		this.document = document;
		layoutEngine = wordLayoutEngine;
	}

	private void firePageLoaded(PageLoadedEvent ple) throws IOException {
		DocumentListener[] listeners = document.getDocumentListeners();
		for (int i = 0; i < listeners.length; i++) {
			DocumentListener listener = listeners[i];
			// Null slots in the listener array are skipped.
			if (listener != null) {
                                listener.pageLoaded(ple);
			}
		}		
	}

	/**
	 * Out-of-range indexes give null instead of an exception, and this method never waits for
	 * pages still being produced.
	 */
	public WordPage getItem(int index) {
		if (index >= 0 && index < pages.size()) {
			return pages.get(index);
		}
		return null;
	}
	
	private void fireLastPageLoaded(LastPageLoadedEvent lple) {
		if (!cancelled) {
			DocumentListener[] listeners = document.getDocumentListeners();
			for (int i = 0; i < listeners.length; i++) {
				DocumentListener listener = listeners[i];
				if (listener != null) {
					listener.lastPageLoaded(lple);
				}
			}
		}
	}
	
	public PageFiller() {
		layoutEngine = null;
		pages = new Vector<WordPage>();
		allPagesLoaded = false;
		cancelled = false;
		pageSemaphore = new Semaphore(1);
		loadError = null;
		// Taking the single permit leaves zero, so the first wait in getPage blocks until a page,
		// the end of production or an error releases one.
		pageSemaphore.acquireUninterruptibly();
	}

	public int getCount() {
		return pages.size();
	}

	public void populatePages() throws IOException {
		try {
			IPage page = layoutEngine.getNextPage();
			while (page != null && !cancelled) {
				pages.add((WordPage) page);
				// The count is read after the add, so the first page is reported as 1.
				firePageLoaded(new PageLoadedEvent(pages.size(), page));
				pageSemaphore.release();
				page = layoutEngine.getNextPage();
			}
			// Set even after cancel or when the engine returns null at once, so waiters stop
			// waiting instead of timing out.
			allPagesLoaded = true;
			fireLastPageLoaded(new LastPageLoadedEvent(pages.size()));
		} finally {
			// Released in finally so waiters wake even if getNextPage or a listener throws.
			// allPagesLoaded stays false in that case, so those waiters find no new page and wait
			// again until their timeout runs out.
			pageSemaphore.release();
		}
	}

	public void setLoadException(WordException loadException) {
		loadError = loadException;
		System.out.println(PDFRect.unscramble(""));
		// The release lets a waiting getPage wake, find loadError and throw it.
		pageSemaphore.release();
	}

	/**
	 * A negative timeout waits without limit, zero tries once without blocking, and a positive
	 * value is a total budget in milliseconds. The method returns null when the wait ends with no
	 * page.
	 */
	public IPage getPage(int pageIndex, long timeoutInMS) throws DocumentStudioException {
		if (pageIndex < pages.size()) {
			return pages.get(pageIndex);
		}
		if (allPagesLoaded) {
			// Fast path that needs no semaphore; the message shows the index one-based, so index 4
			// appears as 5.
			throw new PageIndexOutOfBoundsException(ExceptionMessages.getString(PDFPageElement.decodeString(""))
					+ PDFRect.unscramble("") + String.valueOf(pageIndex + 1)
					+ ExceptionMessages.getString(PDFPageElement.decodeString("")));
		}
		long remaining = timeoutInMS;
		for (;;) {
			long start = System.currentTimeMillis();
			try {
				boolean acquired = false;
				if (timeoutInMS >= 0) {
					acquired = pageSemaphore.tryAcquire(remaining,
							TimeUnit.MILLISECONDS);
				} else {
					pageSemaphore.acquireUninterruptibly();
					acquired = true;
				}
				// The checks run in the order page, error, end, so a page produced before a
				// failure is still returned.
				if (pageIndex < pages.size()) {
					return pages.get(pageIndex);
				}
				if (loadError != null) {
					throw loadError;
				}
				if (allPagesLoaded) {
					throw new PageIndexOutOfBoundsException(ExceptionMessages.getString(PDFRect.unscramble(""))
							+ PDFPageElement.decodeString("") + String.valueOf(pageIndex + 1)
							+ ExceptionMessages.getString(PDFRect.unscramble("")));
				}
				// Reached only on a timed wait that got no permit.
				if (!acquired)
					return null;
				// Example: with 500 ms, a wake after 200 ms for page 3 while waiting for page 5
				// leaves 300 ms for the next wait. With a timeout of zero, the loop keeps retrying
				// while permits remain.
				if (timeoutInMS > 0) {
					remaining -= System.currentTimeMillis() - start;
					if (remaining <= 0)
						return null;
				}
			} catch (InterruptedException e) {
				// Interrupts are swallowed: the elapsed time is deducted and the wait starts
				// again.
				if (timeoutInMS > 0) {
					long end = System.currentTimeMillis();
					long elapsed = end - start;
					remaining -= elapsed;
					if (remaining <= 0)
						return null;
				}
			}
		}
	}

	/**
	 * Only the production loop observes this flag, at its next check; a getNextPage call already
	 * running completes, and its page is discarded.
	 */
	public void cancel() {
		cancelled = true;
	}
}
