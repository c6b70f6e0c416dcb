/*
 * Stores one glyph's outline as parallel per-point arrays plus an optional GeneralPath. Setters
 * keep the caller's array references as given, and nothing checks that the arrays, numPoints and
 * endPtsOfContours agree in length.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class Glyph
{
  //instance variables
  GeneralPath path;

  int numPoints;
  int[] endPtsOfContours;

  boolean[] onCurveFlags;
  int[] xCoordinates;
  int[] yCoordinates;

  /**
   * The scaled coordinates are kept beside the integer ones rather than replacing them, so both
   * sets can be read after scaling.
   */
  float[] xScaled;
  float[] yScaled;

  /**
   * Leaves every field null or zero, so each getter returns null or 0 until its setter has run.
   */
  Glyph()
  {
  }

  void setEndPtsOfContours( final int[] endPts )
  {
    endPtsOfContours = endPts;
  }

  float[] getYScaled()
  {
    return yScaled;
  }

  void setXScaled( final float[] xs )
  {
    xScaled = xs;
  }

  int[] getXCoordinates()
  {
    return xCoordinates;
  }

  GeneralPath getPath()
  {
    return path;
  }

  float[] getXScaled()
  {
    return xScaled;
  }

  int getNumPoints()
  {
    return numPoints;
  }

  int[] getYCoordinates()
  {
    return yCoordinates;
  }

  void setYScaled( final float[] ys )
  {
    yScaled = ys;
  }

  int[] getEndPtsOfContours()
  {
    return endPtsOfContours;
  }

  void setOnCurveFlags( final boolean[] flags )
  {
    onCurveFlags = flags;
  }

  void setPath( final GeneralPath p )
  {
    path = p;
  }

  void setYCoordinates( final int[] ys )
  {
    yCoordinates = ys;
  }

  void setXCoordinates( final int[] xs )
  {
    xCoordinates = xs;
  }

  void setNumPoints( final int pts )
  {
    numPoints = pts;
  }

  boolean[] getOnCurveFlags()
  {
    return onCurveFlags;
  }
}
