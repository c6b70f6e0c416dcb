/*
 * Adapts one PDF instance to the pageable document viewer. Loading, closing, page access and
 * drawing all go through the PDF created in the constructor. bufferPages keeps a sliding window of
 * pages scheduled for rendering on the viewer's thread pool. bufferedPageNum and the bufferedPages
 * table are state shared between bufferPages, closeDocument and both load methods, and each of
 * those resets bufferedPageNum to 0 so the next bufferPages call rebuilds the window. Failures
 * from render tasks and from scheduling both end up in sendRenderError.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.controls.swing.viewer.DocumentViewer;
import com.brinemex.documents.controls.swing.viewer.PageableDocumentController;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PDFDocumentController extends PageableDocumentController implements RenderErrorListener
{

    /**
     * The only document instance; it is created once in the constructor and reused for every load.
     */
    private PDF document;
    /**
     * Page the buffer window was last built around, with 0 meaning no window yet; volatile so a
     * value written by one thread is visible to other threads calling bufferPages.
     */
    private volatile int bufferedPageNum;
    /**
     * Buffered page data keyed by page number; this class only checks and removes entries,
     * trimming the table to the current window in bufferPages.
     */
    Hashtable<Integer, Vector<Object>> bufferedPages = new Hashtable<Integer, Vector<Object>>();
    private boolean loaded;

    

    /**
     * Forwards a failure reported by a render task to the viewer's error path; the source object
     * is ignored.
     */
    @Override
	public void onRenderError(Object o, Throwable e) {
    	sendRenderError(e);
	}

    

	/**
	 * Resetting bufferedPageNum to 0 keeps a later bufferPages call for any real page from being
	 * skipped as unchanged.
	 */
	@Override
    public void closeDocument() throws IOException {
        document.closeDocument();
        bufferedPages.clear();
        loaded = false;
        bufferedPageNum = 0;
    }

    @Override
    public void bufferPages(int currentPageNum) {
        ArrayList pageNums = null;
        int lastToBuffer;
        int firstToBuffer;

        // A repeated call for the page already buffered around does nothing, so the window is
        // rebuilt only when the current page changes.
        if (bufferedPageNum != currentPageNum) {
            bufferedPageNum = currentPageNum;
            prepareThreadPoolForBuffering();
            // The current page is scheduled before any of its neighbours.
            if (!(bufferedPages.containsKey(new Integer(currentPageNum)))) {
                bufferPage(currentPageNum);
            }

            // The window runs up to five pages after and four before the current page, clamped to
            // 1..getPageCount(); for page 3 of 10 this gives firstToBuffer 1 and lastToBuffer 8.
            lastToBuffer = currentPageNum + 5;
            if (lastToBuffer > document.getPageCount()) {
                lastToBuffer = document.getPageCount();
            }
            firstToBuffer = currentPageNum - 4;
            if (firstToBuffer < 1) {
                firstToBuffer = 1;
            }

            // pageNums holds every page whose buffer is kept: current, then following, then
            // preceding pages, so page 3 of 10 yields 3,4,5,6,7,8,1,2.
            pageNums = new ArrayList();
            pageNums.add(new Integer(currentPageNum));
            for (int i = currentPageNum + 1; i <= lastToBuffer; i++) {
                pageNums.add(new Integer(i));
            }
            for (int i = firstToBuffer; i < currentPageNum; i++) {
                pageNums.add(new Integer(i));
            }

            // Keys to drop are gathered first and removed afterwards, because removing from the
            // Hashtable while iterating its key set would fail the iterator.
            ArrayList keysToRemove = new ArrayList();
            Iterator iter = bufferedPages.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (!pageNums.contains(key)) {
                    keysToRemove.add(key);
                }
            }

            iter = keysToRemove.iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                bufferedPages.remove(key);
            }

            // Following pages are requested in ascending order before preceding ones, and pages
            // already in the table are not scheduled again.
            for (int i = currentPageNum + 1; i <= lastToBuffer; i++) {
                if (!(bufferedPages.containsKey(new Integer(i)))) {
                    bufferPage(i);
                }
            }
            // This loop stops at currentPageNum - 2, so for page 3 of 10 it requests only page 1.
            for (int i = firstToBuffer; i < currentPageNum - 1; i++) {
                if (!(bufferedPages.containsKey(new Integer(i)))) {
                    bufferPage(i);
                }
            }
        }
    }

    @Override
    public IPage getPage(int n) throws DocumentStudioException, IOException {
        return document.getPage(n);
    }

    @Override
    public void loadDocument(String filePath, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
    	// Listeners are attached before loading starts, so events the document raises while
    	// loading can reach them.
    	for(DocumentListener docListener : documentListeners) {
    		document.addDocumentListener(docListener);
    	}
    	document.loadDocument(filePath, password);
        // The loaded flag caches the document's state after loading, and isDocumentLoaded reports
        // this copy rather than asking the document again.
        loaded = document.isLoaded();
        bufferedPageNum = 0;
    }

    @Override
    public void loadDocument(InputStream stream, String password, List<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
    	for(DocumentListener docListener : documentListeners) {
    		document.addDocumentListener(docListener);
    	}
        document.loadDocument(stream, password);
        loaded = document.isLoaded();
        bufferedPageNum = 0;
    }

    @Override
    public boolean isDocumentLoaded() {
        return loaded;
    }

    private void bufferPage(int pageNum) {
        // Page numbers outside 1..getPageCount() are ignored, so a current page beyond the
        // document schedules nothing.
        if (pageNum < 1
                || pageNum > document.getPageCount()) {
            return;
        }
        
        // Any exception while creating or queuing the task is reported through sendRenderError
        // instead of propagating, so one failing page does not stop bufferPages from scheduling
        // the rest.
        try {
    		PageRenderTask T = new PageRenderTask(this, document, pageNum);
    		addToViewerThreadPool(T);
		} catch (Exception e) {
			//Catch all unknown (outside API contract) exceptions
			//and send it as a render error
			sendRenderError(e);
		}
    }

    @Override
    public List<IPage> getPages() throws DocumentStudioException, IOException {
    	List<IPage> pages = new ArrayList<IPage>();
    	// getPage is called with indices 0 through getPageCount() - 1.
    	for(int i = 0; i < document.getPageCount(); i++) {
    		pages.add(document.getPage(i));
    	}
    	return pages;
    }

    public PDFDocumentController(DocumentViewer documentViewer) {
        super(documentViewer);
        
        document = new PDF();
    }

    public void draw(int pageNum, JavaAWTGraphicsSurface surface,
            Point2D position, double xZoom,
            double yZoom, double rotation, double pointOfRotationAboutWidth,
            double pointOfRotationAboutHeight) throws IOException, DocumentStudioException {

        // Each call renders synchronously with a new PageRenderer and does not read the
        // bufferedPages table.
        PageRenderer renderer = new PageRenderer(pageNum, document, this);
        renderer.drawTransformed(surface.getGraphics(), position, xZoom, yZoom, rotation, pointOfRotationAboutWidth, pointOfRotationAboutHeight);
    }

    @Override
    public int getPageCount() {
    	return document.getPageCount();
    }

    /**
     * Changes to rendering settings are ignored by this controller.
     */
    @Override
    public void renderingSettingsChanged(RenderingSettings newSettings) {
    }

    @Override
    public String getFileName() {
    	return document.getFileName();
    }

    @Override
    public IDocument getActiveDocument() {
    	return document;
    }
}
