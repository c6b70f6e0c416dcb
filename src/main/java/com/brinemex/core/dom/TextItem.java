package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;

/**
 * A piece of text of a run, with the run properties it is drawn with. The layout engine measures
 * it (ascent, descent, leading and the offset of the baseline from its top) and places it.
 */
public class TextItem extends DocItem
{
    private String text = "";
    private RunProperties runProperties;
    private boolean preserveSpaces;
    private float tabSpaceBeforeText;
    private Line underline;
    private boolean drawUnderlineAsALine;
    private boolean smallCaps;
    private Rectangle[] charBBoxes;
    private float baseLineOffset;
    private float ascent;
    private float descent;
    private float leading;

    public TextItem()
    {
    }

    public TextItem(String text, RunProperties runProperties)
    {
        this.text = text;
        this.runProperties = runProperties;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String value)
    {
        text = value;
    }

    /**
     * Gets the number of characters of the text.
     */
    @Override
    public int getCharCount()
    {
        return text == null ? 0 : text.length();
    }

    public RunProperties getRunProperties()
    {
        return runProperties;
    }

    public void setRunProperties(RunProperties value)
    {
        runProperties = value;
    }

    public boolean getPreserveSpaces()
    {
        return preserveSpaces;
    }

    public void setPreserveSpaces(boolean value)
    {
        preserveSpaces = value;
    }

    /**
     * Gets the width of the tab space that the layout put before the text.
     */
    public float getTabSpaceBeforeText()
    {
        return tabSpaceBeforeText;
    }

    public void setTabSpaceBeforeText(float value)
    {
        tabSpaceBeforeText = value;
    }

    public Line getUnderline()
    {
        return underline;
    }

    public void setUnderline(Line value)
    {
        underline = value;
    }

    /**
     * Sets whether the underline of the text is drawn as the separate underline line rather than
     * by the font.
     */
    public void setDrawUnderlineAsALine(boolean value)
    {
        drawUnderlineAsALine = value;
    }

    public boolean isSmallCaps()
    {
        return smallCaps;
    }

    public void setSmallCaps(boolean value)
    {
        smallCaps = value;
    }

    public void setCharBBoxes(Rectangle[] value)
    {
        charBBoxes = value;
    }

    public float getBaseLineOffset()
    {
        return baseLineOffset;
    }

    public void setBaseLineOffset(float value)
    {
        baseLineOffset = value;
    }

    public void setAscent(float value)
    {
        ascent = value;
    }

    public void setDescent(float value)
    {
        descent = value;
    }

    public void setLeading(float value)
    {
        leading = value;
    }

    /**
     * Draws the text on its baseline, which stands the baseline offset below the top of the item.
     * Subscript, superscript and small caps text is drawn with the reduced size it was measured
     * with; an underline that is drawn as a line is left out of the font and drawn after the text.
     */
    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        if (g == null || text == null || text.length() == 0 || runProperties == null || runProperties.getFont() == null
                || runProperties.isHidden())
            return;
        Font font = runProperties.getFont();
        float factor = 1.0f;
        if (runProperties.getTextAlignment() != TextAlignment.BASELINE)
            factor *= 0.67f;
        if (smallCaps)
            factor *= 0.8f;
        int fontStyle = font.getFontStyle();
        if (drawUnderlineAsALine)
            fontStyle &= ~4;
        if (factor != 1.0f || fontStyle != font.getFontStyle())
            font = new Font(font.getFamilyName(), font.getSize() * factor, fontStyle);
        Color color = runProperties.getBrush() != null ? runProperties.getBrush().getColor() : new Color(0, 0, 0);
        g.drawString(text, font, color, new Point(getX(), getY() + baseLineOffset));
        if (drawUnderlineAsALine && underline != null)
            underline.draw(g);
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        TextItem s = (TextItem) source;
        TextItem d = (TextItem) dest;
        d.text = s.text;
        d.runProperties = s.runProperties;
        d.preserveSpaces = s.preserveSpaces;
        d.tabSpaceBeforeText = s.tabSpaceBeforeText;
        d.underline = s.underline == null ? null : s.underline.clone();
        d.drawUnderlineAsALine = s.drawUnderlineAsALine;
        d.smallCaps = s.smallCaps;
        d.charBBoxes = s.charBBoxes;
        d.baseLineOffset = s.baseLineOffset;
        d.ascent = s.ascent;
        d.descent = s.descent;
        d.leading = s.leading;
    }

    @Override
    public TextItem clone()
    {
        TextItem item = new TextItem();
        assign(this, item);
        return item;
    }
}
