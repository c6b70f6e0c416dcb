/*
 * Holds a set of font metrics as plain fields, filled through setters and read back through
 * getters in any order. No setter validates, converts or clamps its argument, and every scalar
 * stays zero until set. The two arrays start at fixed lengths of 10 and 4, but their setters can
 * swap them for arrays of any length, or for null.
 */
package com.brinemex.xtremefontengine;

final class Os2Table2
{
  int version;

  /**
   * The width, script, strikeout and family-class values are 16-bit shorts, so their setters
   * accept only -32768..32767 and callers must cast wider values down.
   */
  short avgCharWidth;
  /**
   * The weight and width classes use int rather than short, so values above 32767 are held without
   * wrapping.
   */
  int weightClass;
  int widthClass;
  short subscriptXSize;
  short subscriptYSize;
  short subscriptXOffset;
  short subscriptYOffset;
  short superscriptXSize;
  short superscriptYSize;
  short superscriptXOffset;
  short superscriptYOffset;
  short strikeoutSize;
  short strikeoutPosition;
  short familyClass;
  /**
   * The constructor allocates this as ten zeroed ints. getPanose hands out this same array, so
   * writes through it change this record.
   */
  int[] panose;
  /**
   * Each range is a long, which holds any unsigned 32-bit value without turning negative, as an
   * int would above 2147483647.
   */
  long unicodeRange1;
  long unicodeRange2;
  long unicodeRange3;
  long unicodeRange4;
  char[] vendID;
  /**
   * Holds whatever bits the caller sets; no flag is interpreted here.
   */
  int selection;
  int firstCharIndex;
  int lastCharIndex;
  /**
   * The typo and win vertical metrics are signed ints, so negative values such as a descender can
   * be stored directly.
   */
  int typoAscender;
  int typoDescender;
  int typoLineGap;
  int winAscent;
  int winDescent;

  /**
   * The code page ranges are longs for the same reason as the Unicode ranges.
   */
  long codePageRange1;
  long codePageRange2;

  /**
   * This is set and read like the other fields; nothing ties it to version or to which other
   * fields apply.
   */
  short type;

  public int getVersion()
  {
    return version;
  }

  public int getFirstCharIndex()
  {
    return firstCharIndex;
  }

  public int getTypoDescender()
  {
    return typoDescender;
  }

  public void setUnicodeRange4(final long unicodeRange4 )
  {
    this.unicodeRange4 = unicodeRange4;
  }

  public void setSubscriptYSize( final short subscriptYSize )
  {
    this.subscriptYSize = subscriptYSize;
  }

  public short getSuperscriptXSize()
  {
    return superscriptXSize;
  }

  public short getSuperscriptYOffset()
  {
    return superscriptYOffset;
  }

  public void setSubscriptYOffset( final short subscriptYOffset )
  {
    this.subscriptYOffset = subscriptYOffset;
  }

  public short getType()
  {
    return type;
  }

  public short getAvgCharWidth()
  {
    return avgCharWidth;
  }

  public short getStrikeoutPosition()
  {
    return strikeoutPosition;
  }

  public void setTypoAscender( final int typoAscender )
  {
    this.typoAscender = typoAscender;
  }

  public void setWidthClass( final int widthClass )
  {
    this.widthClass = widthClass;
  }

  public int[] getPanose()
  {
    return panose;
  }

  public short getStrikeoutSize()
  {
    return strikeoutSize;
  }

  public void setSuperscriptXSize( final short superscriptXSize )
  {
    this.superscriptXSize = superscriptXSize;
  }

  public int getLastCharIndex()
  {
    return lastCharIndex;
  }

  public short getSubscriptXSize()
  {
    return subscriptXSize;
  }

  public int getWinDescent()
  {
    return winDescent;
  }

  public void setLastCharIndex( final int lastCharIndex)
  {
    this.lastCharIndex = lastCharIndex;
  }

  public short getSuperscriptYSize()
  {
    return superscriptYSize;
  }

  public long getCodePageRange2()
  {
    return codePageRange2;
  }

  public int getWidthClass()
  {
    return widthClass;
  }

  public long getCodePageRange1()
  {
    return codePageRange1;
  }

  public void setVersion( final int version )
  {
    this.version = version;
  }

  public void setFirstCharIndex( final int firstCharIndex )
  {
    this.firstCharIndex = firstCharIndex;
  }

  public void setStrikeoutPosition( final short strikeoutPosition )
  {
    this.strikeoutPosition = strikeoutPosition;
  }

  public void setUnicodeRange1( final long unicodeRange1 )
  {
    this.unicodeRange1 = unicodeRange1;
  }

  public short getSubscriptYOffset()
  {
    return subscriptYOffset;
  }

  public long getUnicodeRange4()
  {
    return unicodeRange4;
  }

  public int getSelection()
  {
    return selection;
  }

  public long getUnicodeRange2()
  {
    return unicodeRange2;
  }

  public void setType(final short type)
  {
    this.type = type;
  }

  public void setWeightClass( final int weightClass )
  {
    this.weightClass = weightClass;
  }

  public void setCodePageRange1( final long codePageRange1 )
  {
    this.codePageRange1 = codePageRange1;
  }

  /**
   * Stores the caller's array itself, not a copy, replacing the ten-element default; a shorter
   * array or null is accepted as is.
   */
  public void setPanose( final int[] panose )
  {
    this.panose = panose;
  }

  public void setFamilyClass( final short familyClass )
  {
    this.familyClass = familyClass;
  }

  public int getTypoAscender()
  {
    return typoAscender;
  }

  public int getWeightClass()
  {
    return weightClass;
  }

  public void setUnicodeRange2( final long unicodeRange2 )
  {
    this.unicodeRange2 = unicodeRange2;
  }

  public short getSuperscriptXOffset()
  {
    return superscriptXOffset;
  }

  public void setSuperscriptXOffset(final short superscriptXOffset)
  {
    this.superscriptXOffset = superscriptXOffset;
  }

  public int getWinAscent()
  {
    return winAscent;
  }

  public void setStrikeoutSize( final short strikeoutSize )
  {
    this.strikeoutSize = strikeoutSize;
  }

  public void setUnicodeRange3( final long unicodeRange3)
  {
    this.unicodeRange3 = unicodeRange3;
  }

  public long getUnicodeRange3()
  {
    return unicodeRange3;
  }

  public short getFamilyClass()
  {
    return familyClass;
  }

  public void setSubscriptXOffset( final short subscriptXOffset )
  {
    this.subscriptXOffset = subscriptXOffset;
  }

  public void setWinDescent( final int winDescent )
  {
    this.winDescent = winDescent;
  }

  public void setTypoLineGap( final int typoLineGap )
  {
    this.typoLineGap = typoLineGap;
  }

  public char[] getVendID()
  {
    return vendID;
  }

  public void setCodePageRange2( final long codePageRange2 )
  {
    this.codePageRange2 = codePageRange2;
  }

  /**
   * Works like setPanose: the caller's reference replaces the four-char default without any length
   * check.
   */
  public void setVendID( final char[] vendID )
  {
    this.vendID = vendID;
  }

  public void setSuperscriptYOffset( final short superscriptYOffset )
  {
    this.superscriptYOffset = superscriptYOffset;
  }

  public short getSubscriptYSize()
  {
    return subscriptYSize;
  }

  public int getTypoLineGap()
  {
    return typoLineGap;
  }

  public void setSuperscriptYSize(final short superscriptYSize)
  {
    this.superscriptYSize = superscriptYSize;
  }

  public void setWinAscent( final int winAscent )
  {
    this.winAscent = winAscent;
  }

  /**
   * Only the two arrays are allocated. Giving them fixed sizes means getPanose and getVendID do
   * not return null on a new record.
   */
  public Os2Table2()
  {
    panose = new int[10];
    vendID = new char[4];
  }

  public long getUnicodeRange1()
  {
    return unicodeRange1;
  }

  public void setTypoDescender( final int typoDescender )
  {
    this.typoDescender = typoDescender;
  }

  public void setSubscriptXSize( final short subscriptXSize )
  {
    this.subscriptXSize = subscriptXSize;
  }

  public void setSelection( final int selection )
  {
    this.selection = selection;
  }

  public void setAvgCharWidth( final short avgCharWidth )
  {
    this.avgCharWidth = avgCharWidth;
  }

  public short getSubscriptXOffset()
  {
    return subscriptXOffset;
  }
}
