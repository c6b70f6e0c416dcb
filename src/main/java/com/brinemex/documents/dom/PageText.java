package com.brinemex.documents.dom;

import com.brinemex.core.graphics.Rectangle;

import java.util.ArrayList;

public class PageText
{
    /**
     * Specifies the skew angle.
     */

    public final void setSkewAngle(double value)
    {
            SkewAngle = value;
    }

    public final double getSkewAngle()
    {
            return SkewAngle;
    }
    private double SkewAngle;
    /** 
    * Specifies the coordinates of the bounding rectangle of the text.
    * 
    */

    public final void setBoundingRects(ArrayList<Rectangle> value)
    {
            BoundingRects = value;
    }

    public final ArrayList<Rectangle> getBoundingRects()
    {
            return BoundingRects;
    }
    private ArrayList<Rectangle> BoundingRects =  new ArrayList<Rectangle>();
    /** 
    * Specifies the textual content.
    * 
    */

    public final void setText(String value)
    {
            Text = value;
    }

    public final String getText()
    {
            return Text;
    }
    private String Text;
    /** 
    * Specifies the page number. 
    * 
    */

    public final int getPageNumber()
    {
            return PageNumber;
    }

    public final void setPageNumber(int value)
    {
            PageNumber = value;
    }
    private int PageNumber;

    /** 
     * Initializes a new instance of <see cref="PageText"/>
     *  
     */
    public PageText()
    {
        SkewAngle = 0.0;
    }

}
