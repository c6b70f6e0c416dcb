/*
 * Holds the placement of one drawing as plain fields, each with a getter and setter that store
 * values unchecked. The four distances to the text are each read through two getters, for example
 * getDistL and getLeftDistFromText for the left one. Alignments, relative positions, wrap and
 * region start as null, and the numbers start at zero. The effect rectangle starts as a Rectangle
 * from its no-argument constructor. The wrap's own distances and behindDoc flag are kept apart
 * from the ones in this class.
 */
package com.brinemex.core.dom;

import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.graphics.Rectangle;

/**
 * The placement of a drawing in a document: inline or floating, its position, alignment and
 * z-order, its size, cropping and rotation, the wrap of the text around it and the region it keeps
 * free of text.
 */
public class DrawingProperties
{
    private boolean inLine;
    /**
     * Separate from the behindDoc flag of wrap; setting one does not change the other.
     */
    private boolean behindDoc;
    /**
     * This field and the three below stay null until set; nothing here falls back to a default
     * alignment or reference.
     */
    private DrawingHAlignment hAlignment;
    private HRelativePosition hRelativePosition;
    private DrawingVAlignment vAlignment;
    private VRelativePosition vRelativePosition;
    private float positionX;
    private float positionY;
    private float width;
    private float height;
    /**
     * These four fields are also returned by the matching DistFromText getters, so setting one
     * here changes both readings.
     */
    private float distL;
    private float distT;
    private float distR;
    private float distB;
    /**
     * Starts at 0 and takes any int, negative ones included; nothing here keeps the values unique
     * among drawings.
     */
    private int zOrder;
    /**
     * Stored as given, with no reduction into a range, so 370 and 10 stay different values.
     */
    private float rotationAngle;
    /**
     * The four crop values are stored as given; nothing here checks that the opposite crops
     * together stay within the drawing's size.
     */
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;
    /**
     * Null until set; its distances are separate from distL, distT, distR and distB of this class.
     */
    private GraphicsWrap wrap;
    /**
     * This is the only field given an object at construction, so the getter returns non-null until
     * setEffectRectangle(null) is called. Because the getter returns this same instance, changes
     * made to it alter this drawing.
     */
    private Rectangle effectRectangle = new Rectangle();
    /**
     * Null until set.
     */
    private Path region;

    public boolean isInLine()
    {
        return inLine;
    }

    public void setInLine(boolean value)
    {
        inLine = value;
    }

    public boolean isBehindDoc()
    {
        return behindDoc;
    }

    public void setBehindDoc(boolean value)
    {
        behindDoc = value;
    }

    public DrawingHAlignment getHAlignment()
    {
        return hAlignment;
    }

    public void setHAlignment(DrawingHAlignment value)
    {
        hAlignment = value;
    }

    public HRelativePosition getHRelativePosition()
    {
        return hRelativePosition;
    }

    public void setHRelativePosition(HRelativePosition value)
    {
        hRelativePosition = value;
    }

    public DrawingVAlignment getVAlignment()
    {
        return vAlignment;
    }

    public void setVAlignment(DrawingVAlignment value)
    {
        vAlignment = value;
    }

    public VRelativePosition getVRelativePosition()
    {
        return vRelativePosition;
    }

    public void setVRelativePosition(VRelativePosition value)
    {
        vRelativePosition = value;
    }

    public float getPositionX()
    {
        return positionX;
    }

    public void setPositionX(float value)
    {
        positionX = value;
    }

    public float getPositionY()
    {
        return positionY;
    }

    public void setPositionY(float value)
    {
        positionY = value;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float value)
    {
        width = value;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float value)
    {
        height = value;
    }

    public float getDistL()
    {
        return distL;
    }

    public void setDistL(float value)
    {
        distL = value;
    }

    public float getDistT()
    {
        return distT;
    }

    public void setDistT(float value)
    {
        distT = value;
    }

    public float getDistR()
    {
        return distR;
    }

    public void setDistR(float value)
    {
        distR = value;
    }

    public float getDistB()
    {
        return distB;
    }

    public void setDistB(float value)
    {
        distB = value;
    }

    public int getZOrder()
    {
        return zOrder;
    }

    public void setZOrder(int value)
    {
        zOrder = value;
    }

    public float getRotationAngle()
    {
        return rotationAngle;
    }

    public void setRotationAngle(float value)
    {
        rotationAngle = value;
    }

    public float getCropLeft()
    {
        return cropLeft;
    }

    public void setCropLeft(float value)
    {
        cropLeft = value;
    }

    public float getCropTop()
    {
        return cropTop;
    }

    public void setCropTop(float value)
    {
        cropTop = value;
    }

    public float getCropRight()
    {
        return cropRight;
    }

    public void setCropRight(float value)
    {
        cropRight = value;
    }

    public float getCropBottom()
    {
        return cropBottom;
    }

    public void setCropBottom(float value)
    {
        cropBottom = value;
    }

    public GraphicsWrap getWrap()
    {
        return wrap;
    }

    public void setWrap(GraphicsWrap value)
    {
        wrap = value;
    }

    public Rectangle getEffectRectangle()
    {
        return effectRectangle;
    }

    public void setEffectRectangle(Rectangle value)
    {
        effectRectangle = value;
    }

    public Path getRegion()
    {
        return region;
    }

    public void setRegion(Path value)
    {
        region = value;
    }

    /**
     * Gets the distance between the drawing and the text on its left.
     */
    public float getLeftDistFromText()
    {
        // Reads the same field as getDistL, so after setDistL(9) both return 9.
        return distL;
    }

    /**
     * Gets the distance between the drawing and the text above it.
     */
    public float getTopDistFromText()
    {
        // Reads the same field as getDistT.
        return distT;
    }

    /**
     * Gets the distance between the drawing and the text on its right.
     */
    public float getRightDistFromText()
    {
        // Reads the same field as getDistR.
        return distR;
    }

    /**
     * Gets the distance between the drawing and the text below it.
     */
    public float getBottomDistFromText()
    {
        // Reads the same field as getDistB.
        return distB;
    }
}
