package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Font;
import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**  
 * Represents an area enclosing a word on the page.
 */
public class BoundingRect {
    private int pageNum;
    private ArrayList<Rectangle2D> charBoundingRects;
    private Rectangle2D boundingRect;
    /**
     * @return the rectangle enclosing the word.
     */
    public Rectangle2D getBoundingRect() {
        return boundingRect;
    }

	@Override
	public String toString()
	{
		 StringBuffer sb = new StringBuffer();
	        sb.append(OOXMLPackagePartRelationship.decodeString("")+boundingRect);
	        sb.append(Font.decodeString("")+baseLineStartY);
	        sb.append(OOXMLPackagePartRelationship.decodeString("")+pageNum);
	        sb.append(Font.decodeString("")+charBoundingRects.size());
	        sb.append(OOXMLPackagePartRelationship.decodeString(""));
	   
	        return sb.toString();
	}
    /**
     * @param pageNum page on which the word is found.
     * @param boundingRect rectangle enclosing the word.
     * @param charBoundingRects rectangles enclosing the word's characters.
     * @param baseLineStartY y coordinate where the baseline starts.
     */
    public BoundingRect(int pageNum, Rectangle2D boundingRect, 
            ArrayList <Rectangle2D> charBoundingRects,
            double baseLineStartY) {
        this.pageNum = pageNum;
        this.boundingRect = boundingRect;
        this.charBoundingRects = charBoundingRects;
        this.baseLineStartY = baseLineStartY;
    }

    /**
     * @return y coordinate where the baseline starts.
     */
    public double getBaseLineStartY() {
        return baseLineStartY;
    }
    private double baseLineStartY;

    /**
     * @return rectangles enclosing the word's characters.
     */
    public ArrayList <Rectangle2D> getCharBoundingRects() {
        return charBoundingRects;
    }

    /**
     * @return page number on which the word is found.
     */
    public int getPageNum() {
        return pageNum;
    }
}
