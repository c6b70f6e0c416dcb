/*
 * Base class for the per-format controllers a DocumentViewer uses to load, page through and close
 * a document. Subclasses supply loading from a file name or a stream, page lookup and page counts.
 * The base holds the owning viewer and offers helpers that send tasks to the viewer's render queue
 * and pass errors to its error handler.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.RenderingSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class PageableDocumentController {
    /**
     * Set once by the constructor; every helper below dereferences it, so it must not be null.
     */
    protected DocumentViewer documentViewer;

    public abstract boolean isDocumentLoaded();

    public abstract int getPageCount() throws DocumentStudioException;

    public abstract void renderingSettingsChanged(RenderingSettings renderingSettings);

    public abstract void loadDocument(InputStream inputStream, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException;

    public abstract IDocument getActiveDocument();

    public abstract void loadDocument(String fileName, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException;

    /**
     * Receives the page currently shown, so an implementation can prepare nearby pages; the
     * meaning of the number is left to subclasses.
     */
    public abstract void bufferPages(int currentPageNum);

    public abstract List<IPage> getPages() throws DocumentStudioException, IOException;

    public abstract String getFileName();

    protected void addToViewerThreadPool(Runnable task) throws InterruptedException {
        // Queues the task on the viewer's render queue rather than running it on the caller's
        // thread.
        this.documentViewer.renderQueue.execute(task);
    }

    public abstract IPage getPage(int index) throws DocumentStudioException, IOException;

    protected void prepareThreadPoolForBuffering() {
        // Turns request processing off, stops the running workers, then turns processing back on,
        // so tasks queued afterwards meet a queue that accepts requests again.
        this.documentViewer.renderQueue.processRequests(false);
        this.documentViewer.renderQueue.stopRunningWorkers();
        this.documentViewer.renderQueue.processRequests(true);
    }

    /**
     * Synchronized on the controller, so errors reported from several render threads reach the
     * viewer's handler one at a time.
     */
    protected synchronized void sendRenderError(Throwable throwable) {
        this.documentViewer.sendErrorToRenderErrorHandler(throwable);
    }

    public abstract void closeDocument() throws IOException;

    public PageableDocumentController(DocumentViewer documentViewer) {
        this.documentViewer = documentViewer;
    }
}
