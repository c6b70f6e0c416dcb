package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.CompositeDocItem;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.io.IOException;

/**
 * Column object represents a single column within a page
 * when multiple columns within a page are specified. Each 
 * column can contain text, images, shapes and other drawable 
 * objects contained by a page.
 */
public class Column extends CompositeDocItem {

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, 
            IOException {
        for (int i = 0; i < getCount(); i++) {
            DocItem itm = getItem(i);
            itm.draw(g);
        }
    }

}
