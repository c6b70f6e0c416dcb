package com.brinemex.documents.pdf;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class PDFPagePathElement extends PDFPageElement {

	Shape path;
	boolean fill;
	boolean stroke;
	boolean evenOddWindingRule;

	PDFPagePathElement() {
		elementType = ELEMENT_TYPE_PATH;
	}	

	PDFPagePathElement( int pageNum, Shape path, Rectangle2D bnds, boolean fill, boolean stroke, boolean evenOdd ) {
		elementType = ELEMENT_TYPE_PATH;
		this.pageNum = pageNum;
		this.path = path;
		this.bounds = bnds;
		this.fill = fill;
		this.stroke = stroke;
		this.evenOddWindingRule = evenOdd;

	}


	/**
	 * Returns the path of this path element.
	 * 
	 * @return The path of this path element.
	 */
	public Shape getPath() {
		return path;
	}


	/**
	 * Returns a value indicating whether the {@link #getFillColor() fill color} is applied to interior areas
	 * of the {@link #getPath() path} of this element.
	 * 
	 * @return <code>true</code> if the {@link #getFillColor() fill color} is applied to the interior of this element's 
	 * {@link #getPath() path}; <code>false</code> otherwise.
	 */
	public boolean isFill() {
		return fill;
	}

	/**
	 * Returns a value indicating whether the {@link #getStrokeColor() stroke color} is applied to the outper
	 * of the {@link #getPath() path} of this element.  
	 * 
	 * @return <code>true</code> if the {@link #getStrokeColor() stroke color} is applied to the outline of this element's 
	 * {@link #getPath() path}; <code>false</code> otherwise.
	 */
	public boolean isStroke() {
		return stroke;
	}

	/**
	 * Indicates whether to employ the <i>even odd</i> or <i>non zero</i> winding rule of the Java2D API to determine the
	 * <i>inside</i> of the path. The <i>even odd</i> winding rule specifies that a point lies inside the path
	 * if a ray drawn from that point to infinity intersects the path an odd number of times.The <i>non zero</i> 
	 * winding rule specifies that a point lies inside the path if a ray drawn from that point to infinity
	 * crosses an unequal number of clockwise and counterclockwise path segments.<p>
	 * For more details on these two winding rules, refer the Java2D API. </p> 
	 * @return <code>true</code>if <i>even odd</i> winding rule is employed; <code>false</code> if
	 * <i>non zero</i> winding rule is employed.
	 */
	public boolean isEvenOddWindingRule() {
		return evenOddWindingRule;
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer ();

		str.append(com.brinemex.core.graphics.Size.decodeString ("") );
		str.append( super.toString () );
		str.append( com.brinemex.documents.word.ThemeFont.decodeText ("") + fill );
		str.append(com.brinemex.core.graphics.Size.decodeString ("") + stroke );
		if (fill) {
			if (evenOddWindingRule) {
				str.append( com.brinemex.documents.word.ThemeFont.decodeText ("") ) ;	
			} else {
				str.append(com.brinemex.core.graphics.Size.decodeString ("") ) ;
			}
		}
		if (fill) {
			str.append( com.brinemex.documents.word.ThemeFont.decodeText ("") + getFillColor ()  );
		}
		if (stroke) {
			str.append(com.brinemex.core.graphics.Size.decodeString ("") + getStrokeColor ()  );
		}
		str.append( com.brinemex.documents.word.ThemeFont.decodeText (""));
		return str.toString ();
	}

	void setFill(boolean fill) {
		this.fill = fill;
	}

	void setStroke(boolean stroke) {
		this.stroke = stroke;
	}

	void setPath(Shape path) {
		this.path = path;
	}

	void setEvenOddWindingRule(boolean evenOddWindingRule) {
		this.evenOddWindingRule = evenOddWindingRule;
	}

}
