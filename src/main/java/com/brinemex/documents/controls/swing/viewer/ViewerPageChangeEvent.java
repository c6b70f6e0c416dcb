/*
 * Viewer event carrying a page number, set at construction; only classes in this package can
 * change it later through setCurrentPageNumber.
 */
package com.brinemex.documents.controls.swing.viewer;

public class ViewerPageChangeEvent extends ViewerEvent {
    private static final long serialVersionUID = 1;
    private int currentPageNumber;

    public ViewerPageChangeEvent(Object source, int currentPageNumber) {
        super(source);
        this.currentPageNumber = currentPageNumber;
    }

    void setCurrentPageNumber(int pageNum) {
        this.currentPageNumber = pageNum;
    }

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }
}
