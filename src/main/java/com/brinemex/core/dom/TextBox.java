/*
 * Holds a text box's placement, look and insets in three property objects. It answers its
 * position, alignment, distance, z-order, wrap and region getters by reading through to the
 * drawing properties. Drawing uses only the laid-out item list and not the box's own content
 * items. Copies share the three property objects but get their own clones of the laid-out items.
 */
package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A text box: a shape that holds paragraphs and tables. Its placement comes from its drawing
 * properties, its look from its shape properties and its insets from its body properties. The
 * layout engine fills the laid-out items that are drawn.
 */
public class TextBox extends CompositeDocItem implements IWordDrawing
{
    /**
     * Must stay non-null: every placement getter below and setRegion read through it.
     */
    private DrawingProperties drawingProp = new DrawingProperties();
    private ShapeProperties shapeProperties = new ShapeProperties();
    private BodyProperties bodyProperties = new BodyProperties();
    /**
     * Starts empty; the only way to fill it is through the live list that getLayoutedDocItems
     * returns, and its order is the order of drawing.
     */
    private ArrayList<DocItem> layoutedDocItems = new ArrayList<DocItem>();

    public DrawingProperties getDrawingProp()
    {
        return drawingProp;
    }

    public void setDrawingProp(DrawingProperties value)
    {
        drawingProp = value;
    }

    public ShapeProperties getShapeProperties()
    {
        return shapeProperties;
    }

    public void setShapeProperties(ShapeProperties value)
    {
        shapeProperties = value;
    }

    public BodyProperties getBodyProperties()
    {
        return bodyProperties;
    }

    public void setBodyProperties(BodyProperties value)
    {
        bodyProperties = value;
    }

    public ArrayList<DocItem> getLayoutedDocItems()
    {
        return layoutedDocItems;
    }

    public boolean isInLine()
    {
        return drawingProp.isInLine();
    }

    public boolean isBehindDoc()
    {
        return drawingProp.isBehindDoc();
    }

    public DrawingHAlignment getHAlignment()
    {
        return drawingProp.getHAlignment();
    }

    public HRelativePosition getHRelativePosition()
    {
        return drawingProp.getHRelativePosition();
    }

    public DrawingVAlignment getVAlignment()
    {
        return drawingProp.getVAlignment();
    }

    public VRelativePosition getVRelativePosition()
    {
        return drawingProp.getVRelativePosition();
    }

    public float getPositionX()
    {
        return drawingProp.getPositionX();
    }

    public float getPositionY()
    {
        return drawingProp.getPositionY();
    }

    public float getLeftDistFromText()
    {
        return drawingProp.getLeftDistFromText();
    }

    public float getTopDistFromText()
    {
        return drawingProp.getTopDistFromText();
    }

    public float getRightDistFromText()
    {
        return drawingProp.getRightDistFromText();
    }

    public float getBottomDistFromText()
    {
        return drawingProp.getBottomDistFromText();
    }

    public int getZOrder()
    {
        return drawingProp.getZOrder();
    }

    public GraphicsWrap getWrap()
    {
        return drawingProp.getWrap();
    }

    public Rectangle getEffectRectangle()
    {
        return drawingProp.getEffectRectangle();
    }

    public Path getRegion()
    {
        return drawingProp.getRegion();
    }

    /**
     * Stores the region on the drawing properties, so a TextBox copied by assign, which shares
     * that object, sees the new region too.
     */
    public void setRegion(Path value)
    {
        drawingProp.setRegion(value);
    }

    /**
     * Draws the laid-out items of the text box: its shape, then its content.
     */
    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        // An empty list draws nothing; each later item is drawn after the ones before it.
        for (DocItem item : layoutedDocItems)
            item.draw(g);
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        TextBox s = (TextBox) source;
        TextBox d = (TextBox) dest;
        // The three property objects are shared by reference, so changing placement, look or
        // insets on the copy changes the source too.
        d.drawingProp = s.drawingProp;
        d.shapeProperties = s.shapeProperties;
        d.bodyProperties = s.bodyProperties;
        // Laid-out items, unlike the properties, are cloned one by one into a new list, so the
        // copy's items can change without affecting the source.
        d.layoutedDocItems = new ArrayList<DocItem>();
        for (DocItem item : s.layoutedDocItems)
            d.layoutedDocItems.add(item.clone());
    }

    @Override
    public TextBox clone()
    {
        // Fills a new TextBox through assign, so it gets shared properties and cloned laid-out
        // items.
        TextBox textBox = new TextBox();
        assign(this, textBox);
        return textBox;
    }
}
