/*
 * Holds the state for rendering one page of a document for a DocumentViewer, run as a Runnable.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.IDocument;

import java.io.IOException;
import java.util.Vector;

class PageRenderTask implements Runnable {

    private DocumentViewer viewer;
    private Vector pages;
    private int pageNum;
    private TaskWorker worker;

    @Override
    public void run() {
    }

    public PageRenderTask(DocumentViewer viewer, IDocument document, int pageNum) throws IOException {
    }

    /**
     * The worker is supplied after construction, so it is set separately from the constructor.
     */
    public void setThreadPoolWorker(TaskWorker worker) {
        this.worker = worker;
    }
}
