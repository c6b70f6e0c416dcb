/*
 * A page element of composite type that groups other page elements and keeps its own page number,
 * graphics state and bounds, which are set by the package-private constructor.
 */
package com.brinemex.documents.pdf;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class PDFPageCompositeElement extends PDFPageElement {
	
	/**
	 * Child elements; null until set within the package, and toString counts null as zero.
	 */
	List elements;

	PDFPageCompositeElement () {
		elementType = ELEMENT_TYPE_COMPOSITE;
	}
	
	PDFPageCompositeElement ( int pageNum, PDFGraphicsState graphicsState, Rectangle2D bnds ) {
		this();
		this.pageNum = pageNum;
		this.graphicsState = graphicsState;
		bounds = bnds;
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer ();
		str.append( com.brinemex.documents.html.parser.HTMLLength.decryptString ("")); 
		str.append( super.toString () );
		str.append( com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText ("") + (( elements == null )? 0 : elements.size()) );
		str.append( com.brinemex.documents.html.parser.HTMLLength.decryptString ("")); 
		return str.toString ();
	}

	/**
	 * Returns the list itself, which may be null.
	 */
	public List getElements () {
		return elements;
	}

}
