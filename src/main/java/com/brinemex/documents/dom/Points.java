package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.VGraphics;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Point;

import java.io.IOException;

public class Points extends VGraphics
{
    
    /** 
    * Assigns the parameters and the x- and y-coordinates of the source to destination 
    * <see cref="Points"/> object
    * 
    * @param source VObject to be assigned to destination
    * @param dest VObject to which source is to be assigned
    *  
    */
   
    @Override
    public void assign(DocItem source, DocItem dest)
    {
        // Invoke method in super class
        super.assign(source, dest);

        Points pptDest = (Points)dest;
        Points pptSource = (Points)source;
        pptDest.setX(pptSource.getX());
        pptDest.setY(pptSource.getY());

    }

    /** 
    * Creates a copy of the current <see cref="Points"/> object
    * 
    * 
    * @return The clone <see cref="Points"/> object
    *  
    */
    @Override
    public Points clone()
    {
        Points pptClone = new Points();
        this.assign(this, pptClone);
        return pptClone;
    }

            

    /** 
    * Gives or sets the x- coordinate of the point 
    *  
    */

    @Override
    public final void setX(float value)
    {
            pointX = value;
    }

    @Override
    public final float getX()
    {
            return pointX;
    }   
    private float pointX, pointY;
    /** 
    * Gets or sets the y-coordinate of the point 
    *  
    */

    @Override
    public final void setY(float value)
    {
            pointY = value;
    }

    @Override
    public final float getY()
    {
            return pointY;
    }


    /** 
    * Initializes a new instance of <see cref="Points"/>
    *  
    */
    public Points() {
        pointX = 0; pointY = 0; 
    }// of Points
    
    /**
     * Initializes a new instance of the class with the specified coordinates
     * 
     * @param cx x-coordinate value of the point
     * @param cy y-coordinate value of the point
     */
    public Points(int cx, int cy) {
        setX(cx);
        setY(cy);
    }

    /**
     * Initializes a new instance of the class with the specified coordinates
     * 
     * @param cx x-coordinate value of the point
     * @param cy y-coordinate value of the point
     */
    public Points(float cx, float cy) {
        setX(cx);
        setY(cy);
    }

    /**
     * Initializes a new instance of the class with the specified coordinates
     * 
     * @param startP specifies the given point
     */
    public Points(Point startP) {
        setX(startP.getX());
        setY(startP.getY());
    }
    
    
    /** 
    * Draws a point with the pen of this object
    * 
    * @param g Graphics object used to draw the shape
    *  
    */


    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
{
        g.drawLine(getPen(), getX(), getY(), getX(), getY());

}


    
    /**
     * This method shifts the point by a given offset.
     * 
     * @param dX X-coordinate value specifying the offset
     * @param dY Y-coordinate value specifying the offset
     */

    @Override
    public void shiftByOffset(float dX, float dY)  
{
    pointX= pointX+dX; pointY=pointY+dY;
    super.shiftByOffset(dX, dY);
} // ShiftByOffset

}// of Points
