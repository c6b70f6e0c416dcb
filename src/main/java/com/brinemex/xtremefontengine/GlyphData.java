/*
 * Holds the outline of one simple TrueType glyph as plain arrays plus a built path, with no logic
 * of its own. Each getter returns the stored array itself and each setter keeps the caller's
 * array, so a change made through either side shows up in the other. The fields are
 * package-private, so code in this package may also read and write them directly.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

/**
 * The outline data of a simple glyph of the 'glyf' table: contour end points, instructions, point
 * flags and the point coordinates.
 */
final class GlyphData
{
	/**
	 * Per the 'glyf' layout, each entry is the index of a contour's last point, so the point count
	 * is the last entry plus one.
	 */
	int[] endPtsOfContours;
	int instructionLength;
	int[] instructions;
	int[] flags;
	float[] xCoordinates;
	float[] yCoordinates;
	boolean[] onCurve;
	GeneralPath path;

	public int[] getEndPtsOfContours()
	{
		return endPtsOfContours;
	}

	public void setEndPtsOfContours(int[] endPtsOfContours)
	{
		this.endPtsOfContours = endPtsOfContours;
	}

	public int getInstructionLength()
	{
		return instructionLength;
	}

	public void setInstructionLength(int instructionLength)
	{
		this.instructionLength = instructionLength;
	}

	public int[] getInstructions()
	{
		return instructions;
	}

	public void setInstructions(int[] instructions)
	{
		this.instructions = instructions;
	}

	public int[] getFlags()
	{
		return flags;
	}

	public void setFlags(int[] flags)
	{
		this.flags = flags;
	}

	public float[] getXCoordinates()
	{
		return xCoordinates;
	}

	public void setXCoordinates(float[] xCoordinates)
	{
		this.xCoordinates = xCoordinates;
	}

	public float[] getYCoordinates()
	{
		return yCoordinates;
	}

	public void setYCoordinates(float[] yCoordinates)
	{
		this.yCoordinates = yCoordinates;
	}

	public boolean[] getOnCurve()
	{
		return onCurve;
	}

	public void setOnCurve(boolean[] onCurve)
	{
		this.onCurve = onCurve;
	}

	public void setPath(GeneralPath path)
	{
		this.path = path;
	}
}
