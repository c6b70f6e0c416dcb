package com.brinemex.xtremefontengine;

final class VerticalMetrics {
    int advanceHeight;
    short topSideBearing;
    
	/**
	 * @param topSideBearing the topSideBearing to set
	 */
	public void setTopSideBearing(short topSideBearing) {
		this.topSideBearing = topSideBearing;
	}

	/**
	 * @return Returns the advanceHeight.
	 */
	public int getAdvanceHeight() {
		return advanceHeight;
	}

	/**
	 * @param advanceHeight the advanceHeight to set
	 */
	public void setAdvanceHeight(int advanceHeight) {
		this.advanceHeight = advanceHeight;
	}

	/**
	 * @return Returns the topSideBearing.
	 */
	public short getTopSideBearing() {
		return topSideBearing;
	}

}
