/*
 * Represents a PDF boolean with shared TRUE and FALSE instances. Serialisation writes a space and
 * then the keyword, and returns the byte count, so callers can track output offsets.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

class BooleanObject extends PDFObject
{
  public static final BooleanObject TRUE = new BooleanObject(true);
  public static final BooleanObject FALSE = new BooleanObject(false);
  private boolean value;

  public Object clone() { return (BooleanObject)super.clone(); }

  public BooleanObject( boolean value )
  {
    this.value = value;
    type = 2;
  }

  public boolean getBooleanValue() { return value; }

  protected int write( PDFWriter formatter )
    throws IOException
  {
    DataOutputStream out = formatter.getDataOutputStream();
    // Starts at 1 for the leading space, so true returns 5 and false returns 6.
    int charsWritten = 1;

    out.writeByte(' ');

    if (value)
    {
      out.writeBytes("true");
      charsWritten += 4;
    }
    else
    {
      out.writeBytes("false");
      charsWritten += 5;
    }

    return charsWritten;
  }

  public boolean equals( Object o )
  {
    // Only the wrapped value is compared, so any two instances holding the same boolean are equal.
    if ((o == null) || !(o instanceof BooleanObject))
      return false;
    else if ( value == (((BooleanObject)o).value) )
      return true;
    else
      return false;
  }
}
