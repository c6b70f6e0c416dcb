package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.io.IOException;

public class ResetClip extends DocItem
{
    /** 
    * Assigns a <see cref="ResetClip"/> object parameters to destination 
    * <see cref="ResetClip"/> object
    * 
    * @param source DocItem to be assigned to destination
    * @param dest DocItem to which source is to be assigned
    *  
    */

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
    }

    /** 
    * Creates a copy of the current <see cref="ResetClip"/> object
    * 
    * @return Returns the cloned <see cref="ResetClip"/> object
    *  
    */
    @Override
    public ResetClip clone()
    {
        ResetClip cloneResClip = new ResetClip();
        this.assign(this, cloneResClip);

        return cloneResClip;
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        if (g == null)
            return;
        g.resetClip();
    }
}// of ResetClip
