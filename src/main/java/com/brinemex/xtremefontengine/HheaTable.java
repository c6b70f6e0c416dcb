/*
 * Holds the 'hhea' values as one field per table entry, filled through setters and read through
 * getters; nothing here parses or checks them, so each value is kept exactly as set.
 */
package com.brinemex.xtremefontengine;

/**
 * The 'hhea' table: the header of the horizontal metrics.
 */
final class HheaTable
{
	/**
	 * The table stores its version as a 16.16 fixed-point number; here it is kept as a float.
	 */
	float version;
	short ascender;
	/**
	 * Measured in font units below the baseline, so it is normally negative.
	 */
	short descender;
	short lineGap;
	short advanceWidthMax;
	short minLeftSideBearing;
	short minRightSideBearing;
	/**
	 * Per the standard, this is the largest value of left side bearing plus the glyph's xMax minus
	 * xMin.
	 */
	short xMaxExtent;
	/**
	 * Rise and run together give the caret slope; a rise of 1 with a run of 0 is an upright caret.
	 */
	short caretSlopeRise;
	short caretSlopeRun;
	/**
	 * The reserved entries have setters but no getters here.
	 */
	short reserved1;
	short reserved2;
	short reserved3;
	short reserved4;
	short reserved5;
	short metricDataFormat;
	/**
	 * Kept as an int because the table stores an unsigned 16-bit count, which can exceed a short's
	 * maximum of 32767. It tells how many entries of the horizontal metrics table carry their own
	 * advance width.
	 */
	int numberOfHMetrics;

	public void setVersion(float version)
	{
		this.version = version;
	}

	public short getAscender()
	{
		return ascender;
	}

	public void setAscender(short ascender)
	{
		this.ascender = ascender;
	}

	public short getDescender()
	{
		return descender;
	}

	public void setDescender(short descender)
	{
		this.descender = descender;
	}

	public short getLineGap()
	{
		return lineGap;
	}

	public void setLineGap(short lineGap)
	{
		this.lineGap = lineGap;
	}

	public short getAdvanceWidthMax()
	{
		return advanceWidthMax;
	}

	public void setAdvanceWidthMax(short advanceWidthMax)
	{
		this.advanceWidthMax = advanceWidthMax;
	}

	public short getMinLeftSideBearing()
	{
		return minLeftSideBearing;
	}

	public void setMinLeftSideBearing(short minLeftSideBearing)
	{
		this.minLeftSideBearing = minLeftSideBearing;
	}

	public short getMinRightSideBearing()
	{
		return minRightSideBearing;
	}

	public void setMinRightSideBearing(short minRightSideBearing)
	{
		this.minRightSideBearing = minRightSideBearing;
	}

	public short getxMaxExtent()
	{
		return xMaxExtent;
	}

	public void setxMaxExtent(short xMaxExtent)
	{
		this.xMaxExtent = xMaxExtent;
	}

	public short getCaretSlopeRise()
	{
		return caretSlopeRise;
	}

	public void setCaretSlopeRise(short caretSlopeRise)
	{
		this.caretSlopeRise = caretSlopeRise;
	}

	public short getCaretSlopeRun()
	{
		return caretSlopeRun;
	}

	public void setCaretSlopeRun(short caretSlopeRun)
	{
		this.caretSlopeRun = caretSlopeRun;
	}

	public void setReserved1(short reserved1)
	{
		this.reserved1 = reserved1;
	}

	public void setReserved2(short reserved2)
	{
		this.reserved2 = reserved2;
	}

	public void setReserved3(short reserved3)
	{
		this.reserved3 = reserved3;
	}

	public void setReserved4(short reserved4)
	{
		this.reserved4 = reserved4;
	}

	public void setReserved5(short reserved5)
	{
		this.reserved5 = reserved5;
	}

	public void setMetricDataFormat(short metricDataFormat)
	{
		this.metricDataFormat = metricDataFormat;
	}

	public int getNumberOfHMetrics()
	{
		return numberOfHMetrics;
	}

	public void setNumberOfHMetrics(int numberOfHMetrics)
	{
		this.numberOfHMetrics = numberOfHMetrics;
	}
}
