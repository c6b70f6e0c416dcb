/*
 * Renders one page on a separate thread and collects every object the renderer posts to a shared
 * queue. When the end marker arrives and the task may still run, the collected list is cached in
 * the controller's bufferedPages under the page index.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.controls.swing.viewer.RunnableTarget;

import java.io.IOException;
import java.util.Vector;

class PageRenderTask extends RunnableTarget implements Runnable {

    private BlockingQueue viewerObjects;
    private PDFDocumentController controller;
    private Vector<Object> collected;
    private PdfPageRenderer renderer;
    private int pageIndex;

    PageRenderTask(PDFDocumentController ctrlr, PDF doc, int pageIndex) throws IOException, PDFException {

        controller = ctrlr;
        this.pageIndex = pageIndex;
        viewerObjects = new BlockingQueue();
        collected = new Vector<Object>();
        renderer = new PdfPageRenderer(pageIndex, doc, controller, controller, viewerObjects);
    }

    @Override
    public void run() {
        // The thread is a daemon, so an unfinished render never keeps the JVM alive.
        Thread thRenderer = new Thread(renderer, PDFTextState.decode(""));
        thRenderer.setDaemon(true);
        thRenderer.start();
        Object obj;
        while (continueTaskExecution()) {
            obj = viewerObjects.get();
            collected.add(obj);
            // The end marker is added to the list before the loop breaks, so it stays in the
            // cached list.
            if (obj instanceof BlockingQueue.PdfEndOfViewerObjects) {
                break;
            }
        }
        if (continueTaskExecution()) {
            if ((collected != null) && !collected.isEmpty()) {
                controller.bufferedPages.put(new Integer(pageIndex), collected);
            }
        } else {
            // On cancellation nothing is cached: the partial list is dropped, the renderer thread
            // is joined (an interrupt is ignored) and leftover queue items are cleared before
            // dispose.
            if (collected != null) {
                collected.clear();
            }
            renderer.computePageBox();
            try {
                thRenderer.join();
            } catch (java.lang.InterruptedException ex) {
            }
            viewerObjects.items.clear();
        }
        renderer.dispose();
    }

}
