/*
 * A Runnable that keeps the ThreadPoolWorker given through setThreadPoolWorker, along with fields
 * for a viewer, a page number and a page vector.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.IDocument;

import java.io.IOException;
import java.util.Vector;

class PageBufferTask implements Runnable {
    private DocumentViewer viewer;

    public void setThreadPoolWorker(ThreadPoolWorker threadPoolWorker) {
        this.threadPoolWorker = threadPoolWorker;
    }
    private ThreadPoolWorker threadPoolWorker;
    private int pageNumber;
    private Vector pages;

    @Override // java.lang.Runnable
    public void run() {
    }

    public PageBufferTask(DocumentViewer pdfViewer, IDocument document, int pageNum) throws IOException {
    }
}
