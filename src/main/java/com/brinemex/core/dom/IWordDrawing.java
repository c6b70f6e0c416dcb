package com.brinemex.core.dom;

import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.graphics.Rectangle;

/**
 * A drawing of a word-processing document, such as a picture or a text box: inline with the text
 * or floating at a position, with text wrapped around it.
 */
public interface IWordDrawing
{
    Rectangle getBoundingRect();

    float getWidth();

    float getHeight();

    void setX(float value);

    void setY(float value);

    boolean isInLine();

    DrawingHAlignment getHAlignment();

    HRelativePosition getHRelativePosition();

    DrawingVAlignment getVAlignment();

    VRelativePosition getVRelativePosition();

    float getPositionX();

    float getPositionY();

    float getLeftDistFromText();

    float getTopDistFromText();

    float getRightDistFromText();

    float getBottomDistFromText();

    int getZOrder();

    GraphicsWrap getWrap();

    Path getRegion();
}
