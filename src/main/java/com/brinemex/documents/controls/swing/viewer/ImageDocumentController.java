/*
 * Adapts an Image document to the viewer's pageable-controller contract. Loading from a file name
 * or a stream creates a fresh page list, loads the image, attaches each supplied listener, then
 * fetches every page into that list up front. After that, getPage and getPages serve from the
 * cached list rather than from the image. Closing clears the list and drops it, and getPage then
 * throws until the next load. The Image object is created once in the constructor and reused
 * across loads.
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
import com.brinemex.documents.image.Image;
import com.brinemex.documents.pdf.PDFTextState;
import com.brinemex.documents.word.ThemeFont;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageDocumentController extends PageableDocumentController {
    Image image;
    /**
     * Null until a load; replaced by each load, then cleared and reset to null by closeDocument.
     */
    private List<IPage> pages = null;

    private void createPageList() {
        // A new list replaces the old one rather than clearing it, so a list returned earlier by
        // getPages is not emptied by a later load.
        this.pages = new ArrayList();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public int getPageCount() throws DocumentStudioException {
        return this.image.getPageCount();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void closeDocument() throws IOException {
        // The image is closed before the pages are dropped; if closing throws IOException, the
        // page list stays in place.
        this.image.closeDocument();
        if (this.pages != null) {
            this.pages.clear();
            this.pages = null;
        }
    }

    public ImageDocumentController(DocumentViewer documentViewer) {
        super(documentViewer);
        this.image = new Image();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public boolean isDocumentLoaded() {
        return this.image.isLoaded();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void loadDocument(String fileName, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        // The list exists before the image loads, so if loading throws, pages is an empty list
        // rather than null and getPage reports an out-of-range index.
        createPageList();
        this.image.loadDocument(fileName, password);
        // Listeners are registered only after the image load call has returned.
        Iterator listenerIterator = documentListeners.iterator();
        while (listenerIterator.hasNext()) {
            DocumentListener documentListener = (DocumentListener) listenerIterator.next();
            this.image.addDocumentListener(documentListener);
        }
        // Must run after the image is loaded, because it reads the page count and pages from it.
        loadPages();
    }

    private void loadPages() {
        // The page count is re-read on each pass. A page that fails to load is logged and skipped,
        // so the list can be shorter than getPageCount and later pages shift down. For example,
        // with 3 pages where page 1 fails, list index 1 holds page 2.
        for (int i = 0; i < this.image.getPageCount(); i++) {
            try {
                this.pages.add(this.image.getPage(i));
            } catch (DocumentStudioException documentStudioException) {
                documentStudioException.printStackTrace();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public IDocument getActiveDocument() {
        return this.image;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void loadDocument(InputStream inputStream, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        createPageList();
        this.image.loadDocument(inputStream, password);
        Iterator listenerIterator = documentListeners.iterator();
        while (listenerIterator.hasNext()) {
            DocumentListener documentListener = (DocumentListener) listenerIterator.next();
            this.image.addDocumentListener(documentListener);
        }
        loadPages();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void renderingSettingsChanged(RenderingSettings renderingSettings) {
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public List<IPage> getPages() {
        // Returns the cached list itself, which is null before any load and after close.
        return this.pages;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void bufferPages(int currentPageNum) {
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public String getFileName() {
        return this.image.getFileName();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public IPage getPage(int index) throws DocumentStudioException {
        // A null list means no document has been loaded or it has been closed; that case and a bad
        // index throw with different messages.
        if (this.pages != null) {
            if (index >= 0 && index < this.pages.size()) {
                return this.pages.get(index);
            }
            throw new DocumentStudioException(ExceptionMessages.getString(PDFTextState.decode("")));
        }
        throw new DocumentStudioException(ExceptionMessages.getString(ThemeFont.decodeText("")));
    }
}
