package com.brinemex.documents.pdf;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

abstract public class PDFPageElement {

	Rectangle2D bounds;

	int pageNum;

	protected int elementType;

	PDFGraphicsState graphicsState;

	public static final int ELEMENT_TYPE_TEXT   = 0x01 ;
	public static final int ELEMENT_TYPE_IMAGE  = 0x02 ;	
	public static final int ELEMENT_TYPE_PATH   = 0x04 ;
	public static final int ELEMENT_TYPE_COMPOSITE = 0x10 ;
	public static final int ELEMENT_TYPE_INLINE_IMAGE = 0x08 ;
	public static final int ELEMENT_TYPE_ALL    = 0x1F ;

	PDFPageElement() {

	}	

	public AffineTransform getTransformationMatrix() {
		return graphicsState.getTransformationMatrix ();
	}

	public Color getFillColor() {
		return graphicsState.getFillColor ();
	}
	public Color getStrokeColor() {
		return graphicsState.getStrokeColor ();
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer ();
		str.append( com.brinemex.documents.pdf.readers.TtcReader.decodeString ("") + pageNum   );
		str.append( com.brinemex.documents.ooxml.OOXMLPackagePartRelationship.decodeString ("") + bounds.getX () );
		str.append( com.brinemex.documents.pdf.readers.TtcReader.decodeString ("") + bounds.getY ()  );
		str.append( com.brinemex.documents.ooxml.OOXMLPackagePartRelationship.decodeString ("") + bounds );
		str.append( com.brinemex.documents.pdf.readers.TtcReader.decodeString ("") + graphicsState.getTransformationMatrix () );
		return str.toString ();
	}

	/**
	 * Checks whether this page element lies entirely within the specified rectangle region.
	 *  
	 * @param rect The rectangle region
	 * @return <code>true</code> if this element lies entirely within the specified rectangle region; <code>false</code> othewise.    
	 */
	public boolean isAtRect(Rectangle2D rect) {
		return rect.contains (bounds);
	}

	/**
	 * Checks whether, this page element contains the specified point
	 * 
	 * @param point Point2D
	 * @return <code>true</code> if this element contains the specified point; <code>false</code> othewise.    
	 */
	public boolean isAtPoint(Point2D point) {
		return bounds.contains (point);
	}

	/**
	 * Returns the number of the page that contains this element.
	 * 
	 * @return The number of the page that contains this element.
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Returns the element type. 
	 * 
	 * @return The element type
	 */
	public int getElementType() {
		return elementType;
	}

	public Rectangle2D getBoundingRect () {
		return bounds;
	}

	/**
	 * Returns the x position of this element.
	 * 
	 * @return The x position of this element
	 */
	public double getX() {
		return bounds.getX ();
	}

	/**
	 * Returns the y position of this element.
	 *  
	 * @return The y position of this element
	 */
	public double getY() {
		return bounds.getY ();
	}

	void setPageNum (int pageNum) {
		this.pageNum = pageNum;
	}

	void setBounds (Rectangle2D.Double bounds) {
		this.bounds = bounds;
	}

	void setGraphicsState (PDFGraphicsState graphicsState) {
		this.graphicsState = graphicsState;
	}

	public PDFGraphicsState getGraphicsState () {
		return graphicsState;
	}

	//XORs the characters from the end, alternating between two keys
	public static String decodeString(String s) {
		int unusedKey = 4 << 4 ^ (3 << 2 ^ 3);
		int length = s.length();
		char[] chars = new char[length];
		int secondKey = 1 << 3 ^ 3;
		int firstKey = 5 << 3 ^ 2;
		int i = length - 1;
		while (i >= 0) {
			chars[i] = (char) (s.charAt(i) ^ firstKey);
			i--;
			if (i < 0) {
				break;
			}
			chars[i] = (char) (s.charAt(i) ^ secondKey);
			i--;
		}
		return new String(chars);
	}
}
