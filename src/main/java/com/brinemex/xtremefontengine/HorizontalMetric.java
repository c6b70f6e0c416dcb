package com.brinemex.xtremefontengine;

/**
 * Stores horizontal metric information.
 */

final class HorizontalMetric
{   
	/** Used to set an internal advance width.
	 * @param advanceWidth	Advance width value
	 */

	public void setAdvanceWidth(int advanceWidth)
	{
		this.advanceWidth = advanceWidth;
	}

	/** Used to get the internal advance width.
	 */

	public int getAdvanceWidth()
	{
		return advanceWidth;
	}

	/**
	 * Gets the left-side bearing.
	 */

	public short getLeftSideBearing()
	{
		return leftSideBearing;
	}

	/** Used to set an internal left-side bearings.
	 * @param lst	left-side bearing value
	 */

	public void setLeftSideBearing(short lst) 
	{
		this.leftSideBearing = lst;
	}

	int advanceWidth;
	short leftSideBearing;
}
