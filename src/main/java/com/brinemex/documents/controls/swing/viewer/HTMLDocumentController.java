/*
 * Serves an HTML document through the pageable controller interface. Each loadDocument call first
 * builds a new HTML object, registers the given listeners on it, and creates an empty page list,
 * then starts an asynchronous load. Page count and loaded state are read live from the HTML
 * object's current page count, so they change while loading proceeds. getPage reads from the page
 * list, which this class only creates; getPages returns that same list.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.html.HTML;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HTMLDocumentController extends PageableDocumentController {
	
	HTML htmlDocument = null;
	private List<IPage> pages = null;
	
	/*
	 * Gets cached page count for a given HTML document.
	 */
	@Override
	public int getPageCount() throws DocumentStudioException {
		// Returns 0 before any load.
		return htmlDocument == null ? 0 : htmlDocument.getCurrentPageCount().getPageCount(); 
	}

	public List<IPage> getPages() throws DocumentStudioException, IOException {
		return pages;
	}

	private void initDocument(List<DocumentListener> documentListeners) {
		htmlDocument = new HTML();
		
		// Listeners are registered before the load starts, so they can receive events from the
		// very start of loading.
		for (DocumentListener listener: documentListeners) {
			htmlDocument.addDocumentListener(listener);
		}
		pages = new ArrayList<IPage>();
	}
	
	public String getFileName() {
		return htmlDocument == null ? null : htmlDocument.getFileName();
	}

	@Override
	public IPage getPage(int pgIdx) throws DocumentStudioException, IOException {
		// Indices start at 0. A null list means nothing has been loaded yet, and an out-of-range
		// index raises a different message.
		if (pages != null) {
			if (pgIdx >= 0 && pgIdx < pages.size()) {
				return pages.get(pgIdx);
			} else {
				throw new DocumentStudioException(ExceptionMessages.getString(SearchElement.decodeString("")));
			}
		}
		else {
			throw new DocumentStudioException(ExceptionMessages.getString(ScrollBarInfo.decodeString("")));
		}
	}

	/**
	 * Does nothing, so changes to rendering settings have no effect on this controller.
	 */
	public void renderingSettingsChanged(RenderingSettings reRenderSettings) {
		
	}

	/**
	 * Does nothing; no pages are buffered ahead here.
	 */
	@Override
	public void bufferPages(int currentPageNum) {
		
	}

	@Override
	public void closeDocument() throws IOException {
		// A document that was never created or is not loaded is left alone.
		if (htmlDocument != null && htmlDocument.isLoaded()) {
			htmlDocument.closeDocument();
		}
	}

	@Override
	public boolean isDocumentLoaded() {
		return htmlDocument == null ? false : htmlDocument.getCurrentPageCount().isFullyLoaded();
	}

	public HTMLDocumentController(DocumentViewer documentViewer) {
		super(documentViewer);
	}

	@Override
	public void loadDocument(InputStream inStream, String pwd,
			List<DocumentListener> docListeners) throws FormatNotSupportedException,
			IncorrectPasswordException, DocumentStudioException, IOException {
		initDocument(docListeners);
		// Returns before loading finishes; progress is reported through the listeners registered
		// in initDocument.
		htmlDocument.loadDocumentAsync(inStream, pwd);
	}

	@Override
	public IDocument getActiveDocument() {
		return htmlDocument;
	}

	@Override
	public void loadDocument(String fileName, String pwd, List<DocumentListener> docListeners)
			throws FormatNotSupportedException, IncorrectPasswordException,
			DocumentStudioException, IOException {
		initDocument(docListeners);
		htmlDocument.loadDocumentAsync(fileName, pwd);
	}

}
