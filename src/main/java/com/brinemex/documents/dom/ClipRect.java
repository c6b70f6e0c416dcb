/*
 * A rectangle that, when drawn, pushes itself onto a graphics surface as a clip region, combined
 * with any current clip by the stored mode; its position and size come from the inherited Rect
 * getters.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.Rect;
import com.brinemex.core.enums.CombineMode;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.io.IOException;

public class ClipRect extends Rect
{
    public final CombineMode getCombineMode()
    {
        return combineMode;
    }

    public final void setCombineMode(CombineMode _combineMode)
    {
        combineMode = _combineMode;
    }

    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        // A null surface makes drawing a no-op rather than an error.
        if (g != null)
            g.pushClipRectangle(getX(), getY(), getWidth(), getHeight(), getCombineMode());
    }

    public ClipRect(float x, float y, float width, float height, CombineMode combineMode)
    {
        super(x, y, width, height);
        setCombineMode(combineMode);
    }

    private CombineMode combineMode;
}
