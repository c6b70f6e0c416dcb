package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <code>PDFFloat</code> encapsulates a floating point value.
 * 
 */
public class PDFFloat extends PDFObject implements PDFNumber {
   private float value;

   /**
    * Returns the value of this PDFFloat as a long. 
    */
   public long getLong() {
      return (long) value;
   }
   
   @Override
   public Object clone() {
       return (PDFFloat) super.clone();
    }
   
   /**
	 * Construct a PDFFloat with the given double value.
	 */
	public PDFFloat(double d) {
		this.value = (float) d;
		type = 4;
	}

   /**
    * Construct a PDFFloat with the given float value.
    */
   public PDFFloat(float n) {
      this.value = n;
      type = 4;
   }

   @Override
   public boolean equals(Object obj) {
      if(obj == null || !(obj instanceof PDFFloat)) return false;
      return (this.value == ((PDFFloat)obj).value);
   }

   @Override
   protected int write(PDFWriter dWriter) throws IOException {
      DataOutputStream dos = dWriter.getDataOutputStream();
      String sValue = PDFWriter.formatFloat(value);
      sValue = " " + sValue;
      dos.writeBytes(sValue);
      return sValue.length();
   }

	/**
	 * Return the value of this PDFFloat as a double.
	 */
	@Override
	public double getVal() {
		return (double)value;
	}

	/**
	 * Return the value of this PDFFloat as a float.
	 */
	@Override
	public float getFloat() {
		return value;
	}

	/**
	 * Return the value of this PDFFloat as an int.
	 */
	@Override
	public int getInt() {
		return (int)value;
	}
}
