/*
 * Controls RTF documents for the viewer and loads them asynchronously. Each load builds a new RTF
 * object, registers the given listeners on it, creates an empty page list and then starts loading
 * from a file name or a stream. Loaded state and page count come from the RTF's current page
 * count, and isDocumentLoaded is true only once that count is fully loaded. Before any load, the
 * null-checked getters report no file name, zero pages and not loaded.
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
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.rtf.RTF;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RTFDocumentController extends PageableDocumentController {
    /**
     * Null until the first load; each later load replaces it with a new instance.
     */
    RTF rtf = null;
    /**
     * Created empty on each load, and this class never adds to it; getPages hands out the list
     * itself.
     */
    private List<IPage> pages = null;

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public boolean isDocumentLoaded() {
        boolean isPageCountAvailable;
        if (this.rtf == null) {
            isPageCountAvailable = false;
        } else {
            // While the asynchronous load is still running, the count is not fully loaded, so this
            // stays false.
            isPageCountAvailable = this.rtf.getCurrentPageCount().isFullyLoaded();
        }
        return isPageCountAvailable;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void renderingSettingsChanged(RenderingSettings renderingSettings) {
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void loadDocument(String fileName, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        // Listeners go onto the new RTF before the asynchronous load starts, so they are attached
        // for its whole run.
        initDocument(documentListeners);
        this.rtf.loadDocumentAsync(fileName, password);
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public String getFileName() {
        if (this.rtf == null) {
            return null;
        }
        return this.rtf.getFileName();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void closeDocument() throws IOException {
        // Skipped when no document was ever created or it is not loaded; the RTF reference and the
        // page list are kept either way.
        if (this.rtf != null && this.rtf.isLoaded()) {
            this.rtf.closeDocument();
        }
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public List<IPage> getPages() throws DocumentStudioException, IOException {
        return this.pages;
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void loadDocument(InputStream inputStream, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        initDocument(documentListeners);
        this.rtf.loadDocumentAsync(inputStream, password);
    }

    private void initDocument(List<DocumentListener> documentListeners) {
        // A fresh instance per load means listeners registered on an earlier load stay on the old
        // object and are not carried over.
        this.rtf = new RTF();
        Iterator listenerIterator = documentListeners.iterator();
        while (listenerIterator.hasNext()) {
            DocumentListener documentListener = (DocumentListener) listenerIterator.next();
            this.rtf.addDocumentListener(documentListener);
        }
        this.pages = new ArrayList();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public int getPageCount() throws DocumentStudioException {
        // Reports the count known so far for the current load, or 0 before any load.
        return this.rtf == null ? 0 : this.rtf.getCurrentPageCount().getPageCount();
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public void bufferPages(int currentPageNum) {
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public IPage getPage(int index) throws DocumentStudioException, IOException {
        // Null pages means no load has started; an index outside 0 to size minus 1 throws with a
        // different message.
        if (this.pages != null) {
            if (index >= 0 && index < this.pages.size()) {
                return this.pages.get(index);
            }
            throw new DocumentStudioException(ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        }
        throw new DocumentStudioException(ExceptionMessages.getString(Rectangle.decodeString("")));
    }

    public RTFDocumentController(DocumentViewer documentViewer) {
        super(documentViewer);
    }

    @Override // com.brinemex.documents.controls.swing.viewer.PageableDocumentController
    public IDocument getActiveDocument() {
        return this.rtf;
    }
}
