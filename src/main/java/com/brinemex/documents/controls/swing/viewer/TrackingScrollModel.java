/*
 * A scroll-bar range model in which reading the value, not setting it, drives the viewer: each
 * getValue call compares the model's current value with lastValue and, in single-page or
 * side-by-side layout, asks ViewerPanel to snap the view to page positions, then refreshes the
 * shown page number. While the thumb is dragged it only works out a tracking page number and hands
 * it to a preview panel. updatesEnabled is cleared around every adjust call, so any getValue call
 * reached during that adjustment only records lastValue.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.PageLayoutMode;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

/** 
 * For internal use only.
 * <strong>DO NOT USE</strong> any of the methods defined
 * in this class.
 *
 */
class TrackingScrollModel extends DefaultBoundedRangeModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * trackingPanel previews drags in single-page and side-by-side layout, secondaryTrackingPanel
	 * in other layouts; a non-dragging read hides both.
	 */
	DocumentViewerTrackingPagePanel trackingPanel, secondaryTrackingPanel;
	private JScrollBar scrollBar;
	/**
	 * The value last acted on and returned; a read does page work only when the model's value
	 * differs from it.
	 */
	int lastValue;
	ViewerPanel viewer;
	int trackingPageNum = 0;
	/**
	 * When false, getValue only copies the current value into lastValue and skips all page logic.
	 */
	volatile boolean updatesEnabled = true;
	
	void setUpdatesEnabled(boolean enabled) {
		updatesEnabled = enabled;
	}
	
	public TrackingScrollModel (ViewerPanel viewer, JScrollBar scrollBar, int value, int extent, int min, int max) {
		super(value, extent, min, max);
		this.viewer = viewer;
		this.scrollBar = scrollBar;
		
		trackingPanel = new DocumentViewerTrackingPagePanel(this.viewer);
		secondaryTrackingPanel = new DocumentViewerTrackingPagePanel(this.viewer, false);
	}
	
	public int getValue() {

		// Passes when the page list is null or non-empty, so only an empty, non-null list bypasses
		// everything and returns the raw value.
		if(viewer.getPages() == null || (viewer.getPages() != null && !viewer.getPages().isEmpty())) {
			
			if(updatesEnabled) {
				if(!getValueIsAdjusting()) {
					trackingPanel.hidePreview();
					secondaryTrackingPanel.hidePreview();
					if(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
						if(lastValue != super.getValue()) {
							int currentValue = super.getValue();
							// A positive delta means the value decreased (scrolling up); lastValue
							// 500 and current 480 give delta 20.
							int delta = lastValue - currentValue;
							int pageNum = viewer.getCurrentlyShowingPageNumber(currentValue);
							lastValue = currentValue;
							// Listeners are notified of the new value before the viewer adjusts
							// it.
							fireStateChanged();
							if(delta > 0) {
								// A move of exactly one unit increment, such as unit 20 with delta
								// 20, is adjusted from the current value alone.
								if(scrollBar.getUnitIncrement() == Math.abs(delta)) {
									updatesEnabled = false;
									viewer.adjustValForSingleLayout(currentValue);
									updatesEnabled = true;
								} else if(scrollBar.getBlockIncrement() != Math.abs(delta) && Math.abs(delta) >= scrollBar.getBlockIncrement()) {
									if(Math.abs(delta) > 0) {
										updatesEnabled = false;
										viewer.adjustValForSingleLayout(currentValue, pageNum);
										updatesEnabled = true;
									}
								} else {
									updatesEnabled = false;
									viewer.adjustValForSingleLayout(currentValue);
									updatesEnabled = true;
								}
							} else {
								if(scrollBar.getUnitIncrement() == Math.abs(delta)) {
									updatesEnabled = false;
									viewer.adjustValForSingleLayout(currentValue);
									updatesEnabled = true;
								} else if(scrollBar.getBlockIncrement() != Math.abs(delta) && (Math.abs(delta) >= scrollBar.getBlockIncrement() || (currentValue + Math.abs(delta) <= (scrollBar.getMaximum() - scrollBar.getBlockIncrement())))) {
									if(Math.abs(delta) > 0) {
										// Within one visible height of the maximum the view is at
										// the bottom, so the target becomes the last page.
										if(currentValue >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height))
											pageNum = viewer.getPageCount();
										updatesEnabled = false;
										viewer.adjustValForSingleLayout(currentValue, pageNum);
										updatesEnabled = true;
									}
								} else  {
									updatesEnabled = false;
									viewer.adjustValForSingleLayout(currentValue);
									updatesEnabled = true;
								}
							}
							viewer.updateCurrentlyShowingPageNumber();
						}
					} else if(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
						if(lastValue != super.getValue()) {
							int currentValue = super.getValue();
							int delta = lastValue - currentValue;
							int pageNum = viewer.getCurrentlyShowingPageNumber(currentValue);
							lastValue = currentValue;
							fireStateChanged();
							if(delta > 0) {
								if(scrollBar.getUnitIncrement() == Math.abs(delta)) {
									updatesEnabled = false;
									viewer.adjustValForSBSNonConLayout(currentValue);
									updatesEnabled = true;
								} else if(scrollBar.getBlockIncrement() != Math.abs(delta) && Math.abs(delta) >= scrollBar.getBlockIncrement()) {
									if(Math.abs(delta) > 0) {
										if(currentValue >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height))
											pageNum = viewer.getPageCount();
										updatesEnabled = false;
										viewer.adjustValForSBSNonConLayout(currentValue, pageNum);
										updatesEnabled = true;
									}
								} else {
									updatesEnabled = false;
									viewer.adjustValForSBSNonConLayout(currentValue);
									updatesEnabled = true;
								}
							} else {
								if(scrollBar.getUnitIncrement() == Math.abs(delta)) {
									updatesEnabled = false;
									viewer.adjustValForSBSNonConLayout(currentValue);
									updatesEnabled = true;
								} else if(scrollBar.getBlockIncrement() != Math.abs(delta) && (Math.abs(delta) >= scrollBar.getBlockIncrement() || (currentValue + Math.abs(delta) <= (scrollBar.getMaximum() - scrollBar.getBlockIncrement())))) {
									if(Math.abs(delta) > 0) {
										if(currentValue >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height))
											pageNum = viewer.getPageCount();
										updatesEnabled = false;
										viewer.adjustValForSBSNonConLayout(currentValue, pageNum);
										updatesEnabled = true;
									}
								} else  {
									updatesEnabled = false;
									viewer.adjustValForSBSNonConLayout(currentValue);
									updatesEnabled = true;
								}
							}
							viewer.updateCurrentlyShowingPageNumber();
						}
					} else {
						lastValue = super.getValue();
					}
				} else if(getValueIsAdjusting()) {
					if(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE || viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
						if(lastValue != super.getValue()) {
							trackingPageNum = viewer.getCurrentlyShowingPageNumber(super.getValue());							

							// Clamps the preview to the ends: with a visible height of 800, a
							// value of 300 gives page 1, and values near the maximum give
							// pagePanel's component count.
							if(super.getValue() < viewer.pagePanel.getVisibleRect().height)
								trackingPageNum = 1;
							else if(super.getValue() >= (scrollBar.getMaximum() - viewer.pagePanel.getVisibleRect().height))
								trackingPageNum = viewer.pagePanel.getComponentCount();

							// lastValue is left unchanged during a drag, so once adjusting ends
							// the next read sees the whole distance and snaps.
							trackingPanel.setTrackingPageNum(trackingPageNum);
						}
					} else {
						lastValue = super.getValue();
						trackingPageNum = viewer.getCurrentPageNumber();
						secondaryTrackingPanel.setTrackingPageNum(trackingPageNum);
					}
				}
			} else {
				lastValue = super.getValue();
			}
		} else {
			return super.getValue();
		}
		// While dragging in single-page or side-by-side layout, this stays the value from before
		// the drag, so the scroll bar reports that until release.
		return lastValue;
	}
	
	/**
	 * Page number worked out by the latest dragging read.
	 */
	protected int getTrackingPageNum () {
		return trackingPageNum;
	}
}
