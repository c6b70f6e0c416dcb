/*
 * Viewer event carrying the new PageLayout, set at construction; only classes in this package can
 * replace it afterwards through setPageLayout.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.PageLayout;

public class ViewerPageLayoutChangeEvent extends ViewerEvent {
    private static final long serialVersionUID = 1;
    private PageLayout pageLayout;

    public ViewerPageLayoutChangeEvent(Object source, PageLayout pageLayout) {
        super(source);
        this.pageLayout = pageLayout;
    }

    public PageLayout getPageLayout() {
        return this.pageLayout;
    }

    void setPageLayout(PageLayout pageLayout) {
        this.pageLayout = pageLayout;
    }
}
