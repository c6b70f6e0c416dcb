/*
 * Holds two glyph indices and the signed 16-bit adjustment for that pair. The fields are
 * package-visible and start at zero.
 */
package com.brinemex.xtremefontengine;

final class KernPair 
{

  public int getRightGlyphIndex() 
  {
    return rightGlyphIndex;
  }

  public void setKernValue(final short i_Value) 
  {
    kernValue = i_Value;
  }

  public void setLeftGlyphIndex(final int i_Index) 
  {
    leftGlyphIndex = i_Index;
  }

  public short getKernValue() 
  {
    return kernValue;
  }     

  public void setRightGlyphIndex(final int i_Index) 
  {
    rightGlyphIndex = i_Index;
  }

  public int getLeftGlyphIndex() 
  {
    return leftGlyphIndex;
  }

  //instance variables
  int leftGlyphIndex;
  int rightGlyphIndex;
  /**
   * Being a short, the value is limited to -32768..32767.
   */
  short kernValue;
}
