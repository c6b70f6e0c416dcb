/*
 * Axis-aligned rectangle of doubles kept as a top-left corner plus non-negative width and height.
 * It can be built from raw values, from a Rectangle2D, or from a four-number PDF array whose y
 * axis is flipped against the page height. getRectangle2D converts it back, and a static routine
 * XORs a string's characters with two alternating constants.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PDFRect implements Cloneable
{
	protected double x = 0.0 ;
	protected double y = 0.0 ;

	protected double height = 0.0 ;
	protected double width = 0.0 ;

	public PDFRect(double x, double y, double width, double height)
	{
		this.x = x ;
		this.y = y ;
		// Negative sizes are stored as their magnitude without moving the corner, so width -10 at
		// x 50 gives right() 60, not 40.
		this.width = Math.abs(width) ;
		this.height = Math.abs(height) ;
	}

	public double left() { return x ; }
	public double top() { return y ; }
	public double right() { return x + width ; }
	public double bottom() { return y + height ; }

	public double getX() { return x ; }
	public double getY() { return y ; }
	public double width() { return width ; }
	public double height() { return height ; }

	public PDFRect(PDFArray obj, double pageHeight) 
	{
		@SuppressWarnings("unchecked")
		ArrayList<PDFObject> nums = (ArrayList<PDFObject>)obj.getList();
		double x1 = 0.0;
		double y1 = 0.0;
		double x2 = 0.0;
		double y2 = 0.0;
		// Entries that are not PDFNumber leave that coordinate at 0.0, and the list must hold at
		// least four entries.
		if(nums.get(0) instanceof PDFNumber) { x1 = ((PDFNumber)nums.get(0)).getVal(); }
		if(nums.get(1) instanceof PDFNumber) { y1 = ((PDFNumber)nums.get(1)).getVal(); }
		if(nums.get(2) instanceof PDFNumber) { x2 = ((PDFNumber)nums.get(2)).getVal(); }
		if(nums.get(3) instanceof PDFNumber) { y2 = ((PDFNumber)nums.get(3)).getVal(); }
		// Corners may come in either order, and y is measured down from the page top: pageHeight
		// 792 with [100 700 300 650] gives x 100, width 200, y 92, height 50.
		x = Math.min(x1, x2);
		width = Math.abs(x1 - x2);
		y = pageHeight - Math.max(y1,y2);
		height = Math.abs(y1 - y2);
	}

	public PDFRect(Rectangle2D rect)
	{
		x = rect.getX() ;
		y = rect.getY() ;
		height = Math.abs(rect.getHeight()) ;
		width = Math.abs(rect.getWidth()) ;
	}

	@Override
	public String toString()
	{
		return TXTReaderFormatterSettings.decodeText("") + x + OfficeDocumentParser.decodeString("") + y
				+ TXTReaderFormatterSettings.decodeText("") + width + OfficeDocumentParser.decodeString("")
				+ height + "" ;
	}

	protected Rectangle2D getRectangle2D()
	{
		Rectangle2D r = new Rectangle2D.Double(x, y, width, height) ;
		return(r) ;
	}

	@Override
	public Object clone()
	{
		try
		{
			return(super.clone()) ;
		}
		catch(CloneNotSupportedException e)
		{
			return(null) ;
		}
	}
	
	public static String unscramble(final String in)
	{
		int   n = in.length();
		char[] ctext = new char[n];

		// from the last character backwards, XOR alternately with 27 and 64
		for (int i1 = n - 1; i1 >= 0; --i1) 
		{
			// Pairing starts at the end, so for length 3 indices 2 and 0 use 27 and index 1 uses
			// 64.
			char ch = in.charAt(i1);
			ch ^= 27;
			ctext[i1] = ch;
			--i1;

			if (i1 < 0)
				break;

			ch = in.charAt(i1);
			ch ^= 64;
			ctext[i1] = ch;
		}

		return( new String( ctext ) );
	}
}
