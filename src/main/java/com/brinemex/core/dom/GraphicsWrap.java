package com.brinemex.core.dom;

import com.brinemex.core.enums.WrapText;

/**
 * How text wraps around a floating drawing: the sides the text may flow on and the distances
 * between the drawing and the text.
 */
public class GraphicsWrap
{
    private WrapText wrapText;
    private float distL;
    private float distT;
    private float distR;
    private float distB;
    private boolean behindDoc;

    public WrapText getWrapText()
    {
        return wrapText;
    }

    public void setWrapText(WrapText value)
    {
        wrapText = value;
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

    public boolean isBehindDoc()
    {
        return behindDoc;
    }

    public void setBehindDoc(boolean value)
    {
        behindDoc = value;
    }
}
