/*
 * Turns the viewer's scroll-bar model into a trigger. Each getValue read, while listening,
 * compares the value with the last one read and, in single-page or side-by-side layout, asks the
 * viewer to re-position itself and refresh the showing page number. While the value is adjusting,
 * reads instead compute a tracking page number and pass it to a preview panel. The listening flag
 * is cleared around each call back into the viewer, so reads made during that adjustment only
 * record the raw value instead of adjusting again.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.PageLayoutMode;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

@SuppressWarnings("restriction")
class ViewerScrollModel extends DefaultBoundedRangeModel {

    private static final long serialVersionUID = 1L;
    ViewerPanel viewer;
    private JScrollBar scrollBar;
    /**
     * trackingPanel shows the drag preview for single-page and side-by-side layouts, and
     * trackingPanelAlt shows it for every other layout. Both are hidden whenever the value is not
     * adjusting.
     */
    DocumentViewerTrackingPagePanel trackingPanel, trackingPanelAlt;
    volatile boolean listening = true;
    int trackingPageNum = 0;
    /**
     * Value seen at the last read and the value getValue returns. It lags during a single-page or
     * side-by-side drag, so the delta after release covers the whole drag.
     */
    int lastValue;
    
    public ViewerScrollModel(ViewerPanel viewer, JScrollBar scrollBar, int value, int extent, int min, int max) {
        super(value, extent, min, max);
        this.viewer = viewer;
        this.scrollBar = scrollBar;
        trackingPanel = new DocumentViewerTrackingPagePanel(this.viewer);
        trackingPanelAlt = new DocumentViewerTrackingPagePanel(this.viewer, false);
    }
    
    @Override
    public int getValue() {

        // With an empty page list, the raw value is returned and lastValue is left untouched. A
        // null list falls through to the logic below.
        if(viewer.getPages() != null && viewer.getPages().isEmpty()) return super.getValue();
        
        if(listening) {
	        if(!(getValueIsAdjusting())){
	            trackingPanel.hidePreview();
	            trackingPanelAlt.hidePreview();
	            
	            if(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE){
	            	
	                // Work happens only when the value changed since the last read, so repeated
	                // reads of an unchanged value do nothing.
	                if(lastValue != super.getValue()) {
	                	
		                int currValue = super.getValue(); 
		                
		                // A positive delta means the value decreased (moved back). For example,
		                // going from 500 to 480 gives a delta of 20.
		                int delta = (lastValue - currValue);
		                
		                int c_page = viewer.getCurrentlyShowingPageNumber(currValue);
		                
		                // lastValue is updated before fireStateChanged, so listeners that read the
		                // value see no change and do not re-enter this branch.
		                lastValue = currValue;
		                fireStateChanged();
		                
		                // A delta equal to the unit increment counts as an arrow press, and one up
		                // to the block increment counts as a trough click. A larger delta counts
		                // as a drag and also passes the top page number. For example, with unit 16
		                // and block 400: 16 is an arrow, 300 a trough click and 900 a drag.
		                if(delta > 0){
			                if(scrollBar.getUnitIncrement() == (Math.abs(delta))) { //if arrow buttons are pressed.
			                	listening = false;
			                viewer.adjustValForSingleLayout(currValue);
			                listening = true;
			                }
			                else if(scrollBar.getBlockIncrement() == (Math.abs(delta)) || (Math.abs(delta) < scrollBar.getBlockIncrement())) { //if the scroll trough is clicked.
			                	listening = false;
			                viewer.adjustValForSingleLayout(currValue);
			                listening = true;
			                }
			                else if(Math.abs(delta) >= scrollBar.getBlockIncrement()){ //for all drags
			                	if(Math.abs(delta) > 0) {
			                		listening = false;
			                	viewer.adjustValForSingleLayout(currValue,c_page); //need to send the current top actual page number.
			                	listening = true;
			                	}
			                }
		                	
		                } else {
		                	
		                	// Moving forward, a small step counts as a trough click only near the
		                	// bottom, where currValue+|delta| exceeds maximum minus block. For
		                	// example, with maximum 5000 and block 400, value 4700 with delta -200
		                	// gives 4900 > 4600, a trough click. Value 1000 with the same delta
		                	// falls to the drag branch.
		                	if(scrollBar.getUnitIncrement() == (Math.abs(delta))) { //if arrow buttons are pressed.
			                	listening = false;
			                viewer.adjustValForSingleLayout(currValue);
			                listening = true;
			                }
		                	else if(scrollBar.getBlockIncrement() == (Math.abs(delta)) || (Math.abs(delta) < scrollBar.getBlockIncrement() && (currValue+(Math.abs(delta)) > scrollBar.getMaximum()-scrollBar.getBlockIncrement()))) { //if the scroll trough is clicked.
			                	listening = false;
			                viewer.adjustValForSingleLayout(currValue);
			                listening = true;
			                }
		                	else if(Math.abs(delta) >= scrollBar.getBlockIncrement() || ((Math.abs(delta) < scrollBar.getBlockIncrement() && (currValue+(Math.abs(delta)) <= scrollBar.getMaximum()-scrollBar.getBlockIncrement())))){ //for all drags
			                	if(Math.abs(delta) > 0) {
			                		// For example, with maximum 5000 and visible height 800, a
			                		// value of 4300 is at least 4200, so the page count is passed
			                		// instead of the computed page.
			                		if(currValue >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height)) { //Should allow for the last page to be scrolled into view completely.
			                		c_page = viewer.getPageCount();
			                		}
			                		listening = false;
			                	viewer.adjustValForSingleLayout(currValue,c_page); //need to send the current top actual page number.
			                	listening = true;
			                	}
			                }
		                }
		                // Runs after whichever adjustment was made, so the showing page number
		                // reflects the new position.
		                viewer.updateCurrentlyShowingPageNumber();
		                
	                }
	            } else if(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
	            	
	            	// Same classification as single-page, but with the side-by-side adjustment
	            	// calls; here the last-page override also applies when dragging backwards.
	            	if(lastValue != super.getValue()) {
	                	
		                int currValue = super.getValue(); 
		                
		                int delta = (lastValue - currValue);
		                
		                int c_page = viewer.getCurrentlyShowingPageNumber(currValue);
		                
		                lastValue = currValue;
		                fireStateChanged();
		                
		                if(delta > 0){
		                	
			                if(scrollBar.getUnitIncrement() == (Math.abs(delta))) { //if arrow buttons are pressed.
			                	listening = false;
			                viewer.adjustValForSBSNonConLayout(currValue);
			                listening = true;
			                }
			                else if(scrollBar.getBlockIncrement() == (Math.abs(delta)) || (Math.abs(delta) < scrollBar.getBlockIncrement())) { //if the scroll trough is clicked.
			                	listening = false;
			                viewer.adjustValForSBSNonConLayout(currValue);
			                listening = true;
			                }
			                else if(Math.abs(delta) >= scrollBar.getBlockIncrement()){ //for all drags
			                	if(Math.abs(delta) > 0) {
			                		
			                		if(currValue >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height)) { //Should allow for the last page to be scrolled into view completely.
			                		c_page = viewer.getPageCount();
			                		}
			                		
			                		listening = false;
			                	viewer.adjustValForSBSNonConLayout(currValue,c_page); //need to send the current top actual page number.
			                	listening = true;
			                	}
			                }
		                	
		                } else {
		                	
		                	if(scrollBar.getUnitIncrement() == (Math.abs(delta))) { //if arrow buttons are pressed.
			                	listening = false;
			                viewer.adjustValForSBSNonConLayout(currValue);
			                listening = true;
			                }
		                	else if(scrollBar.getBlockIncrement() == (Math.abs(delta)) || (Math.abs(delta) < scrollBar.getBlockIncrement() && (currValue+(Math.abs(delta)) > scrollBar.getMaximum()-scrollBar.getBlockIncrement()))) { //if the scroll trough is clicked.
			                	listening = false;
			                viewer.adjustValForSBSNonConLayout(currValue);
			                listening = true;
			                }
		                	else if(Math.abs(delta) >= scrollBar.getBlockIncrement() || ((Math.abs(delta) < scrollBar.getBlockIncrement() && (currValue+(Math.abs(delta)) <= scrollBar.getMaximum()-scrollBar.getBlockIncrement())))){ //for all drags
			                	if(Math.abs(delta) > 0) {
			                		
			                		if(currValue >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height)) { //Should allow for the last page to be scrolled into view completely.
				                		c_page = viewer.getPageCount();
				                		}
			                		
			                		listening = false;
			                	viewer.adjustValForSBSNonConLayout(currValue,c_page); //need to send the current top actual page number.
			                	listening = true;
			                	}
			                }
		                }
		                viewer.updateCurrentlyShowingPageNumber();
		                
	                }
	            	
            	} else {
             	// Other layouts only record the value, with no adjustment and no state-change
             	// event.
             	lastValue = super.getValue();
	            }
	            
	        } else if(getValueIsAdjusting()){
	            // During a drag, only the preview page is computed. Values within one visible
	            // height of the top force page 1, and values within one visible height of the
	            // maximum force the last component of the page panel.
	            if(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE || viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
	                if(lastValue != super.getValue()) {
	                    trackingPageNum = viewer.getCurrentlyShowingPageNumber(super.getValue());
	                    
	                    if(super.getValue() < viewer.pagePanel.getVisibleRect().height) {
	                    	trackingPageNum = 1;
	                    } else if(super.getValue() >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height)) {
	                    	trackingPageNum = viewer.pagePanel.getComponentCount();
	                    }
	                    
	                    trackingPanel.setTrackingPageNum(trackingPageNum);
	                }
	            } else {
	            	// Other layouts take the preview page from the viewer's current page and show
	            	// it on the alternate panel.
	            	lastValue = super.getValue();
	            	trackingPageNum = viewer.getCurrentPageNumber();
	                trackingPanelAlt.setTrackingPageNum(trackingPageNum);
	            }
	            
	        }
	        
        }else {
        	// While not listening, the raw value is recorded, so a value change caused by the
        	// viewer's own adjustment is not treated as user scrolling on the next read.
        	lastValue = super.getValue();
        }
        return lastValue;
    }

    protected int getTrackingPageNum() {
        return trackingPageNum;
    }

	/**
	 * Lets callers suspend the adjustment logic; while it is false, getValue just records and
	 * returns the raw value.
	 */
	void setListening(boolean listening) {
		this.listening = listening;
	}
	
}
