package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;

/**
 * The drawable element of a document: a position, a size, the page it stands on and a dirty flag.
 */
public interface IDocItem
{
    void draw(IGraphicsSurface g) throws DocumentStudioException, IOException;

    void setDirty(boolean value);

    boolean getDirty();

    float getX();

    void setX(float value);

    float getY();

    void setY(float value);

    float getWidth();

    void setWidth(float value);

    float getHeight();

    void setHeight(float value);

    int getPageNumber();

    void setPageNumber(int value);

    Rectangle getBoundingRect();

    void setBoundingRect(Rectangle value);
}
