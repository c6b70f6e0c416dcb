package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;

/** Represents integer values of the PDF specification.
  * 
  * @see PDFObject
  * 
  */

public class PDFInteger extends PDFObject implements PDFNumber {
	/** A dummy <code>PDFInteger</code> object. */
	public static final PDFInteger DUMMY = new PDFInteger( 0 );

	static final int ZERO = 0;

	private int value;

	/** Returns the integer value of this object. This method returns the same value as
	  * given by the {@link #getInt getInt()} method.
 
	  * @see PDFNumber#getVal	*/
	@Override
	public double getVal() {
		return value;
	}

	@Override
	protected int write( PDFWriter w ) throws IOException {
		DataOutputStream dos = w.getDataOutputStream();
		String str = Integer.toString( this.value );
		str = ' ' + str;
		dos.writeBytes( str ); 
		return str.length();
	}

	/** Returns this object's value.

	  * @see PDFNumber#getInt
	 */
	@Override
	public int getInt() {
		return value;
	}

	@Override
	public Object clone() {
		return (PDFInteger) super.clone();
	}

	/** Returns this object's value.
	  
	  * @see PDFNumber#getFloat
	  */
	@Override
	public float getFloat() {
		return value;
	}

	/** Constructs a <code>PDFInteger</code> object.
	  * @param intVal The integer value of this object.
	  */
	public PDFInteger( int intVal ) {
		value = intVal;
		// type code of integer objects
		type = 6;
	}

	/**
	 * Compares the specified object with this <tt>PDFInteger</tt> for equality.  
	 * Returns <tt>true</tt> if and only if both objects represents the same integer value;
     * they must be both <tt>PDFInteger</tt> objects.
	 *
	 * @param   obj   the object to be compared for equality with this PDFInteger
	 * @return  <tt>true</tt> if the specified object is equal to this <tt>PDFInteger</tt>.
	 */
	@Override
	public boolean equals( Object obj ) {
		if ( obj == null || ! ( obj instanceof PDFInteger ) )
			return false;
		else
			return this.value == ((PDFInteger) obj).value;
	}

	/** Returns this object's value as a long. 
	  */
	public long getLong() {
		return value;
	}

	/**
	 * Returns a hash code value for an integer value represented this <tt>PDFInteger</tt>. 
	 * The result is the value of the integer represented by this object.
	 *
	 * @return  a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		return value;
	}

}
