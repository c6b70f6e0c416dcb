package com.brinemex.documents.pdf;

import java.util.ArrayList;

/**
 * A blocking queue using wait() and notify() to control the
 * flow of objects through the queue. 
 */ 
class BlockingQueue {

    /**
     * Marker object for the end of the viewer objects.
     */
	
	public static class PdfEndOfViewerObjects {
		PdfEndOfViewerObjects() {}
	}
    
    /**
     * Our list based queue of the work done list
     */
    ArrayList items = null;


    /**
     * Remove the item from the head of the block queue. If there are
     * no items on the queue then wait until there has been an
     * insertion.
     */
    public synchronized Object get() {
        waitForItems();
        return items.remove(0);
    }

    /**
     * Add an item to the tail of the queue, and notify anybody
     * waiting for an item.
     */
    public synchronized void put(Object val) {
        items.add(val);
        notify();
    }


    public BlockingQueue() {
        items = new ArrayList();
    }

    /**
     * Do a wait until some items appear in the queue.
     */
    private synchronized void waitForItems() {
        while (items.isEmpty()) {
            try {
                synchronized(items) {
                    wait();
                }
            }
            catch (InterruptedException e) {}
        }
    }
}
