package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.io.IOException;
import java.util.List;

/**
 * A page that was recognized by the digitization engine, with the segments recognized on it.
 */
public interface IDigitizedPage extends IPage
{
    List<IDigitizedSegment> getDigitizedSegments();

    void draw(IGraphicsSurface g, float scaleX, float scaleY, boolean renderInteractiveElements,
            boolean isBackgroundRendering) throws DocumentStudioException, IOException;
}
