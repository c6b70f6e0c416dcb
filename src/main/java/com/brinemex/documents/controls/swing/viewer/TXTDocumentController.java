/*
 * Controls plain-text documents for the viewer and loads them asynchronously. A load creates a new
 * TXT object, attaches the listeners, starts an empty page list and then begins the asynchronous
 * load from a file name or a stream. The page count and loaded state are read from the TXT's
 * current page count while that load progresses. Null checks make the getters safe to call before
 * the first load, when they return zero pages, no file name and not loaded.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.txt.TXT;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TXTDocumentController extends PageableDocumentController {
    /**
     * Null until a load; each load replaces it with an empty list, which this class never fills.
     */
    private List<IPage> pages;
    /**
     * Null before the first load, then replaced by each load.
     */
    TXT txt = null;

    public TXTDocumentController(DocumentViewer documentViewer) {
        super(documentViewer);
        this.pages = null;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public IPage getPage(int index) throws DocumentStudioException, IOException {
        // Null pages means nothing has been loaded yet; an index outside 0 to size minus 1 throws
        // with a different message.
        if (this.pages != null) {
            if (index >= 0 && index < this.pages.size()) {
                return this.pages.get(index);
            }
            throw new DocumentStudioException(ExceptionMessages.getString(LoadDocumentCallable.decodeText("")));
        }
        throw new DocumentStudioException(ExceptionMessages.getString(ScrollBarInfo.decodeString("")));
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void loadDocument(String fileName, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        // Listeners are attached to the new TXT first, so they are in place when the asynchronous
        // load begins.
        initDocument(documentListeners);
        this.txt.loadDocumentAsync(fileName, password);
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public IDocument getActiveDocument() {
        return this.txt;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void renderingSettingsChanged(RenderingSettings renderingSettings) {
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void loadDocument(InputStream inputStream, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        initDocument(documentListeners);
        this.txt.loadDocumentAsync(inputStream, password);
    }

    private void initDocument(List<DocumentListener> documentListeners) {
        // A new TXT per load, so listeners from a previous load are not carried over to it.
        this.txt = new TXT();
        Iterator listenerIterator = documentListeners.iterator();
        while (listenerIterator.hasNext()) {
            DocumentListener documentListener = (DocumentListener) listenerIterator.next();
            this.txt.addDocumentListener(documentListener);
        }
        this.pages = new ArrayList();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public boolean isDocumentLoaded() {
        boolean isPageCountAvailable;
        if (this.txt == null) {
            isPageCountAvailable = false;
        } else {
            // Becomes true only when the asynchronous load has counted every page.
            isPageCountAvailable = this.txt.getCurrentPageCount().isFullyLoaded();
        }
        return isPageCountAvailable;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public List<IPage> getPages() throws DocumentStudioException, IOException {
        return this.pages;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public int getPageCount() throws DocumentStudioException {
        // The count known so far for the current load, or 0 when no TXT exists.
        return this.txt == null ? 0 : this.txt.getCurrentPageCount().getPageCount();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void bufferPages(int currentPageNum) {
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void closeDocument() throws IOException {
        // Closes only a TXT that exists and reports itself loaded; the reference and the page list
        // are left as they are.
        if (this.txt != null && this.txt.isLoaded()) {
            this.txt.closeDocument();
        }
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public String getFileName() {
        return this.txt == null ? null : this.txt.getFileName();
    }
}
