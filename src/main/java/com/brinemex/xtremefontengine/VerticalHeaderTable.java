package com.brinemex.xtremefontengine;

final class  VerticalHeaderTable
{
	/** Version number of the vertical metrics table. **/
	float version;
	/** Distance in FUnits from the centerline to the previous line's descent. **/
	short ascent; 
	/** Distance in FUnits from the centerline to the next line's ascent. **/
	short descent;
	/** FUnits added to the vertical extent between two lines of horizontal text. **/
	short lineGap; 
	/** The maximum advance height measurement in FUnits found in the font. **/
	short advanceHeightMax; 
	/** The minimum top sidebearing measurement in FUnits found in the font. **/
	short minTopSideBearing; 
	/** The minimum bottom sidebearing measurement in FUnits found in the font. **/
	short minBottomSideBearing; 
	/** The maximum extent in FUnits (maximum advance height minus minimum top sidebearing minus minimum bottom sidebearing). **/
	short yMaxExtent; 
	/** Slope of the cursor (rise/run); 1 for vertical. **/
	short caretSlopeRise; 
	/** 0 for vertical. **/
	short caretSlopeRun; 
	/** The amount by which a slanted highlight on a glyph needs to be shifted to produce the best appearance. Set to 0 for non-slanted fonts **/
	short caretOffset; 	
	short reserved1; 
	short reserved2; 
	short reserved3; 
	short reserved4; 
	/** (set to 0) **/
	short metricDataFormat; 
	/** Number of advance heights in the vertical metrics table. **/
	int numOfLongVerMetrics; 

	public short getReserved1() 
	{
		return reserved1;
	}
	public void setMetricDataFormat(short metricDataFormat)
	{
		this.metricDataFormat = metricDataFormat;
	}
	public void setAdvanceHeightMax(short advanceHeightMax)
	{
		this.advanceHeightMax = advanceHeightMax;
	}
	public void setNumOfLongVerMetrics(int numOfLongVerMetrics)
	{
		this.numOfLongVerMetrics = numOfLongVerMetrics;
	}
	public void setAscent(short ascent)
	{
		this.ascent = ascent;
	}
	public short getReserved3()
	{
		return reserved3;
	}
	public short getMinBottomSideBearing() 
	{
		return minBottomSideBearing;
	}
	public void setMinTopSideBearing(short minTopSideBearing)
	{
		this.minTopSideBearing = minTopSideBearing;
	}
	public void setReserved3(short reserved3) 
	{
		this.reserved3 = reserved3;
	}
	public void setReserved4(short reserved4)
	{
		this.reserved4 = reserved4;
	}
	public short getAdvanceHeightMax() 
	{
		return advanceHeightMax;
	}
	public void setCaretSlopeRun(short caretSlopeRun)
	{
		this.caretSlopeRun = caretSlopeRun;
	}
	public void setReserved1(short reserved1) 
	{
		this.reserved1 = reserved1;
	}
	public void setVersion(float version) 
	{
		this.version = version;
	}
	public void setYMaxExtent(short yMaxExtent) 
	{
		this.yMaxExtent = yMaxExtent;
	}
	public void setLineGap(short lineGap)
	{
		this.lineGap = lineGap;
	}
	public void setCaretSlopeRise(short caretSlopeRise) 
	{
		this.caretSlopeRise = caretSlopeRise;
	}
	public short getCaretOffset() 
	{
		return caretOffset;
	}
	public int getNumOfLongVerMetrics() 
	{
		return numOfLongVerMetrics;
	}
	public short getMetricDataFormat() 
	{
		return metricDataFormat;
	}
	public short getDescent() 
	{
		return descent;
	}
	public void setReserved2(short reserved2)
	{
		this.reserved2 = reserved2;
	}
	public short getLineGap()
	{
		return lineGap;
	}
	public short getCaretSlopeRun() 
	{
		return caretSlopeRun;
	}
	public void setMinBottomSideBearing(short minBottomSideBearing) 
	{
		this.minBottomSideBearing = minBottomSideBearing;
	}
	public void setDescent(short descent) 
	{
		this.descent = descent;
	}
	public short getYMaxExtent() 
	{
		return yMaxExtent;
	}
	public short getMinTopSideBearing()
	{
		return minTopSideBearing;
	}
	public short getCaretSlopeRise()
	{
		return caretSlopeRise;
	}
	public float getVersion() 
	{
		return version;
	}
	public short getReserved4()
	{
		return reserved4;
	}
	public short getReserved2()
	{
		return reserved2;
	}
	public void setCaretOffset(short caretOffset)
	{
		this.caretOffset = caretOffset;
	}
	public short getAscent() 
	{
		return ascent;
	}
}
