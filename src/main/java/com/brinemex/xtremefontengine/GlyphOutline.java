/*
 * Holds a glyph's outline as a java.awt.geom.GeneralPath together with an integer width and
 * height; every member is package-private, so only classes in this package create and fill it.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphOutline
{
    GlyphOutline()
    {
    }

    int getHeight()
    {
        return height;
    }

    GeneralPath getOutline()
    {
        return outline;
    }

    int getWidth()
    {
        return width;
    }

    void setOutline(GeneralPath outline1)
    {
        outline = outline1;
    }

    void setWidth(int width1)
    {
        width = width1;
    }

    void setHeight(int height1)
    {
        height = height1;
    }

    GeneralPath outline;
    int width;
    int height;
}
