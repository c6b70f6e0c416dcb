/*
 * Holds a name-table header (format, record count, offset) and its list of name records. The
 * stored count is set separately and is neither derived from nor checked against the list's size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

final class NameTable2
{
  LinkedList<NameRecord> nameRecords;
  int format;
  int numOfNameRecords;
  int offset;

  /**
   * Returns the live list, so callers that add to it change this table's contents directly.
   */
  public LinkedList<NameRecord> getNameRecords()
  {
    return nameRecords;
  }

  public void setOffset( final int offset )
  {
    this.offset = offset;
  }

  public int getOffset()
  {
    return offset;
  }

  public void setFormat( final int format )
  {
    this.format = format;
  }

  public NameTable2()
  {
    nameRecords = new LinkedList<NameRecord>();
  }

  public void setNumOfNameRecords( final int numOfNameRecords )
  {
    this.numOfNameRecords = numOfNameRecords;
  }

  public int getFormat()
  {
    return format;
  }

  public int getNumOfNameRecords()
  {
    return numOfNameRecords;
  }

  public void setNameRecords( final LinkedList<NameRecord> nameRecords )
  {
    this.nameRecords = nameRecords;
  }

}
