/*
 * Pageable controller that opens documents through a DOC instance and reports their state to the
 * viewer. Each loadDocument call builds a fresh DOC, attaches the given listeners, resets the page
 * list and then starts an asynchronous load. The loaded flag and the page count are read from the
 * document's current page count, so they can change while loading runs. Rendering settings and
 * page buffering are ignored.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.PageLayoutPropertyEditor;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.doc.DOC;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DOCDocumentController extends PageableDocumentController {

    /**
     * Null until the first load, then replaced on every load.
     */
    DOC document;

    /**
     * Null before any load, which makes getPage throw; afterwards a new empty list is created on
     * each load.
     */
    private List<IPage> pages = null;

    public DOCDocumentController(DocumentViewer documentViewer) {
        super(documentViewer);
    }
    
    @Override
    public IPage getPage(int index) throws DocumentStudioException {
        // Two separate failures: no load has happened yet, or the index falls outside 0 to size-1.
        // With 3 pages, indexes 0 to 2 succeed and 3 throws.
        if (pages != null) {
            if (index >= 0 && index < pages.size()) {
                return pages.get(index);
            }
            else throw new DocumentStudioException(
                ExceptionMessages.getString(ScrollBarInfo.decodeString("")));  
        }
        else throw new DocumentStudioException(
            ExceptionMessages.getString(PageLayoutPropertyEditor.decodeString("")));
    }

    @Override
    public void loadDocument(InputStream inputStream, String password,
        List<DocumentListener> documentListeners) throws FormatNotSupportedException, 
        IncorrectPasswordException, DocumentStudioException, IOException {
        // Runs first so the new document already has its listeners when the asynchronous load
        // starts.
        initDocument(documentListeners);
        document.loadDocumentAsync(inputStream, password);
    }
    
    @Override
    public void loadDocument(String fileName, String password,
        List<DocumentListener> documentListeners) throws FormatNotSupportedException, 
        IncorrectPasswordException, DocumentStudioException, IOException {
        initDocument(documentListeners);
        document.loadDocumentAsync(fileName, password);
    }

    @Override
    public void closeDocument() throws IOException {
        // Does nothing when no document exists or the document does not report itself as loaded.
        if (document != null) {
            if (document.isLoaded()) {
                document.closeDocument();
            }
        }
    }

    @Override
    public void renderingSettingsChanged(RenderingSettings renderingSettings) {
        // rendering settings are not applied to DOC documents
    }
    
    @Override
    public IDocument getActiveDocument() {
        return document == null ? null : document;
    }
    
    private void initDocument(List<DocumentListener> listeners) {
        document = new DOC();
        // Listeners are added in list order; a null list throws NullPointerException here.
        for (DocumentListener listener : listeners) {
            document.addDocumentListener(listener);
        }
        pages = new ArrayList<IPage>();
    }

    @Override
    public String getFileName() {
        return document == null ? null : document.getFileName();
    }
    
    @Override
    public List<IPage> getPages() {
        return pages;
    }
    
    @Override
    public void bufferPages(int currentPageNum) {
        // pages of DOC documents are not buffered
    }

    @Override
    public boolean isDocumentLoaded() {
        // Can be false while an asynchronous load is still running, and it is always false before
        // the first load.
        return document == null ? false : document.getCurrentPageCount().isFullyLoaded();
    }

    @Override
    public int getPageCount() throws DocumentStudioException {
        // Returns 0 before any load; otherwise it returns the count the document reports at the
        // time of the call.
        return document == null ? 0 : document.getCurrentPageCount().getPageCount();
    }

}
